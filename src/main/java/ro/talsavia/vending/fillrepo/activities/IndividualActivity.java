/*
 * Lists all machines by location from RaportLocatiiToateModel.getLocatii. Tapping a row reads the
 * machine code shown in that row and opens FillActivity through viewFill, passing the code and
 * today's date as "yyyy-MM-dd" in a Bundle.
 */
package ro.talsavia.vending.fillrepo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.adapters.RaportLocatiiToateAdapter;
import ro.talsavia.vending.fillrepo.database.RaportLocatiiToateModel;

/**
 * Activitatea cu vizitarea grupata a aparatelor pe locatii
 */
public class IndividualActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual);

        setTitle(getResources().getString(R.string.title_activity_individual));


        // The adapter is built on an empty list and filled below, so a null or empty result leaves
        // the list empty.
        ArrayList<RaportLocatiiToateModel> locatii = new ArrayList<>();

        // Creare adapter
        RaportLocatiiToateAdapter adapterLocatii = new RaportLocatiiToateAdapter(MainApplication.getContext(), locatii);
        // Se ataseaza adapterul
        ListView listaLocatii = (ListView) findViewById(R.id.listLocatiiToate);
        listaLocatii.setAdapter(adapterLocatii);

        // Populare date in adapter
        ArrayList<RaportLocatiiToateModel> locatiiDePopulat = RaportLocatiiToateModel.getLocatii();

        // Each add has its own try, so one failing row is logged and the others are still shown.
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
                new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // The code comes from the text of the row's tvCodAparatIndividual view,
                        // for example "1042" becomes 1042. Text that is not a number throws
                        // NumberFormatException here.
                        int codAparat = Integer.valueOf(((TextView) view.findViewById(R.id.tvCodAparatIndividual)).getText().toString());

                        // The date is taken when the row is tapped, so a screen left open past
                        // midnight passes the new day.
                        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
                        final String currentDate = dateNow.format(new Date());

                        viewFill(codAparat, currentDate);

                    }
                }
        );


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
