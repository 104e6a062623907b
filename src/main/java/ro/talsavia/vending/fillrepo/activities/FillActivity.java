/*
 * Runs one fill visit to a machine. It resumes or creates the fill record for the machine code and
 * date passed in, shows five tabs over that fill, and lets the menu enter counters, selection
 * counters, ingredient quantities and maintenance items through dialogs. Each save writes through
 * a database controller keyed by idFill and then rebuilds the tab adapter. Check-out stores the
 * notes and end time, returns to MainActivity and finishes this screen.
 */
package ro.talsavia.vending.fillrepo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ro.talsavia.vending.fillrepo.MainApplication;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.adapters.PagerFillAdapter;
import ro.talsavia.vending.fillrepo.adapters.RaportIngredineteAparatAdapter;
import ro.talsavia.vending.fillrepo.database.FillContoareController;
import ro.talsavia.vending.fillrepo.database.FillIngredienteController;
import ro.talsavia.vending.fillrepo.database.FillMasterController;
import ro.talsavia.vending.fillrepo.database.FillMentenanteController;
import ro.talsavia.vending.fillrepo.database.FillSelectiiController;
import ro.talsavia.vending.fillrepo.database.LocatiiController;
import ro.talsavia.vending.fillrepo.database.MentenanteController;
import ro.talsavia.vending.fillrepo.database.RaportIngredienteAparatModel;
import ro.talsavia.vending.fillrepo.database.SelectiiController;

/**
 * Activitatea fill aparat: check-in, tab-urile fill-ului, introducere date si check-out
 */
public class FillActivity extends AppCompatActivity {

    /**
     * Titles in tab order; the array length is also the page count handed to PagerFillAdapter.
     */
    private static final String[] TITLURI_TABURI = {"Contoare", "Mentenanțe", "Ingrediente", "Selecții", "Audit"};

    /**
     * Key of the fill being edited, set once in onCreate; every dialog writes under it.
     */
    private int idFill;
    private ViewPager viewPager;
    /**
     * Holds idFill for the tab pages; it is filled once and the same instance goes to every
     * rebuilt adapter.
     */
    private final Bundle bundleFill = new Bundle();

