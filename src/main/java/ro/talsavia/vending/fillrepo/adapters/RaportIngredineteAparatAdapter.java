/*
 * Lists the ingredients of a machine, with an ingredient code and a name in each item_ingrediente
 * row. A row's views are found once, when the row is inflated, and cached in a ViewHolder in its
 * tag. The cached views are reused whenever the list view passes the row back for recycling.
 */
package ro.talsavia.vending.fillrepo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.database.RaportIngredienteAparatModel;

public class RaportIngredineteAparatAdapter extends ArrayAdapter<RaportIngredienteAparatModel> {


    public RaportIngredineteAparatAdapter(Context context, ArrayList<RaportIngredienteAparatModel> ingrediente) {
        super(MainApplication.getContext(), 0, ingrediente);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RaportIngredienteAparatModel ingrediente = getItem(position);
        ViewHolder viewHolder = null;
        // Only this branch inflates a row, and it stores the holder in the tag so later binds can
        // skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_ingrediente, parent, false);
            viewHolder.cod_ingredient = (TextView) convertView.findViewById(R.id.tvCodIngredient);
            viewHolder.nume_ingredient = (TextView) convertView.findViewById(R.id.tvNumeIngredient);
            convertView.setTag(viewHolder);
        } else {
            // The cast depends on every recycled row having come from the branch above, the only
            // place a ViewHolder tag is set.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both fields are set on every bind, because a recycled row would otherwise keep the text
        // of the item it showed before.
        viewHolder.cod_ingredient.setText(ingrediente.getCod_ingredient());
        viewHolder.nume_ingredient.setText(ingrediente.getNume_ingredient());

        return convertView;
    }

    /**
     * Holds the code and name TextViews of one inflated row.
     */
    private class ViewHolder {
        TextView cod_ingredient;
        TextView nume_ingredient;
    }
}
