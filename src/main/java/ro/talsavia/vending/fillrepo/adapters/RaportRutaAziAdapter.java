/*
 * Shows today's route, one row per machine with the route id, locality, location and machine code.
 * Each time a row is bound, FillMasterController is asked about the machine's fill for the current
 * date, and the row is coloured by the answer. Tapping the underlined location asks
 * LocatiiController for that location's coordinates by name. It then opens MapsActivity with the
 * latitude, longitude and name in the intent's extras. Rows are recycled through a ViewHolder that
 * also keeps the layout's original text colours, so a recoloured row can be restored.
 */
package ro.talsavia.vending.fillrepo.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.activities.MapsActivity;
import ro.talsavia.vending.fillrepo.database.FillMasterController;
import ro.talsavia.vending.fillrepo.database.LocatiiController;
import ro.talsavia.vending.fillrepo.database.RaportRutaAziModel;

public class RaportRutaAziAdapter extends ArrayAdapter<RaportRutaAziModel> {

    /**
     * The click listener overwrites these two with the tapped row's machine code and route id.
     */
    private int cod_aparat=0;
    private int id_ruta=0;
    private int id_zi=0;
    public RaportRutaAziAdapter(Context context, ArrayList<RaportRutaAziModel> raportRutaAzi) {
        super(MainApplication.getContext(), 0, raportRutaAzi);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RaportRutaAziModel raportRutaAzi = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_ruta_azi, parent, false);
            viewHolder.IdRuta = (TextView) convertView.findViewById(R.id.tvIdRuta);
            viewHolder.Localitate = (TextView) convertView.findViewById(R.id.tvLocalitate);
            viewHolder.Locatia = (TextView) convertView.findViewById(R.id.tvLocatia);
            viewHolder.CodAparat = (TextView) convertView.findViewById(R.id.tvCodAparat);
            // This is captured right after inflation, before any colour is applied, so it holds
            // the layout's own colour list. Reading it from a recycled row later would pick up red
            // or magenta instead.
            viewHolder.culoare = viewHolder.CodAparat.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.IdRuta.setText(raportRutaAzi.getId());
        viewHolder.Localitate.setText(raportRutaAzi.getLocalitate());
        viewHolder.Locatia.setText(raportRutaAzi.getLocatie());
        viewHolder.CodAparat.setText(raportRutaAzi.getCod());

        // Fill state is queried again on every bind, with up to three lookups per row, so the
        // colour matches the data at the time the row is drawn.
        final FillMasterController fill = new FillMasterController();

        // Formats today's date as zero-padded year-month-day in the device's default time zone.
        // This string is passed with the machine code to the fill lookups below.
        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateNow.format(new Date());
        // Reads back the code just set from getCod. Text that is not a plain decimal integer makes
        // Integer.valueOf throw NumberFormatException.
        int codAparat = Integer.valueOf(((TextView) convertView.findViewById(R.id.tvCodAparat)).getText().toString());

        // With no fill today the row is red, and with a fill but no check-out it is magenta. A
        // checked-out fill gets the layout's own text colour, also on a recycled row.
        if (fill.exist(codAparat,currentDate)) {
            // The fill id for this machine and day is the key that existCheckOut uses to decide
            // between magenta and the default colour.
            int idFill=fill.getIdFill(codAparat,currentDate);
            if (!fill.existCheckOut(idFill)){
                ///// fill in curs
                viewHolder.IdRuta.setTextColor(Color.MAGENTA);
                viewHolder.Localitate.setTextColor(Color.MAGENTA);
                viewHolder.Locatia.setTextColor(Color.MAGENTA);
                viewHolder.CodAparat.setTextColor(Color.MAGENTA);

            } else {
                viewHolder.IdRuta.setTextColor(viewHolder.culoare);
                viewHolder.Localitate.setTextColor(viewHolder.culoare);
                viewHolder.Locatia.setTextColor(viewHolder.culoare);
                viewHolder.CodAparat.setTextColor(viewHolder.culoare);
            }
        } else {
            viewHolder.IdRuta.setTextColor(Color.RED);
            viewHolder.Localitate.setTextColor(Color.RED);
            viewHolder.Locatia.setTextColor(Color.RED);
            viewHolder.CodAparat.setTextColor(Color.RED);
        }

        // OR-ing keeps the existing paint flags and adds the underline, and it is harmless to
        // repeat on a recycled row.
        viewHolder.Locatia.setPaintFlags(viewHolder.Locatia.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        // A new listener is set on each bind so that it captures this call's item, replacing the
        // previous item's listener on a recycled row.
        viewHolder.Locatia.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final String numeLocatie= raportRutaAzi.getLocatie();

                        cod_aparat = Integer.valueOf(raportRutaAzi.getCod());
                        id_ruta=Integer.valueOf(raportRutaAzi.getId());
                        LocatiiController locatie = new LocatiiController();
                        // The first element is passed on as the latitude and the second as the
                        // longitude, both as strings.
                        String[] geoloc = locatie.getGeolocationByLocationName(numeLocatie);

                        Intent intent = new Intent(MainApplication.getContext(), MapsActivity.class);

                        Bundle bm = new Bundle();
                        bm.putString("latitudine", geoloc[0]);
                        bm.putString("longitudine",geoloc[1]);
                        bm.putString("numeLocatie",numeLocatie);
                        intent.putExtras(bm);

                        // An activity started from the application context, which is not an
                        // Activity, needs FLAG_ACTIVITY_NEW_TASK, or Android throws an exception.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainApplication.getContext().startActivity(intent);


                    }
                });



        return convertView;
    }

    /**
     * Holds one row's four TextViews plus the text colours they had when inflated.
     */
    private class ViewHolder {
        TextView IdRuta;
        TextView Localitate;
        TextView Locatia;
        TextView CodAparat;
        ColorStateList culoare;
    }

}
