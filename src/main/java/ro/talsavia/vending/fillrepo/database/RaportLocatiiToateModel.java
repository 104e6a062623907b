/*
 * Uses the same query and row mapping as RaportLocatiiModel, but across every localitate, with no
 * filter argument.
 */
package ro.talsavia.vending.fillrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ro.talsavia.vending.fillrepo.MainApplication;

public class RaportLocatiiToateModel {

    private String locatia;
    private String cod;

    /**
     * Private; instances exist only as rows produced by getLocatii.
     */
    private RaportLocatiiToateModel(String locatia, String cod) {
        this.locatia = locatia;
        this.cod = cod;
    }

    public String getLocatia() {
        return locatia;
    }

    public String getCod() {
        return cod;
    }

    /**
     * Returns one entry per machine joined to its location, sorted by location name; when the join
     * is empty, it shows a short toast and returns an empty list.
     */
    public static ArrayList<RaportLocatiiToateModel> getLocatii() {
        ArrayList<RaportLocatiiToateModel> locatii = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = " SELECT "
                + " l.nume AS locatia, "
                + " a.cod AS cod"
                + " FROM locatii l"
                + " INNER JOIN aparate a ON  l._id=a.id_locatie"
                + " ORDER BY l.nume ASC;";


        // No selection arguments are passed because the SQL has no placeholders.
        Cursor c = db.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                HashMap<String, String> lc = new HashMap<>();
                lc.put("locatia", c.getString(0));
                // getInt followed by String.valueOf yields the code as a decimal integer string,
                // so a stored 17 becomes "17".
                lc.put("cod", String.valueOf(c.getInt(1)));

                locatii.add(new RaportLocatiiToateModel(
                        lc.get("locatia"),
                        lc.get("cod")));
            } while (c.moveToNext());
        } else
            Toast.makeText(MainApplication.getContext(), "Nu sunt locații", Toast.LENGTH_SHORT).show();

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return locatii;
    }
}