    /**
     * Shared by check-in and check-out, which both read and write the fill master record.
     */
    private final FillMasterController fillMasterController = new FillMasterController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill);

        // Se primesc date din activitatea apelanta - cod aparat si data fill
        Bundle b = getIntent().getExtras();
        // Both extras must be present; getInt returns 0 if codAparat is missing and getString
        // returns null if dataFill is missing.
        int codAparat = b.getInt("codAparat");
        String dataFill = b.getString("dataFill");

        // Check-in: un fill existent pentru aparat si data se reia, altfel se creeaza unul nou
        if (fillMasterController.exist(codAparat, dataFill)) {
            idFill = fillMasterController.getIdFill(codAparat, dataFill);
        } else {
            // The new id is one past getLastId(), so a last id of 41 gives fill 42; the current
            // time is stored as the check-in time.
            idFill = fillMasterController.getLastId() + 1;
            fillMasterController.newFill(idFill, codAparat, dataFill, oraCurenta());
        }

        // Gives a title such as "1205 - " followed by the location name looked up for the machine
        // code.
        setTitle(codAparat + " - " + new LocatiiController().getLoc(codAparat));

        // Tab-urile primesc idFill prin argumente, in ordinea din PagerFillAdapter
        bundleFill.putInt("idFill", idFill);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (String titlu : TITLURI_TABURI) {
            tabLayout.addTab(tabLayout.newTab().setText(titlu));
        }
        // Links the pager and the tabs both ways: a swipe selects the matching tab, and a tap on a
        // tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // viewPager must be found before this call, because actualizareTaburi reads its current
        // page.
        actualizareTaburi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fill, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id, such as the home button, goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.actionContoare:
                introducereContoare();
                break;
            case R.id.actionSelectii:
                introducereContorSelectie();
                break;
            case R.id.actionIngrediente:
                introducereIngredient();
                break;
            case R.id.actionIngredientePlin:
                // Runs the full-fill ingredient update for this fill with no dialog, then
                // refreshes the tabs.
                new FillIngredienteController().ingredienteFullFill(idFill);
                actualizareTaburi();
                break;
            case R.id.actionMentenante:
                introducereMentenante();
                break;
            case R.id.actionCheckOut:
                checkOut();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Adaptor nou, ca fiecare tab sa citeasca din nou datele fill-ului
    private void actualizareTaburi() {
        // Saved before the new adapter replaces the old one and restored afterwards, so a refresh
        // keeps the user on the same tab.
        int tabCurent = viewPager.getCurrentItem();
        viewPager.setAdapter(new PagerFillAdapter(getSupportFragmentManager(), TITLURI_TABURI.length, bundleFill));
        viewPager.setCurrentItem(tabCurent);
    }

    private String oraCurenta() {
        // 24-hour local time with seconds, such as "14:05:09"; used for both check-in and
        // check-out.
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    // Cele cinci contoare: insert la prima introducere, apoi update
    private void introducereContoare() {
        // Inflated with no parent because the dialog hosts it; the fields are read only when Save
        // is pressed.
        final View view = getLayoutInflater().inflate(R.layout.dialog_contoare, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_contoare)
                .setView(view)
                .setPositiveButton(R.string.salvare, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        int general, teste;
                        double baniTotal, baniPartial, rest;
                        // All five fields are parsed before any write, so a single empty or
                        // non-numeric field (for example "" or "12,5") cancels the whole save and
                        // shows a toast.
                        try {
                            // The general and test counters are whole numbers; the three money
                            // counters accept decimals.
                            general = Integer.parseInt(textCamp(view, R.id.editContorGeneral));
                            baniTotal = Double.parseDouble(textCamp(view, R.id.editContorBaniTotal));
                            baniPartial = Double.parseDouble(textCamp(view, R.id.editContorBaniPartial));
                            rest = Double.parseDouble(textCamp(view, R.id.editContorRest));
                            teste = Integer.parseInt(textCamp(view, R.id.editContorTeste));
                        } catch (NumberFormatException e) {
                            valoareInvalida();
                            return;
                        }
                        FillContoareController fillContoareController = new FillContoareController();
                        if (!fillContoareController.existFillContoare(idFill)) {
                            fillContoareController.addFillContoare(idFill, general, baniTotal, baniPartial, rest, teste);
                        } else {
                            fillContoareController.updateFillContoare(idFill, general, baniTotal, baniPartial, rest, teste);
                        }
                        actualizareTaburi();
                    }
                })
                .setNegativeButton(R.string.renuntare, null)
                .show();
    }

    private String textCamp(View view, int id) {
        // The id must name an EditText inside the dialog view; the result is its current text and
        // may be empty.
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    // Contorul unei selectii alese din codurile de selectie
    private void introducereContorSelectie() {
        // Null codes are dropped and the rest are turned into strings, so the click position
        // indexes this filtered list, not the controller's raw result.
        final ArrayList<String> coduri = new ArrayList<>();
        for (Object cod : new SelectiiController().getCoduriSelectii()) {
            if (cod != null) {
                coduri.add(cod.toString());
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_selectii)
                .setItems(coduri.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int i) {
                        // Selection counters are whole numbers, so the value dialog accepts
                        // integers only.
                        cereValoare("Contor selecție " + coduri.get(i), false, new ValoareListener() {
                            public void onValoare(double valoare) {
                                // The value came from Integer.parseInt, so the cast back to int
                                // loses nothing.
                                new FillSelectiiController().insertOrUpdateFillSelectii(idFill, coduri.get(i), (int) valoare);
                                actualizareTaburi();
                            }
                        });
                    }
                })
                .show();
    }

    // Cantitatea unui ingredient ales din lista ingredientelor aparatelor
    private void introducereIngredient() {
        // The dialog shows this list and the click handler indexes the same instance, so position
        // i is the row that was tapped.
        final ArrayList<RaportIngredienteAparatModel> ingrediente = RaportIngredienteAparatModel.getToateIngredientele();
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_ingrediente)
                .setAdapter(new RaportIngredineteAparatAdapter(this, ingrediente), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Read now, while i still points into the list, because the quantity
                        // dialog answers later.
                        final String codIngredient = ingrediente.get(i).getCod_ingredient();
                        // Quantities accept decimals, for example 2.5.
                        cereValoare(ingrediente.get(i).getNume_ingredient(), true, new ValoareListener() {
                            public void onValoare(double cantitate) {
                                FillIngredienteController fillIngredienteController = new FillIngredienteController();
                                // Checking for an existing row first means a second entry for the
                                // same ingredient overwrites the quantity instead of adding
                                // another row.
                                if (fillIngredienteController.existFillIngredient(idFill, codIngredient)) {
                                    fillIngredienteController.updateFillIngredient(idFill, codIngredient, cantitate);
                                } else {
                                    fillIngredienteController.addFillIngredient(idFill, codIngredient, cantitate);
                                }
                                actualizareTaburi();
                            }
                        });
                    }
                })
                .show();
    }

    // Mentenantele facute: cele bifate nou se adauga, cele debifate se sterg
    private void introducereMentenante() {
        // Each entry is a map with "cod" and "nume" keys.
        final ArrayList<HashMap<String, String>> mentenante = MentenanteController.getMentenante();
        MentenanteController mentenanteController = new MentenanteController();
        String[] nume = new String[mentenante.size()];
        final boolean[] bifate = new boolean[mentenante.size()];
        for (int i = 0; i < mentenante.size(); i++) {
            nume[i] = mentenante.get(i).get("nume");
            // Each row starts ticked if that maintenance is already stored for this fill.
            bifate[i] = mentenanteController.existaMentenataFill(idFill, mentenante.get(i).get("cod"));
        }
        // Copy of the stored state taken before any edits; the listener changes bifate in place,
        // and this copy stays as it was.
        final boolean[] inregistrate = bifate.clone();
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_mentenante)
                .setMultiChoiceItems(nume, bifate, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int i, boolean isChecked) {
                        bifate[i] = isChecked;
                    }
                })
                .setPositiveButton(R.string.salvare, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FillMentenanteController fillMentenanteController = new FillMentenanteController();
                        for (int i = 0; i < bifate.length; i++) {
                            String cod = mentenante.get(i).get("cod");
                            // Compared against the snapshot, a row that stays ticked makes no
                            // database call, so saving twice adds no duplicate.
                            if (bifate[i] && !inregistrate[i]) {
                                fillMentenanteController.addFillMentenante(idFill, cod);
                            } else if (!bifate[i] && inregistrate[i]) {
                                fillMentenanteController.deleteFillMentenanta(idFill, cod);
                            }
                        }
                        actualizareTaburi();
                    }
                })
                .setNegativeButton(R.string.renuntare, null)
                .show();
    }

    // Observatiile si ora de check-out inchid fill-ul; ecranul principal se reface cu contoarele noi
    private void checkOut() {
        // Filled in with the notes already saved, so check-out can edit them.
        final EditText editObservatii = new EditText(this);
        editObservatii.setText(fillMasterController.getObsFill(idFill));
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_check_out)
                .setView(editObservatii)
                .setPositiveButton(R.string.salvare, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel writes neither the notes nor the check-out time.
                        fillMasterController.updateObservatii(idFill, editObservatii.getText().toString());
                        fillMasterController.updateCheckOut(idFill, oraCurenta());
                        Intent intent = new Intent(MainApplication.getContext(), MainActivity.class);
                        // CLEAR_TOP removes the activities above an existing MainActivity in the
                        // task, and finish() also closes this screen, so Back does not return to
                        // the closed fill.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.renuntare, null)
                .show();
    }

    /**
     * Receives the number from cereValoare only after it has parsed.
     */
    private interface ValoareListener {
        void onValoare(double valoare);
    }

    // Cere o valoare numerica; o valoare goala sau nenumerica nu se salveaza
    private void cereValoare(String titlu, final boolean zecimal, final ValoareListener listener) {
        final EditText editValoare = new EditText(this);
        // With zecimal false the keyboard allows digits only; with true it also allows a decimal
        // point.
        editValoare.setInputType(InputType.TYPE_CLASS_NUMBER | (zecimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
        new AlertDialog.Builder(this)
                .setTitle(titlu)
                .setView(editValoare)
                .setPositiveButton(R.string.salvare, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editValoare.getText().toString();
                        double valoare;
                        try {
                            // In integer mode "7" gives 7.0 and "7.5" is rejected; in decimal mode
                            // "7.5" is accepted.
                            valoare = zecimal ? Double.parseDouble(text) : Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            valoareInvalida();
                            return;
                        }
                        // The listener does the database write and the tab refresh.
                        listener.onValoare(valoare);
                    }
                })
                .setNegativeButton(R.string.renuntare, null)
                .show();
    }

    private void valoareInvalida() {
        // Uses the application context that MainApplication.onCreate sets before any activity
        // runs.
        Toast.makeText(MainApplication.getContext(), R.string.valoare_invalida, Toast.LENGTH_SHORT).show();
    }
}
