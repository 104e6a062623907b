/*
 * Shows RaportLocatiiToateModel entries with the same item_locatii layout and view ids as the
 * single-location list, so both lists look the same. Each row shows a location, underlined, and
 * its machine code. The adapter attaches no click handling. Views are looked up once per inflated
 * row and then reused through a ViewHolder kept in the row's tag.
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
import ro.talsavia.vending.fillrepo.database.RaportLocatiiToateModel;

public class RaportLocatiiToateAdapter extends ArrayAdapter<RaportLocatiiToateModel> {

    public RaportLocatiiToateAdapter(Context context, ArrayList<RaportLocatiiToateModel> raportLocatii) {
        super(MainApplication.getContext(), 0, raportLocatii);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RaportLocatiiToateModel raportLocatii = getItem(position);
        ViewHolder viewHolder = null;
        // A new row is inflated only when none is offered for recycling, and its TextViews are
        // found then and kept in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_locatii, parent, false);
            viewHolder.Locatia = (TextView) convertView.findViewById(R.id.tvLocatiaIndividuala);
            viewHolder.CodAparat = (TextView) convertView.findViewById(R.id.tvCodAparatIndividual);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both texts are overwritten on every bind, so recycled rows never keep stale text.
        viewHolder.Locatia.setText(raportLocatii.getLocatia());
        viewHolder.CodAparat.setText(raportLocatii.getCod());
        // The OR adds underlining without clearing other flags, and it has no extra effect when a
        // recycled row already has the bit.
        viewHolder.Locatia.setPaintFlags(viewHolder.Locatia.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);


        return convertView;
    }

    /**
     * Caches the location and code TextViews so a rebind skips findViewById.
     */
    private class ViewHolder {
        TextView Locatia;
        TextView CodAparat;
    }
}
