/*
 * Tests the fill screen reached by tapping the first route row of the main screen, on sample data
 * loaded through the sync screen before each test. The tests use the screen's menu items and
 * dialogs to enter counters, selections, ingredients and maintenance, and add audits directly
 * through FillAuditController. They read results back from the tab views and from
 * FillMasterController queries keyed by the machine code and today's date. The last test checks
 * out, returns to the main screen and uploads the finished fill to a local CompanyServer, first
 * one that has been stopped and then one that is running.
 */
package ro.talsavia.vending.fillrepo;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import ro.talsavia.vending.fillrepo.activities.FillActivity;
import ro.talsavia.vending.fillrepo.activities.MainActivity;
import ro.talsavia.vending.fillrepo.activities.SyncActivity;
import ro.talsavia.vending.fillrepo.database.FillAuditController;
import ro.talsavia.vending.fillrepo.database.FillMasterController;
import stubs.server.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fill screen as a filler reaches it: main screen, tap a route row.
 */
@RunWith(RobolectricTestRunner.class)
public class FillActivityTest extends AppTestSupport {

    /**
     * Today's date in the yyyy-MM-dd form, used with the machine code to look up the fill record.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private final FillMasterController fillMaster = new FillMasterController();
    /**
     * Set by openFromMainScreen from the first row's code text and then used by idFill.
     */
    private int codAparat;
    private FillActivity fill;

    @Before
    public void openFirstRouteRow() {
        loadSampleData();
        fill = openFromMainScreen();
    }

