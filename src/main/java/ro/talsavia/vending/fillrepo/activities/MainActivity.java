/*
 * Main screen. It shows today's planned route, a label with the day and the date, counters of
 * finished, unfinished and unvisited machines, and a menu to the other screens. A day index taken
 * from the calendar selects the route rows from RaportRutaAziModel.getRuta, the day name from
 * ZileController and the machine count from RuteController. Today's date string drives the
 * FillMasterController counters and is passed to FillActivity when a route row is tapped.
 */
package ro.talsavia.vending.fillrepo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.adapters.RaportRutaAziAdapter;
import ro.talsavia.vending.fillrepo.database.FillMasterController;
import ro.talsavia.vending.fillrepo.database.RaportRutaAziModel;
import ro.talsavia.vending.fillrepo.database.RuteController;
import ro.talsavia.vending.fillrepo.database.ZileController;

/**
 * Activitatea principala, afisaj ruta zi si contoare
 */
public class MainActivity extends AppCompatActivity {

    private boolean access = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Obiecte pe care le utilizam
        int finalizate = 0, nefinalizate = 0, aparateInRuta = 0;
        // These controllers give the three counters shown below the route list.
        FillMasterController fillMasterController = new FillMasterController();
        RuteController ruteController = new RuteController();

        // Obiecte UI
        TextView textAparateNevizitate = (TextView) findViewById(R.id.tvAparateNivizitate);
        TextView textAparateFinalizate = (TextView) findViewById(R.id.tvAparateFinalizate);
        TextView textAparateNefinalizte = (TextView) findViewById(R.id.tvAparateNefinalizate);
        TextView textAparateInRuta = (TextView) findViewById(R.id.tvNrApararateInRuta);
        TextView textZiCurenta = (TextView) findViewById(R.id.textZiua);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so zi runs from 0 to 6. For
        // example, Wednesday gives 4 - 1 = 3.
        int zi = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;

        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateNow.format(new Date());

        ZileController zile = new ZileController();

        // Builds a label such as "Ruta (3) planificată <day name> (<date>)", with the day name
        // taken from ZileController for the same index.
        String ziNume = "Ruta (" + zi +") planificată " + zile.getZiNume(zi) + " (" + currentDate + ")";

        textZiCurenta.setText(ziNume);

        // Definim lista cu rute
        ArrayList<RaportRutaAziModel> ruta = new ArrayList<>();

        // Adaptor lista ruta
        RaportRutaAziAdapter adapterRuta = new RaportRutaAziAdapter( MainApplication.getContext(), ruta);

        // Ataseaza adaptor la listview
        ListView listaRuta = (ListView) findViewById(R.id.listRuta);
        listaRuta.setAdapter(adapterRuta);

        // Populare date in lista din spatele adaptorului
        ArrayList<RaportRutaAziModel> rutaDePopulat = RaportRutaAziModel.getRuta(zi);

        // Rows are added to ruta, the list passed to the adapter's constructor. A failing add is
        // logged, shows a toast, and the loop continues with the next row.
        if (rutaDePopulat != null && rutaDePopulat.size() > 0) {
            adapterRuta.clear();
            for (int i = 0; i < rutaDePopulat.size(); i++) {
                try {
                    ruta.add(rutaDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(MainApplication.getContext(), "Eroare populare listă rută! ", Toast.LENGTH_LONG).show();

                }
            }
        }

        // Setam on click listener
        listaRuta.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg)  {

                        // The machine code is parsed from the tapped row's tvCodAparat text. Text
                        // that is not a number throws NumberFormatException.
                        int codAparat = Integer.valueOf(((TextView) v.findViewById(R.id.tvCodAparat)).getText().toString());

                        // currentDate was computed in onCreate and captured by the listener, so a
                        // tap after midnight still passes the date the screen was created on.
                        viewFill(codAparat, currentDate);
                    }
                }
        );


        // Each counter has its own try. A failing query leaves that count at 0, shows the error
        // toast, and the others still run.
        String eroareContoare = "Eroare calcul contoare rută! ";
        try {
            finalizate = fillMasterController.finalizate(currentDate);
        } catch (Exception e) {
            Toast.makeText(MainApplication.getContext(), eroareContoare, Toast.LENGTH_LONG).show();
        }

        try {
            nefinalizate = fillMasterController.nefinalizate(currentDate);
        } catch (Exception e) {
            Toast.makeText(MainApplication.getContext(), eroareContoare, Toast.LENGTH_LONG).show();
        }

        try {
            aparateInRuta = ruteController.nrAparateInRuta(zi);
        } catch (Exception e) {
            Toast.makeText(MainApplication.getContext(), eroareContoare, Toast.LENGTH_LONG).show();
        }

        // Unvisited machines are those in the route minus finished and unfinished ones. For
        // example, 12 - (5 + 2) = 5. A counter left at 0 by a failed query counts its machines as
        // unvisited. The result goes negative if the fill counts exceed the route size, for
        // example 10 - (8 + 4) = -2.
        int nevizitate = aparateInRuta - (finalizate + nefinalizate);

        String f = String.valueOf(finalizate);
        String nf = String.valueOf(nefinalizate);
        String nv = String.valueOf(nevizitate);

        // The route total gets a text suffix. The three other counters are shown as bare numbers.
        String a = String.valueOf(aparateInRuta) + " aparate în ruta, din care: ";

        textAparateInRuta.setText(a);
        textAparateNevizitate.setText(nv);
        textAparateFinalizate.setText(f);
        textAparateNefinalizte.setText(nf);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known menu item starts its screen and returns true to mark the event handled. Any
        // other id goes to the superclass.
        switch (item.getItemId()){
            case R.id.actionAjutor:
                Intent intentAjutor = new Intent(MainApplication.getContext(), HelpActivity.class);
                startActivity(intentAjutor);
                break;
            case R.id.actionParametrii:
                Intent intentParametrii = new Intent(MainApplication.getContext(), ConfigActivity.class);
                startActivity(intentParametrii);
                break;
            case R.id.actionDespre:
                Intent intentDespre = new Intent(MainApplication.getContext(), AboutActivity.class);
                startActivity(intentDespre);
                break;
            case R.id.actionSincronizare:
                Intent intentSincronizare = new Intent(MainApplication.getContext(), SyncActivity.class);
                startActivity(intentSincronizare);
                break;
            case R.id.actionIndividual:
                Intent intentIndividual = new Intent(MainApplication.getContext(), IndividualActivity.class);
                startActivity(intentIndividual);
                break;
            case R.id.actionLocatii:
                Intent intentLocatii = new Intent(MainApplication.getContext(), LocatiiActivity.class);
                intentLocatii.setAction(Settings.ACTION_ADD_ACCOUNT);
                // setAction replaces the previous action, so the intent carries only this one. The
                // explicit class still decides that LocatiiActivity opens.
                intentLocatii.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                startActivity(intentLocatii);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Functie de deschidere formular fill aparat
    public void viewFill(int codAparat, String dataCrt) {
                        // Puts the machine code and the date into the extras keys codAparat and
                        // dataFill, the same keys the other screens use to open FillActivity.
                        Intent intent = new Intent(MainApplication.getContext(), FillActivity.class);
        Bundle b = new Bundle();
        b.putInt("codAparat", codAparat);
        b.putString("dataFill", dataCrt);
        intent.putExtras(b);
                    startActivity(intent);
    }
}
