/*
 * Boots the app under Robolectric beside a local CompanyServer for its sync calls, then prints the
 * main screen's day line, the route counters and one line per route row, and saves the window as a
 * PNG. The server starts first, so anything the activity asks for on creation can reach it. A
 * failure to bind port 8080 is only reported, and the screen is still shown.
 */
package ro.talsavia.vending.fillrepo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ro.talsavia.vending.fillrepo.activities.MainActivity;
import stubs.server.CompanyServer;

/**
 * Starts the app with Robolectric as its host (no test of the suite): the server replacement on
 * 127.0.0.1:8080, then MainApplication and MainActivity. Prints what the main screen shows and
 * writes target/main-screen.png where native graphics runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CompanyServer server = new CompanyServer(new File("stubs/server/data"));
        try {
            System.out.println("Server FillRepo (înlocuitor) pe http://127.0.0.1:" + server.start(8080) + "/");
        } catch (java.io.IOException e) {
            System.out.println("Serverul nu a pornit pe 8080: " + e.getMessage());
            // A null server means there is nothing to stop at the end.
            server = null;
        }

        // visible() attaches the window, so the decor view gets laid out and has the width and
        // height used for the bitmap below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        System.out.println(text(main, R.id.textZiua));
        System.out.println(text(main, R.id.tvNrApararateInRuta) + "finalizate " + text(main, R.id.tvAparateFinalizate)
                + ", nefinalizate " + text(main, R.id.tvAparateNefinalizate)
                + ", nevizitate " + text(main, R.id.tvAparateNivizitate));
        ListView ruta = (ListView) main.findViewById(R.id.listRuta);
        // Each row is built straight from the adapter with no view to recycle, so every item
        // prints, not only the rows the ListView has laid out on screen.
        for (int i = 0; i < ruta.getAdapter().getCount(); i++) {
            View row = ruta.getAdapter().getView(i, null, ruta);
            System.out.println("  " + text(row, R.id.tvIdRuta) + " | " + text(row, R.id.tvLocalitate) + " | "
                    + text(row, R.id.tvLocatia) + " | " + text(row, R.id.tvCodAparat));
        }
        // An empty adapter prints this hint instead of rows.
        if (ruta.getAdapter().getCount() == 0) {
            System.out.println("  (ruta goală: datele se încarcă din Sincronizare)");
        }

        try {
            View root = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Imaginea ecranului: target/main-screen.png");
        } catch (Throwable e) {
            System.out.println("Fără imagine (grafica nativă nu rulează aici): " + e);
        }
        if (server != null) {
            server.stop();
        }
    }

    private static String text(Object view, int id) {
        // The activity is searched from its window's decor view and a row is searched directly; an
        // id that is missing or not a TextView throws.
        View root = view instanceof MainActivity ? ((MainActivity) view).getWindow().getDecorView() : (View) view;
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