    /**
     * Builds a fresh view of row 0 to read its machine code before clicking, because the click
     * itself only yields an intent. The fill screen is then built from that captured intent.
     */
    private FillActivity openFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView ruta = (ListView) main.findViewById(R.id.listRuta);
        View row = ruta.getAdapter().getView(0, null, ruta);
        codAparat = Integer.parseInt(((TextView) row.findViewById(R.id.tvCodAparat)).getText().toString());
        shadowOf(ruta).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FillActivity.class, intent).setup().get();
    }

    private void menu(int item) {
        // clickMenuItem returns false when the item is not handled, so a missing menu entry fails
        // here. The looper is run so that dialogs posted by the click appear.
        assertTrue(shadowOf(fill).clickMenuItem(item));
        idle();
    }

    private void showTab(int position) {
        ((ViewPager) fill.findViewById(R.id.viewPager)).setCurrentItem(position);
        idle();
    }

    private String shown(int id) {
        return ((TextView) fill.findViewById(id)).getText().toString();
    }

    /** Types the value into the latest single-field dialog and saves it. */
    private void enterValue(String value) {
        AlertDialog dialog = latestDialog();
        // The dialog's field has no known id, so the first EditText in its view tree is used.
        editText(dialog.getWindow().getDecorView()).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A depth-first search that returns the first EditText found, or null if the tree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int idFill() {
        // Looks up the fill id for this machine and today's date through the same controller the
        // screen writes to.
        return fillMaster.getIdFill(codAparat, today);
    }

    @Test
    public void checkInCreatesOneFillAndReopeningReusesIt() {
        int idFill = idFill();
        // Opening the screen already created the fill, before any input.
        assertTrue(idFill > 0);
        // The title starts with the machine code followed by " - ", for example "102 - ".
        assertTrue(fill.getTitle().toString().startsWith(codAparat + " - "));
        assertEquals(1, fillMaster.nefinalizate(today));

        // Opening the same row a second time must find the existing fill. The id stays the same,
        // there is still one unfinished fill, and it is still the newest id.
        openFromMainScreen();
        assertEquals(idFill, idFill());
        assertEquals(1, fillMaster.nefinalizate(today));
        assertEquals(idFill, fillMaster.getLastId());
    }

    @Test
    public void countersAreSavedThenUpdatedAndShownInTheirTab() {
        menu(R.id.actionContoare);
        AlertDialog dialog = latestDialog();
        int[] fields = {R.id.editContorGeneral, R.id.editContorBaniTotal, R.id.editContorBaniPartial,
                R.id.editContorRest, R.id.editContorTeste};
        // Decimal values are kept as typed, so "3000.5" is shown back as "3000.5".
        String[] values = {"1500", "3000.5", "400", "60.5", "20"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1500", shown(R.id.textTabContorGeneralValue));
        assertEquals("3000.5", shown(R.id.textTabContorBaniTotalValue));
        assertEquals("20", shown(R.id.textTabContorTesteValue));

        menu(R.id.actionContoare);
        dialog = latestDialog();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        ((EditText) dialog.findViewById(R.id.editContorGeneral)).setText("1600");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1600", shown(R.id.textTabContorGeneralValue));
    }

    @Test
    public void anEmptyOrNonNumericFieldSavesNothing() {
        menu(R.id.actionContoare);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editContorGeneral)).setText("12a");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Valoare numerică invalidă!", ShadowToast.getTextOfLatestToast());
        assertFalse(fillMaster.existFillContoare(idFill()));

        menu(R.id.actionSelectii);
        shadowOf(latestDialog().getListView()).performItemClick(0);
        idle();
        // An empty value for the first selection is rejected with the same toast.
        enterValue("");
        assertEquals("Valoare numerică invalidă!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSelectionCounterIsSavedAndShownInTheSelectionsTab() {
        menu(R.id.actionSelectii);
        shadowOf(latestDialog().getListView()).performItemClick(0);
        idle();
        enterValue("777");
        // Tab 3 is the selections tab. In the sample data the first selection has code "11".
        showTab(3);
        assertEquals("11", shown(R.id.textTabCodS1));
        assertEquals("777", shown(R.id.textTabContorS1));
    }

    @Test
    public void ingredientsAreSavedOneByOneOrAllFull() {
        menu(R.id.actionIngrediente);
        // The list is sorted by name: Cafea boabe first.
        shadowOf(latestDialog().getListView()).performItemClick(0);
        idle();
        enterValue("1.25");
        showTab(2);
        // Tab 2 counts the ingredients entered so far; after the single entry it reads 1.
        assertTrue(shown(R.id.textIngredinteActualizate).startsWith("Ingredinete Fill actualizate: 1 din"));
        ListView list = (ListView) fill.findViewById(R.id.listIngredienteFill);
        assertEquals(1, list.getAdapter().getCount());

        menu(R.id.actionIngredientePlin);
        showTab(2);
        // Every ingredient of the machine's type is filled to its capacity: the snack type takes
        // cups only, beside the coffee entered above; the coffee type takes all four.
        list = (ListView) fill.findViewById(R.id.listIngredienteFill);
        // The expected row count depends on the machine type: codes 102 and 105 give 2 rows, and
        // any other code gives 4.
        int capacitati = codAparat == 102 || codAparat == 105 ? 2 : 4;
        assertEquals(capacitati, list.getAdapter().getCount());
        assertTrue(shown(R.id.textIngredinteActualizate).contains(": " + capacitati + " din"));
    }

    @Test
    public void maintenanceIsTickedAndUnticked() {
        menu(R.id.actionMentenante);
        // Ticks rows 0 and 2, which gives two maintenance entries on tab 1.
        chooseAndConfirm(0, 2);
        showTab(1);
        ListView list = (ListView) fill.findViewById(R.id.listMentenanteFill);
        assertEquals(2, list.getAdapter().getCount());

        menu(R.id.actionMentenante);
        // Reopening the dialog and clicking row 0 again unticks it, leaving one entry.
        chooseAndConfirm(0);
        list = (ListView) fill.findViewById(R.id.listMentenanteFill);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void checkOutFinalizesTheFillAndTheUploadSendsIt() throws Exception {
        menu(R.id.actionMentenante);
        // Row 1 is ticked. Its code, M2, is the one the upload must carry.
        chooseAndConfirm(1);
        menu(R.id.actionSelectii);
        shadowOf(latestDialog().getListView()).performItemClick(1);
        idle();
        // Selection row 1 receives 321. The upload reports it under code "12".
        enterValue("321");
        menu(R.id.actionIngredientePlin);
        menu(R.id.actionContoare);
        AlertDialog contoare = latestDialog();
        for (int id : new int[]{R.id.editContorGeneral, R.id.editContorBaniTotal, R.id.editContorBaniPartial,
                R.id.editContorRest, R.id.editContorTeste}) {
            ((EditText) contoare.findViewById(id)).setText("5");
        }
        // The save is not followed by an idle here; the menu call below runs the looper.
        contoare.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The audit tab's buttons are hidden; its rows come from the audit controller. Changing one
        // audit's photo leaves the other audit as it was.
        FillAuditController audit = new FillAuditController();
        audit.addFillAudit(idFill(), "Audit1", "poza1.jpg");
        audit.addFillAudit(idFill(), "Audit2", "poza2.jpg");
        // Updating by fill id and audit name replaces only Audit1's photo. The upload must still
        // send poza2.jpg for Audit2, in insertion order.
        audit.updateFillAudit(idFill(), "Audit1", "poza1b.jpg");
        menu(R.id.actionCheckOut);
        // The check-out dialog takes the remarks, which the upload sends as observatii.
        enterValue("Totul în regulă");

        Intent back = shadowOf(fill).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(fill.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals("1", ((TextView) main.findViewById(R.id.tvAparateFinalizate)).getText().toString());
        // Check-out starts the main screen and finishes. A main screen rebuilt from that intent
        // counts 1 finished and 0 unfinished.
        assertEquals("0", ((TextView) main.findViewById(R.id.tvAparateNefinalizate)).getText().toString());

        // A server that does not answer is reported as such.
        startServer().stop();
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.findViewById(R.id.buttonUpload).performClick();
        idle();
        // The upload asks for confirmation first; pressing the positive button sends it.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Volley delivers its responses on the main looper, so waitFor keeps running that looper
        // until the toast appears.
        waitFor(() -> "Eroare încărcare Fill pe Server".equals(ShadowToast.getTextOfLatestToast()));

        final CompanyServer server = startServer();
        try {
            sync.findViewById(R.id.buttonUpload).performClick();
            idle();
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> "Fill finalizat. Verifică în CMM!".equals(ShadowToast.getTextOfLatestToast()));
            // The server received exactly one fill. Its JSON fields are checked against what was
            // entered above.
            assertEquals(1, server.fills().length());
            org.json.JSONObject sent = server.fills().getJSONObject(0);
            assertEquals(codAparat, sent.getInt("cod_aparat"));
            assertEquals("Totul în regulă", sent.getString("observatii"));
            assertEquals("M2", sent.getJSONArray("mentenante").getJSONObject(0).getString("cod_mentenanta"));
            assertEquals(321, sent.getJSONArray("selectii").getJSONObject(0).getInt("contor_selectie"));
            assertEquals("12", sent.getJSONArray("selectii").getJSONObject(0).getString("cod_selectie"));
            assertEquals(5, sent.getJSONArray("contoare").getJSONObject(0).getInt("contor_general"));
            assertTrue(sent.getJSONArray("ingrediente").length() > 0);
            assertEquals("poza1b.jpg", sent.getJSONArray("audit").getJSONObject(0).getString("poza"));
            assertEquals("poza2.jpg", sent.getJSONArray("audit").getJSONObject(1).getString("poza"));
        } finally {
            // The server is stopped even when an assertion fails, so its port is released.
            server.stop();
        }
    }
}
