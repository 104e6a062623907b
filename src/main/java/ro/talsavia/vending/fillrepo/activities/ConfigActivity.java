/*
 * Shows the stored parameters in a list and, for users with admin access, offers a dialog to edit
 * one of them. In the dialog, a spinner lists every parameter code from ParametriiController. Each
 * selection loads that code's value and description into the edit fields and into the activity's
 * fields. Confirming saves the typed texts under the last selected code through updateParametru,
 * reloads the list from RaportParametriiModel.getParametrii and closes the dialog. The dialog and
 * the spinner listener share the selection only through the activity's fields, so the save always
 * uses the code the spinner reported last.
 */
package ro.talsavia.vending.fillrepo.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.adapters.RaportParametriiAdapter;
import ro.talsavia.vending.fillrepo.database.ParametriiController;
import ro.talsavia.vending.fillrepo.database.RaportParametriiModel;

/**
 * Activitatea de configurari
 */

public class ConfigActivity extends AppCompatActivity {
    /**
     * These three fields hold the last spinner selection. The spinner listener also shows the
     * chosen code's value and description in the dialog's edit fields.
     */
    private String codParametru = "";
    private String valoareParametru = "";
    private String descriereParametru = "";
    private Boolean acces = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        final Button btnParam = (Button) findViewById(R.id.btnEditParam);
        // The adapter starts on an empty list and is filled by the loop below, so the screen shows
        // an empty list when there are no parameters.
        ArrayList<RaportParametriiModel> parametrii = new ArrayList<>();

        // Creare adapter
        final RaportParametriiAdapter adapterParametrii = new RaportParametriiAdapter(this, parametrii);

        // Se ataseaza adapterul
        ListView listaParametrii = (ListView) findViewById(R.id.listParametrii);
        listaParametrii.setAdapter(adapterParametrii);

        // Populare date in adapter
        ArrayList<RaportParametriiModel> paramDePopulat = RaportParametriiModel.getParametrii();

        // A null or empty result leaves the list as it is. Each add has its own try, so a row that
        // fails is logged and the remaining rows are still added.
        if (paramDePopulat != null && paramDePopulat.size() > 0) {
            adapterParametrii.clear();
            for (int i = 0; i < paramDePopulat.size(); i++) {
                try {
                    adapterParametrii.add(paramDePopulat.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Access is checked only once, when the activity is created. INVISIBLE hides the button
        // but keeps its space in the layout.
        if (MainApplication.isAdminAcces()) {
            btnParam.setVisibility(View.VISIBLE);
        } else btnParam.setVisibility(View.INVISIBLE);

        // Setam on click listener
        btnParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click builds a new dialog, with new listeners and a new spinner adapter,
                // so nothing carries over between openings except the activity's three selection
                // fields.
                final Dialog dialogParam = new Dialog(ConfigActivity.this);
                dialogParam.setContentView(R.layout.parametrii_dialog);
                dialogParam.setCancelable(true);

                final EditText editValParam = (EditText) dialogParam.findViewById(R.id.editValParam);
                final EditText editDescParam = (EditText) dialogParam.findViewById(R.id.editDescParam);
                Button button = (Button) dialogParam.findViewById(R.id.buttonConfParam);
                // Confirmarea salveaza valoarea si descrierea pentru codul ales si reface lista
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves under codParametru, the code the spinner last reported, with
                        // whatever text is in the fields now, including edits made after the
                        // selection.
                        new ParametriiController().updateParametru(codParametru,
                                editValParam.getText().toString(), editDescParam.getText().toString());
                        // Clearing and adding the whole list again makes the list show the values
                        // just saved.
                        adapterParametrii.clear();
                        adapterParametrii.addAll(RaportParametriiModel.getParametrii());
                        dialogParam.dismiss();
                    }
                });

                Spinner spinnerParam = (Spinner) dialogParam.findViewById(R.id.spinnerParam);
                // The listener puts each chosen code's value and description into the edit fields,
                // the first code too, which the spinner reports when it is shown.
                spinnerParam.setOnItemSelectedListener(new OnSpinnerItemClicked());

                // At this point the spinner has no adapter yet, so the toast and the two fields
                // show the previous selection, which is empty strings on the first opening. The
                // spinner's first selection event then overwrites the fields.
                Toast.makeText(ConfigActivity.this, codParametru, Toast.LENGTH_LONG).show();
                editValParam.setText(valoareParametru);
                editDescParam.setText(descriereParametru);

                ParametriiController paramController = new ParametriiController();
                // The spinner lists the codes in the order getAllCodParametrii returns them, and
                // it starts on the first one.
                List<String> params = paramController.getAllCodParametrii();

                ArrayAdapter<String> paramAdapter = new ArrayAdapter<String>(ConfigActivity.this, R.layout.support_simple_spinner_dropdown_item, params);
                paramAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                spinnerParam.setAdapter(paramAdapter);

                String t = "Editare parametru ";
                dialogParam.setTitle(t);
                dialogParam.show();
            }
        });
    }

    // Listener selectare element spinner
    public class OnSpinnerItemClicked implements AdapterView.OnItemSelectedListener {
        /**
         * Each selection makes two lookups, one for the value and one for the description. The
         * edit fields are found through the spinner's root view, which works because they are in
         * the same dialog layout.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            ParametriiController paramCtrl = new ParametriiController();

            // getItemAtPosition returns the code string from the spinner's adapter. It is kept so
            // that the confirm button saves under this code.
            codParametru = parent.getItemAtPosition(pos).toString();
            valoareParametru = paramCtrl.getValoareParametru(codParametru);
            descriereParametru = paramCtrl.getDescriereParametru(codParametru);
            ((EditText) parent.getRootView().findViewById(R.id.editValParam)).setText(valoareParametru);
            ((EditText) parent.getRootView().findViewById(R.id.editDescParam)).setText(descriereParametru);

            Toast.makeText(parent.getContext(), valoareParametru + " " + descriereParametru, Toast.LENGTH_LONG).show();

        }

        /**
         * When nothing is selected, the stored code and the fields are left unchanged.
         */
        @Override
        public void onNothingSelected(AdapterView arg0) {
        }


    }

}
