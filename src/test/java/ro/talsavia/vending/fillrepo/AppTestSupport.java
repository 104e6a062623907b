package ro.talsavia.vending.fillrepo;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ro.talsavia.vending.fillrepo.activities.SyncActivity;
import ro.talsavia.vending.fillrepo.database.DatabaseManager;
import ro.talsavia.vending.fillrepo.database.ParametriiController;
import stubs.server.CompanyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the app's tests. Robolectric makes a new Application for each test while static
 * fields live on, so DatabaseManager is reset after each test and the next MainApplication
 * initialises it again.
 */
public abstract class AppTestSupport {

    @After
    public void resetDatabaseManager() throws Exception {
        for (String name : new String[]{"instance", "dbHelper"}) {
            Field field = DatabaseManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the server replacement on a free loopback port and points app_url at it. */
    protected static CompanyServer startServer() throws Exception {
        CompanyServer server = new CompanyServer(new File("stubs/server/data"));
        int port = server.start(0);
        new ParametriiController().updateParametru("app_url", "http://127.0.0.1:" + port + "/", "test");
        return server;
    }

    /** Fills every table from the sample assets the way a filler does: Sincronizare, all ticked. */
    protected static void loadSampleData() {
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.findViewById(R.id.buttonInsertSampleData).performClick();
        idle();
        chooseAndConfirm(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (where Volley delivers) until the condition holds, 15 s at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Ticks the given rows of the latest list dialog and presses its positive button. */
    protected static void chooseAndConfirm(int... rows) {
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        for (int row : rows) {
            shadowOf(list).performItemClick(row);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
