/*
 * Presses each SyncActivity button, confirms its dialog through the AppTestSupport helpers, then
 * checks the rows, preferences and toasts that result. Tests that talk to the server start a
 * CompanyServer and stop it in a finally block. They wait with waitFor, because downloads land
 * after the click returns. Row counts come from short queries that each open and close the shared
 * database through DatabaseManager, so open and close stay paired.
 */
package ro.talsavia.vending.fillrepo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ro.talsavia.vending.fillrepo.activities.SyncActivity;
import ro.talsavia.vending.fillrepo.database.AparatePlinController;
import ro.talsavia.vending.fillrepo.database.AparatePlinModel;
import ro.talsavia.vending.fillrepo.database.ContoareSelectiiController;
import ro.talsavia.vending.fillrepo.database.DatabaseHelper;
import ro.talsavia.vending.fillrepo.database.DatabaseManager;
import ro.talsavia.vending.fillrepo.database.FillAuditController;
import ro.talsavia.vending.fillrepo.database.FillMasterController;
import ro.talsavia.vending.fillrepo.database.FillSelectiiController;
import ro.talsavia.vending.fillrepo.database.LocatiiController;
import ro.talsavia.vending.fillrepo.database.ParametriiController;
import ro.talsavia.vending.fillrepo.database.ZileController;
import stubs.server.CompanyServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every button of the sync screen, each confirmed in its dialog as a filler does.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest extends AppTestSupport {

    /**
     * The order matters: sampleDataFillsEveryTickedTable pairs it index by index with its expected
     * counts, and deleteEmptiesTheLocalDataTables walks it too.
     */
    private static final String[] TABLES = {"parametrii", "zile", "locatii", "rute", "ingrediente",
            "selectii", "produse", "aparate_tip", "aparate", "aparate_plin", "selectii_produse",
            "contoare_aparate", "contoare_selectii", "mentenante", "audit"};

    private SyncActivity sync;

    @Before
    public void openSyncScreen() {
        // Each test gets a fresh activity built through setup(), so its buttons exist before they
        // are clicked.
        sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
    }

    private void press(int button) {
        sync.findViewById(button).performClick();
        idle();
    }

    /**
     * The query must return at least one row, because the first column of the first row is read
     * without checking moveToFirst.
     */
    private static int count(String sql) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return n;
    }

    private static int rows(String table) {
        // The table name is joined into the SQL text, so only the constant names used by these
        // tests are passed.
        return count("SELECT COUNT(*) FROM " + table);
    }

    @Test
    public void sampleDataFillsEveryTickedTable() {
        loadSampleData();
        // For example, rute expects 14 rows and contoare_selectii expects 30.
        int[] expected = {7, 7, 5, 14, 4, 6, 4, 2, 5, 5, 11, 5, 30, 4, 4};
        for (int i = 0; i < TABLES.length; i++) {
            assertEquals(TABLES[i], expected[i], rows(TABLES[i]));
        }
        // Ticking one table again replaces its rows instead of adding to them.
        press(R.id.buttonInsertSampleData);
        // Choice 13 is mentenante's place in TABLES; its count stays at 4 after the second load.
        chooseAndConfirm(13);
        assertEquals(4, rows("mentenante"));
    }

    @Test
    public void initialConfigurationLoadsParametersAndDays() {
        press(R.id.buttonConfigIni);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("6", new ParametriiController().getValoare("nr_max_selectii"));
        assertEquals("Luni", new ZileController().getZiNume(1));
        // Only parameters and days are loaded, so location data stays empty.
        assertEquals(0, rows("locatii"));
    }

    @Test
    public void completeDownloadBringsEveryServerTable() throws Exception {
        loadSampleData();
        // A pair added here takes _id 6, the id the server gives its new pair SNK/ZAH.
        AparatePlinModel local = new AparatePlinModel();
        local.setTip_aparat("SNK");
        local.setCod_ingredient("CAF");
        local.setCapacitate(2);
        // insert returns the new _id; the sample data already holds 5 aparate_plin rows, so this
        // one gets 6.
        assertEquals(6, new AparatePlinController().insert(local));
        CompanyServer server = startServer();
        try {
            press(R.id.buttonCompleteDownload);
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The last rows to land: routes are replaced by the server's 14.
            waitFor(() -> count("SELECT COUNT(*) FROM rute WHERE id_locatie=3") == 7
                    && rows("rute") == 14 && rows("aparate_plin") == 7 && rows("audit") == 5
                    && rows("aparate") == 6 && rows("selectii") == 7 && rows("mentenante") == 5);
            // Routes are numbered on from 1, and each day orders its two locations 1 and 2.
            assertEquals(14, count("SELECT MAX(_id) FROM rute"));
            // All 14 routes have nr_ordine 1 or 2.
            assertEquals(14, count("SELECT COUNT(*) FROM rute WHERE nr_ordine IN (1, 2)"));
            // The server's new SNK/ZAH pair is present exactly once, in a table that ends with 7
            // rows.
            assertEquals(1, count("SELECT COUNT(*) FROM aparate_plin WHERE tip_aparat='SNK' AND cod_ingredient='ZAH'"));
            assertEquals("Mall Florești, Florești", locationName(6));
            assertArrayEquals(new String[]{"46.7700", "23.5800"},
                    new LocatiiController().getGeolocationByLocationName("Spital Județean"));
            assertEquals(3, rows("aparate_tip"));
            // Counters are looked up by machine code and selection code, for example machine 101,
            // selection "11", giving 175.
            assertEquals(175, new ContoareSelectiiController().getContorSelectieAparat(101, "11"));
            assertEquals(260, new ContoareSelectiiController().getContorSelectieAparat(102, "14"));
            assertEquals(1180, count("SELECT contor_general FROM contoare_aparate WHERE cod_aparat=101"));
            // Ingredients of another producer are not served.
            assertEquals(5, rows("ingrediente"));
            // The server drops rows whose cod_producator differs from the posted codProducator, so
            // CEA never arrives.
            assertEquals(0, count("SELECT COUNT(*) FROM ingrediente WHERE cod='CEA'"));
        } finally {
            server.stop();
        }
    }

    private static String locationName(int id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery("SELECT nume, localitate FROM locatii WHERE _id=" + id, null);
        // Returns null when no location has that id.
        String name = c.moveToFirst() ? c.getString(0) + ", " + c.getString(1) : null;
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return name;
    }

    @Test
    public void syncOfOneTableRefreshesOnlyThatTable() throws Exception {
        loadSampleData();
        CompanyServer server = startServer();
        try {
            press(R.id.buttonSync);
            // Contoare aparate: emptied, then the server's row.
            chooseAndConfirm(9);
            // The sample data loads 5 counter rows; waiting for exactly 1 shows the table was
            // emptied before the server's row was written.
            waitFor(() -> rows("contoare_aparate") == 1);
            assertEquals(1180, count("SELECT contor_general FROM contoare_aparate WHERE cod_aparat=101"));
            assertEquals(5, rows("aparate"));

            // Ingrediente and Selecții are refreshed from the server; Produse has no server table.
            press(R.id.buttonSync);
            chooseAndConfirm(2);
            waitFor(() -> rows("ingrediente") == 5);
            press(R.id.buttonSync);
            chooseAndConfirm(3);
            waitFor(() -> rows("selectii") == 7);
            press(R.id.buttonSync);
            chooseAndConfirm(4);
            // No request is made for produse, so only this toast appears and the 4 sample rows
            // stay.
            assertEquals("Nici o sincronizare", ShadowToast.getTextOfLatestToast());
            assertEquals(4, rows("produse"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerThatDoesNotAnswerGivesTheErrorToast() throws Exception {
        loadSampleData();
        CompanyServer server = startServer();
        // Stopping the server right after it starts leaves nothing listening on its port, so the
        // request fails.
        server.stop();
        press(R.id.buttonSync);
        chooseAndConfirm(9);
        waitFor(() -> "Eroare preluare contoare de pe Server".equals(ShadowToast.getTextOfLatestToast()));
        // The table held 5 sample rows and now holds 0, so it is emptied before the failed
        // download.
        assertEquals(0, rows("contoare_aparate"));
    }

    @Test
    public void anUpgradeRebuildsEveryTableWithItsNewSchema() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("ALTER TABLE aparate_tip ADD COLUMN vechi TEXT");
        // With the stored version one below the helper's, the next open runs the upgrade. The
        // extra column being gone afterwards shows that aparate_tip was rebuilt from its current
        // schema.
        db.setVersion(DatabaseHelper.getDatabaseVersion() - 1);
        DatabaseManager.getInstance().closeDatabase();
        new DatabaseHelper().close();
        assertEquals(0, count("SELECT COUNT(*) FROM pragma_table_info('aparate_tip') WHERE name='vechi'"));
    }

    @Test
    public void uploadAuditShowsTheAuditFolderAndItsFiles() {
        loadSampleData();
        FillMasterController fill = new FillMasterController();
        // Fill 1 for machine 101 gives the audit row below a fill to belong to.
        fill.newFill(1, 101, "2026-12-17", "08:00:00");
        new FillAuditController().addFillAudit(1, "Audit1", "101_Audit1_20261217.jpg");
        press(R.id.buttonUploadAudit);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String folder = sync.getFilesDir() + "/audit/";
        // showedToast searches all toasts, because the folder toast is followed by the file toast,
        // which is the latest one.
        assertTrue(ShadowToast.showedToast("Folder " + folder));
        assertEquals("Fișier 101_Audit1_20261217.jpg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteEmptiesTheLocalDataTables() {
        loadSampleData();
        FillMasterController fill = new FillMasterController();
        fill.newFill(1, 101, "2026-12-17", "08:00:00");
        new FillSelectiiController().insertOrUpdateFillSelectii(1, "11", 150);
        press(R.id.buttonDeleteTables);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Date locale șterse!", ShadowToast.getTextOfLatestToast());
        for (String table : TABLES) {
            // parametrii and zile keep their rows; every other listed table must be empty.
            if (!table.equals("parametrii") && !table.equals("zile")) {
                assertEquals(table, 0, rows(table));
            }
        }
        // The fill tables are not in TABLES, so they are checked here.
        assertEquals(0, rows("fill_master") + rows("fill_selectii"));
    }

    @Test
    public void backupZipsTheDatabaseWithThePasswordAndOffersIt() throws Exception {
        loadSampleData();
        press(R.id.buttonBkupSD);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The backup is offered through a chooser that wraps a send intent; the zip travels as its
        // EXTRA_STREAM.
        Intent chooser = shadowOf(sync).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", zip.getScheme());
        assertTrue(zip.getPath().contains("/ZEN_7_"));

        // Read as the sending app reads it, through the content Uri.
        File out = Files.createTempDirectory("zen").toFile();
        File copy = new File(out, "zen.zip");
        // Reading through the content resolver shows the Uri is readable from outside the app's
        // own files.
        try (java.io.InputStream in = sync.getContentResolver().openInputStream(zip)) {
            Files.copy(in, copy.toPath());
        }
        // Opening with the backup password and finding isEncrypted true confirms the archive is
        // encrypted.
        try (ZipFile zipFile = new ZipFile(copy, "ZIP_PASSWORD_PLACEHOLDER".toCharArray())) {
            assertTrue(zipFile.isEncrypted());
            zipFile.extractAll(out.getPath());
        }
        File db = sync.getDatabasePath(DatabaseHelper.getDatabaseFileName());
        // The extracted file must match the live database file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(db.toPath()),
                Files.readAllBytes(new File(out, db.getName()).toPath())));
    }
}
