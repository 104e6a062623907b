/*
 * Builds the ordered route for one day by joining each rute row for the given id_zi to its
 * location and to the machines at that location. getRuta copies the id, localitate, location name
 * and machine code from each row into a model. It follows the usual sequence of open, query, close
 * cursor, then closeDatabase.
 */
package ro.talsavia.vending.fillrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportRutaAziModel {

    private String id;
    private String localitate;
    private String locatie;
    private String cod;

    private RaportRutaAziModel(String id, String localitate, String locatie, String cod) {
        this.id = id;
        this.localitate = localitate;
        this.locatie = locatie;
        this.cod = cod;
    }

    public String getId() {
        return id;
    }

    public String getLocalitate() {
        return localitate;
    }

    public String getLocatie() {
        return locatie;
    }

    public String getCod() {
        return cod;
    }

    /**
     * zi is matched against rute.id_zi and the result is sorted by nr_ordine, so list order is the
     * visiting order; the list is empty when the day has no route rows.
     */
    public static ArrayList<RaportRutaAziModel> getRuta(int zi) {

        ArrayList<RaportRutaAziModel> rutaAzi = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // A location holding two machines produces two entries with the same route id, one per
        // machine code.
        String selectSQL = "SELECT "
                + " r._id AS id, "
                + "l.localitate AS localitate, "
                + "l.nume AS locatia, "
                + "a.cod AS cod, "
                + "a.serie AS serie "
                + "FROM rute r "
                + " INNER JOIN locatii l ON r.id_locatie=l._id "
                + " INNER JOIN aparate a ON a.id_locatie=r.id_locatie"
                + " WHERE r.id_zi=" + zi + " ORDER BY r.nr_ordine ASC;";

        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {

                HashMap<String, String> loc = new HashMap<>();

                loc.put("id", c.getString(0));
                loc.put("localitate", c.getString(1));
                loc.put("locatia", c.getString(2));
                // The code at index 3 is read as an int and converted back to a decimal string.
                loc.put("cod", String.valueOf(c.getInt(3)));

                rutaAzi.add(new RaportRutaAziModel(
                        loc.get("id"),
                        loc.get("localitate"),
                        loc.get("locatia"),
                        loc.get("cod")));
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return rutaAzi;
    }

}
