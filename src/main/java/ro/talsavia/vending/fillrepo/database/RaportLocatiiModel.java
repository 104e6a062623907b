/*
 * Lists the machines placed at locations in one given localitate, one entry per machine, holding
 * the location name and the machine code. getLocatii binds the localitate as a query argument and
 * converts each row into a model. When nothing matches, it shows a short toast through the
 * application context.
 */
package ro.talsavia.vending.fillrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ro.talsavia.vending.fillrepo.MainApplication;

public class RaportLocatiiModel {

    private String locatia;
    private String cod;

    private RaportLocatiiModel(String locatia, String cod) {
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
     * A location with several machines yields several entries, and one with no machine yields
     * none, because the join on id_locatie is an inner join; entries are ordered by location name.
     */
    public static ArrayList<RaportLocatiiModel> getLocatii(String localitate) {
        ArrayList<RaportLocatiiModel> locatii = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = " SELECT "
                + " l.nume AS locatia, "
                + " a.cod AS cod"
                + " FROM locatii l"
                + " INNER JOIN aparate a ON  l._id=a.id_locatie"
                + " WHERE l.localitate=?"
                + " ORDER BY l.nume ASC;";


        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(localitate)});

        if (c.moveToFirst()) {
            do {
                HashMap<String, String> lc = new HashMap<>();
                lc.put("locatia", c.getString(0));
                // The code is read as an integer and turned back into a decimal string.
                lc.put("cod", String.valueOf(c.getInt(1)));

                locatii.add(new RaportLocatiiModel(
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
