/*
 * Lets the user pick a locality and then lists the machines at locations in that locality. The
 * spinner is filled with LocatiiController.getDistintictLocalitati, and the activity itself is its
 * selection listener. Each selection builds a new adapter from RaportLocatiiModel.getLocatii for
 * the chosen locality and attaches a new row click listener to the list. Tapping a row opens
 * FillActivity with the machine code and today's date.
 */
package ro.talsavia.vending.fillrepo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.adapters.RaportLocatiiAdapter;
import ro.talsavia.vending.fillrepo.database.LocatiiController;
import ro.talsavia.vending.fillrepo.database.RaportLocatiiModel;

/**
 * Activitatea pentru vizitare grupata aparate pe locatii
 */
public class LocatiiActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Kept as a field because loadSpinnerData attaches the adapter to it after onCreate has found
     * it.
     */
    private Spinner spinnerLocalitate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locatii);

        setTitle(getResources().getString(R.string.title_activity_locatii));


        // Spinner orase element list locatii
        spinnerLocalitate = (Spinner) findViewById(R.id.spinnerLocalitate);

        // The listener is set before the adapter. The spinner then reports its first item once it
        // has data, so the list fills without user action.
        spinnerLocalitate.setOnItemSelectedListener(this);

        // Loading lista localitati spinner from database
        loadSpinnerData();

    }

    /**
     * Functie populare lista spinner localitati
     * */
    private void loadSpinnerData() {
        // database handler
        LocatiiController locatiiController = new LocatiiController();

        // Spinner drop down elements
        List<String> localitati = locatiiController.getDistintictLocalitati();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, localitati);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Atasare adapter la spinner
        spinnerLocalitate.setAdapter(dataAdapter);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The text of the selected item is the locality name used as the filter for getLocatii.
        String loc = parent.getItemAtPosition(position).toString();

        // An exception while building the list shows a toast instead of ending the activity. An
        // exception thrown later, inside the row click handler, is not caught by this try.
        try {

            // A new adapter is attached on every selection, so the rows of the previous locality
            // are replaced and not added to.
            ArrayList<RaportLocatiiModel> locatii = new ArrayList<>();
            // Creare adapter
            RaportLocatiiAdapter adapterLocatii = new RaportLocatiiAdapter(MainApplication.getContext(), locatii);
            // Se ataseaza adapterul
            ListView listaLocatii = (ListView) findViewById(R.id.listLocatii);
            listaLocatii.setAdapter(adapterLocatii);

            // Populare date in adapter
            ArrayList<RaportLocatiiModel> locatiiDePopulat = RaportLocatiiModel.getLocatii(loc);

            // A null or empty result leaves the new list empty. Each add has its own try, so one
            // failing row does not stop the rest.
            if (locatiiDePopulat != null && locatiiDePopulat.size() > 0) {
                adapterLocatii.clear();
                for (int i = 0; i < locatiiDePopulat.size(); i++) {
                    try {
                        adapterLocatii.add(locatiiDePopulat.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // Setam on click listener
            listaLocatii.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // Reads the machine code from the tapped row's tvCodAparatIndividual
                            // text. Text that is not a number throws NumberFormatException.
                            int codAparat = Integer.valueOf(((TextView) view.findViewById(R.id.tvCodAparatIndividual)).getText().toString());

                            // The date is taken when the row is tapped, as year-month-day with
                            // zero-padded fields.
                            SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
                            final String currentDate = dateNow.format(new Date());

                           viewFill(codAparat, currentDate);

                        }
                    }
            );
        } catch (Exception e) {
            Toast.makeText(parent.getContext(), "Eroare lista locații", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When nothing is selected, the list keeps the rows of the last locality.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    // Functie de deschidere formular fill aparat
    public void viewFill(int codAparat, String dataCrt) {
        // The extras keys codAparat and dataFill have to match the names under which the receiving
        // activity reads them.
        Intent intent = new Intent(MainApplication.getContext(), FillActivity.class);
        Bundle b = new Bundle();
        b.putInt("codAparat", codAparat);
        b.putString("dataFill", dataCrt);
        intent.putExtras(b);
        startActivity(intent);
    }
}
