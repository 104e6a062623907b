/*
 * Lists locations, each with its machine code, in the item_locatii layout, and underlines the
 * location text. The adapter sets no click listener on a row. Each row's TextViews are found once,
 * when the row is inflated, and cached in a ViewHolder in its tag for reuse when the row is
 * recycled.
 */
package ro.talsavia.vending.fillrepo.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.database.RaportLocatiiModel;

public class RaportLocatiiAdapter extends ArrayAdapter<RaportLocatiiModel> {

    public RaportLocatiiAdapter(Context context, ArrayList<RaportLocatiiModel> raportLocatii) {
        super(MainApplication.getContext(), 0, raportLocatii);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RaportLocatiiModel raportLocatii = getItem(position);
        ViewHolder viewHolder = null;
        // With no row to recycle, a new item_locatii row is inflated and its two TextViews are
        // cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_locatii, parent, false);
            viewHolder.Locatia = (TextView) convertView.findViewById(R.id.tvLocatiaIndividuala);
            viewHolder.CodAparat = (TextView) convertView.findViewById(R.id.tvCodAparatIndividual);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on each bind so a recycled row shows the current item rather than the
        // previous one.
        viewHolder.Locatia.setText(raportLocatii.getLocatia());
        viewHolder.CodAparat.setText(raportLocatii.getCod());

        // OR-ing keeps the TextView's existing paint flags and adds the underline bit. Repeating
        // it on a recycled row changes nothing, because the bit is already set.
        viewHolder.Locatia.setPaintFlags(viewHolder.Locatia.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        return convertView;
    }

    /**
     * Holds the location and machine-code TextViews of one row.
     */
    private class ViewHolder {
        TextView Locatia;
        TextView CodAparat;
    }

}
