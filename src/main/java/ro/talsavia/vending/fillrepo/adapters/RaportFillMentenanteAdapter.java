/*
 * Lists the maintenance entries of a fill report, with a code and a name in each
 * item_fill_mentenante row. A row's TextViews are looked up only when it is inflated. They are
 * kept in a ViewHolder in the row's tag and reused whenever the list view hands the row back for
 * another item.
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
import ro.talsavia.vending.fillrepo.database.RaportFillMentenanteModel;

public class RaportFillMentenanteAdapter extends ArrayAdapter<RaportFillMentenanteModel> {

    private int id_fill=0;
    public RaportFillMentenanteAdapter(Context context, ArrayList<RaportFillMentenanteModel> raportMentenanteFill) {
        super(MainApplication.getContext(), 0, raportMentenanteFill);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RaportFillMentenanteModel raportMentenanteFill = getItem(position);
        ViewHolder viewHolder = null;
        // With no row to recycle, a new one is inflated and both TextViews are found once and
        // stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_fill_mentenante, parent, false);
            viewHolder.cod = (TextView) convertView.findViewById(R.id.tvCodMentenantaFill);
            viewHolder.nume = (TextView) convertView.findViewById(R.id.tvNumeMentenantaFill);

            convertView.setTag(viewHolder);
        } else {
            // This cast works because every row reaching this branch was inflated above, where the
            // tag is set to a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both texts are rewritten on each bind, so a recycled row never keeps the previous
        // entry's code or name.
        viewHolder.cod.setText(raportMentenanteFill.getCod());
        viewHolder.nume.setText(raportMentenanteFill.getNume());

        return convertView;
    }

    /**
     * Caches the two TextViews of one row and is stored as that row's tag.
     */
    private class ViewHolder {
        TextView cod;
        TextView nume;
    }

}
