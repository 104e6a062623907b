/*
 * Tests the screens opened from the main screen's rows and menu, after loading the sample data:
 * the map for a row's location, individual visits, locations by town, parameter editing, and the
 * help and about texts. Each screen is opened by clicking, capturing the started intent and
 * building the target activity from it. The list screens are checked by confirming that a row
 * click starts the fill screen with the machine code and today's date as extras.
 */
package ro.talsavia.vending.fillrepo;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import ro.talsavia.vending.fillrepo.activities.AboutActivity;
import ro.talsavia.vending.fillrepo.activities.ConfigActivity;
import ro.talsavia.vending.fillrepo.activities.FillActivity;
import ro.talsavia.vending.fillrepo.activities.HelpActivity;
import ro.talsavia.vending.fillrepo.activities.IndividualActivity;
import ro.talsavia.vending.fillrepo.activities.LocatiiActivity;
import ro.talsavia.vending.fillrepo.activities.MainActivity;
import ro.talsavia.vending.fillrepo.activities.MapsActivity;
import ro.talsavia.vending.fillrepo.database.ParametriiController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens reached from the main screen's rows and menu, on the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Loads the samples before building the main screen, so that its route list and the screens
     * opened from it have data.
     */
    private static MainActivity mainScreen() {
        loadSampleData();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the screen that a menu item of the main screen starts. */
    private static <T extends AppCompatActivity> T openFromMenu(MainActivity main, int item, Class<T> screen) {
        // The started intent's class is checked before the screen is built from it, so a wrong
        // target fails here.
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertOpensFillForToday(AppCompatActivity screen, String cod, String today) {
        Intent fill = shadowOf(screen).getNextStartedActivity();
        assertEquals(FillActivity.class.getName(), fill.getComponent().getClassName());
        // The code is compared as an int. A missing extra reads as 0 and fails the check.
        assertEquals(Integer.parseInt(cod), fill.getIntExtra("codAparat", 0));
        assertEquals(today, fill.getStringExtra("dataFill"));
    }

    @Test
    public void theUnderlinedLocationOpensItsMap() {
        MainActivity main = mainScreen();
        ListView ruta = (ListView) main.findViewById(R.id.listRuta);
        View row = ruta.getAdapter().getView(0, null, ruta);
        TextView locatia = (TextView) row.findViewById(R.id.tvLocatia);
        locatia.performClick();
        // The start from the location click is read from the application's shadow, not from the
        // main screen's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        // The map fragment's view is a TextView that describes the map.
        String shown = ((TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        String lat = intent.getStringExtra("latitudine"), lng = intent.getStringExtra("longitudine");
        // The coordinate extras are parsed to double before matching, so their printed form
        // follows Double's formatting rather than the raw extra strings.
        assertTrue(shown, shown.contains("Marker: " + locatia.getText() + " (" + Double.parseDouble(lat) + ", " + Double.parseDouble(lng) + ")"));
        assertTrue(shown, shown.contains("zoom 14.0"));
        assertTrue(shown, shown.startsWith("Hartă (înlocuitor), tip 1"));
    }

    @Test
    public void individualVisitsListEveryMachineAndOpenItsFill() {
        IndividualActivity individual = openFromMenu(mainScreen(), R.id.actionIndividual, IndividualActivity.class);
        ListView list = (ListView) individual.findViewById(R.id.listLocatiiToate);
        // All five sample machines are listed. Row 2's code is read from a fresh view before that
        // row is tapped.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        String cod = ((TextView) row.findViewById(R.id.tvCodAparatIndividual)).getText().toString();
        shadowOf(list).performItemClick(2);
        assertOpensFillForToday(individual, cod, today);
    }

    @Test
    public void locationsByTownListTheMachinesOfThePickedTown() {
        LocatiiActivity locatii = openFromMenu(mainScreen(), R.id.actionLocatii, LocatiiActivity.class);
        Spinner towns = (Spinner) locatii.findViewById(R.id.spinnerLocalitate);
        // Two towns are offered. Selecting index 1 gives Turda, with two locations; the first is
        // "Gara Turda", whose machine is 104.
        assertEquals(2, towns.getAdapter().getCount());
        towns.setSelection(1);
        idle();
        assertEquals("Turda", towns.getSelectedItem());
        ListView list = (ListView) locatii.findViewById(R.id.listLocatii);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Gara Turda", ((TextView) row.findViewById(R.id.tvLocatiaIndividuala)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertOpensFillForToday(locatii, "104", today);
    }

    @Test
    public void adminEditsAParameterThroughTheDialog() {
        ConfigActivity config = openFromMenu(mainScreen(), R.id.actionParametrii, ConfigActivity.class);
        ListView list = (ListView) config.findViewById(R.id.listParametrii);
        // The sample data holds seven parameters, and the edit button is shown.
        assertEquals(7, list.getAdapter().getCount());
        Button edit = (Button) config.findViewById(R.id.btnEditParam);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner coduri = (Spinner) dialog.findViewById(R.id.spinnerParam);
        EditText valoare = (EditText) dialog.findViewById(R.id.editValParam);
        EditText descriere = (EditText) dialog.findViewById(R.id.editDescParam);
        // Codes are sorted: app_dir, app_img-audit, app_name, app_url, cod_producator..., filler_id
        assertEquals("app_dir", coduri.getSelectedItem());
        assertEquals("fillrepo/", valoare.getText().toString());
        // In the sorted code list, index 5 is filler_id. Selecting it loads its stored value and
        // description into the fields.
        coduri.setSelection(5);
        idle();
        assertEquals("filler_id", coduri.getSelectedItem());
        assertEquals("7", valoare.getText().toString());
        assertEquals("Id-ul filler-ului", descriere.getText().toString());
        valoare.setText("12");
        // Saving closes the dialog, writes the new value and keeps the description unchanged.
        dialog.findViewById(R.id.buttonConfParam).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("12", new ParametriiController().getValoare("filler_id"));
        assertEquals("Id-ul filler-ului", new ParametriiController().getDescriereParametru("filler_id"));
        boolean shown = false;
        // Scans every row for code filler_id with value 12, so the list must show the saved value.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown |= ((TextView) row.findViewById(R.id.tvCodParametru)).getText().toString().equals("filler_id")
                    && ((TextView) row.findViewById(R.id.tvValoareParametru)).getText().toString().equals("12");
        }
        assertTrue(shown);
    }

    @Test
    public void helpAndAboutShowTheirTexts() {
        MainActivity main = mainScreen();
        HelpActivity help = openFromMenu(main, R.id.actionAjutor, HelpActivity.class);
        // The first child of the help screen's content root is a scrolling container, and that
        // container's first child holds the help text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) scroll.getChildAt(0)).getText().toString();
        assertTrue(text.startsWith("Ecranul principal arată ruta zilei"));
        assertTrue(text.contains("Sincronizare"));

        AboutActivity about = openFromMenu(main, R.id.actionDespre, AboutActivity.class);
        // The about text has three lines: the name, the app version and the database version.
        assertEquals("FillRepo\nVersiunea 1.5.1\nVersiunea bazei de date 6",
                ((TextView) about.findViewById(R.id.textDespre)).getText().toString());
    }
}
