/*
 * Lists parameters, each item_parametrii row showing a code, a value and a description. A row's
 * three TextViews are looked up only when the row is inflated. They are stored in a ViewHolder in
 * the row's tag and reused whenever the list view recycles that row for another parameter.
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
import ro.talsavia.vending.fillrepo.database.RaportParametriiModel;

public class RaportParametriiAdapter extends ArrayAdapter<RaportParametriiModel> {

    public RaportParametriiAdapter(Context context, ArrayList<RaportParametriiModel> parametrii) {
        super(MainApplication.getContext(), 0, parametrii);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RaportParametriiModel parametrii = getItem(position);
        ViewHolder viewHolder = null;
        // With no row to recycle, one is inflated and its three TextViews are found once and
        // stored in the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_parametrii, parent, false);
            viewHolder.cod = (TextView) convertView.findViewById(R.id.tvCodParametru);
            viewHolder.valoare = (TextView) convertView.findViewById(R.id.tvValoareParametru);
            viewHolder.descriere = (TextView) convertView.findViewById(R.id.tvDescriereParametru);
            convertView.setTag(viewHolder);
        } else {
            // Every recycled row carries a ViewHolder, because only the inflate branch creates
            // rows and it always sets the tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All three fields are set on every call, since a recycled row otherwise keeps the
        // previous parameter's code, value and description.
        viewHolder.cod.setText(parametrii.getCod());
        viewHolder.valoare.setText(parametrii.getValoare());
        viewHolder.descriere.setText(parametrii.getDescriere());

        return convertView;
    }

    /**
     * Holds the code, value and description TextViews of one row.
     */
    private class ViewHolder {
        TextView cod;
        TextView valoare;
        TextView descriere;
    }
}
