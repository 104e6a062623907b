/*
 * Binds fill-report ingredient entries to a list view. Each row shows the ingredient code, name,
 * quantity and unit of measure in the item_fill_ingrediente layout. A ViewHolder kept in each
 * row's tag means the row's views are looked up only once, when the row is inflated.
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
import ro.talsavia.vending.fillrepo.database.RaportFillIngredienteModel;

public class RaportFillIngredienteAdapter extends ArrayAdapter<RaportFillIngredienteModel> {

    private int id_fill=0;
    public RaportFillIngredienteAdapter(Context context, ArrayList<RaportFillIngredienteModel> raportIngredienteFill) {
        super(MainApplication.getContext(), 0, raportIngredienteFill);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item comes from the list passed to the constructor, and the list view only asks for
        // positions below getCount.
        final RaportFillIngredienteModel raportIngredienteFill = getItem(position);
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its four
        // TextViews are cached in the tag. Otherwise the holder stored by an earlier call is
        // reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false gives the row its layout parameters while
            // leaving the list view to attach it.
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_fill_ingrediente, parent, false);
            viewHolder.cod_ingredient = (TextView) convertView.findViewById(R.id.tvCodIngredientFill);
            viewHolder.ingredient = (TextView) convertView.findViewById(R.id.tvNumeIngredientFill);
            viewHolder.cantitate = (TextView) convertView.findViewById(R.id.tvCantitateIngredientFill);
            viewHolder.um = (TextView) convertView.findViewById(R.id.tvUmIngredientFill);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All four fields are set on every call, because a recycled row still shows the previous
        // item's text until it is overwritten.
        viewHolder.cod_ingredient.setText(raportIngredienteFill.getCod_ingredient());
        viewHolder.ingredient.setText(raportIngredienteFill.getIngredient());
        viewHolder.cantitate.setText(raportIngredienteFill.getCantitate());
        viewHolder.um.setText(raportIngredienteFill.getUm());

        return convertView;
    }

    /**
     * Holds the TextViews found when the row was inflated, so rebinding a recycled row needs no
     * findViewById.
     */
    private class ViewHolder {
        TextView cod_ingredient;
        TextView ingredient;
        TextView cantitate;
        TextView um;
    }

}
