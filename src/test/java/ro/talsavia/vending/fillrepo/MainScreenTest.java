/*
 * Tests the main screen on the sample data. It checks today's route header and counts, the text
 * colour of a route row as its fill goes from none to open to checked out, and that each menu item
 * starts its screen. Fills are created and closed directly through FillMasterController, and rows
 * are read back by asking the adapter for new or recycled views.
 */
package ro.talsavia.vending.fillrepo;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ro.talsavia.vending.fillrepo.activities.AboutActivity;
import ro.talsavia.vending.fillrepo.activities.ConfigActivity;
import ro.talsavia.vending.fillrepo.activities.HelpActivity;
import ro.talsavia.vending.fillrepo.activities.IndividualActivity;
import ro.talsavia.vending.fillrepo.activities.LocatiiActivity;
import ro.talsavia.vending.fillrepo.activities.MainActivity;
import ro.talsavia.vending.fillrepo.activities.SyncActivity;
import ro.talsavia.vending.fillrepo.database.FillMasterController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsTodaysRouteAndCounters() {
        loadSampleData();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so zi runs from 0 to 6 and indexes
        // zile starting at Sunday. Monday, for example, gives zi 1 and "Luni".
        int zi = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String[] zile = {"Duminică", "Luni", "Marți", "Miercuri", "Joi", "Vineri", "Sâmbătă"};
        // The samples route two locations a day, with one machine each.
        int aparate = 2;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Ruta (" + zi + ") planificată " + zile[zi] + " (" + today + ")", text(main, R.id.textZiua));
        assertEquals(aparate + " aparate în ruta, din care: ", text(main, R.id.tvNrApararateInRuta));
        assertEquals("0", text(main, R.id.tvAparateFinalizate));
        assertEquals("0", text(main, R.id.tvAparateNefinalizate));
        // With no fills yet, every machine on the route counts as unvisited.
        assertEquals(String.valueOf(aparate), text(main, R.id.tvAparateNivizitate));
        ListView ruta = (ListView) main.findViewById(R.id.listRuta);
        assertEquals(aparate, ruta.getAdapter().getCount());
    }

    @Test
    public void rowsAreRedWithoutFillMagentaWhileTheFillIsOpenThenPlain() {
        loadSampleData();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView ruta = (ListView) controller.get().findViewById(R.id.listRuta);
        View row = ruta.getAdapter().getView(0, null, ruta);
        int cod = Integer.parseInt(((TextView) row.findViewById(R.id.tvCodAparat)).getText().toString());
        // A machine with no fill today is drawn in red.
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.tvCodAparat)).getCurrentTextColor());

        FillMasterController fill = new FillMasterController();
        // Creates an open fill directly, with the next id, the machine code, today's date and a
        // check-in time. A newly built row then shows it in magenta.
        fill.newFill(fill.getLastId() + 1, cod, today, "08:00:00");
        row = ruta.getAdapter().getView(0, null, ruta);
        assertEquals(Color.MAGENTA, ((TextView) row.findViewById(R.id.tvCodAparat)).getCurrentTextColor());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A newly built main screen counts the open fill as unfinished.
        assertEquals("1", text(main, R.id.tvAparateNefinalizate));

        // Checked out: the recycled magenta row gets the colour of a new row.
        fill.updateCheckOut(fill.getIdFill(cod, today), "09:00:00");
        // After check-out, a row built from scratch gives the reference colour.
        int plain = ((TextView) ruta.getAdapter().getView(0, null, ruta).findViewById(R.id.tvCodAparat)).getCurrentTextColor();
        // Passing the magenta row back as convertView must reset its colour to that reference
        // rather than keep magenta.
        row = ruta.getAdapter().getView(0, row, ruta);
        assertEquals(plain, ((TextView) row.findViewById(R.id.tvCodAparat)).getCurrentTextColor());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        // No sample data is loaded, because only the started intents and each screen's startup are
        // checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] items = {R.id.actionSincronizare, R.id.actionIndividual, R.id.actionLocatii,
                R.id.actionParametrii, R.id.actionAjutor, R.id.actionDespre};
        Class<?>[] screens = {SyncActivity.class, IndividualActivity.class, LocatiiActivity.class,
                ConfigActivity.class, HelpActivity.class, AboutActivity.class};
        // Menu items and screens are paired by index.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The screen itself starts from that intent.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup();
        }
    }
}
