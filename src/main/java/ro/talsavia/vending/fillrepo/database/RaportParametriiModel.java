/*
 * Reads every distinct row of the parametrii table into models holding code, value and
 * description.
 */
package ro.talsavia.vending.fillrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportParametriiModel {

    private String cod;
    private String valoare;
    private String descriere;

    /**
     * Public, unlike the constructors of the sibling report models, so callers can build a
     * parameter entry directly.
     */
    public RaportParametriiModel(String cod, String valoare, String descriere) {
        this.cod = cod;
        this.valoare = valoare;
        this.descriere = descriere;
    }

    public String getCod() {
        return cod;
    }

    public String getValoare() {
        return valoare;
    }

    public String getDescriere() {
        return descriere;
    }

    /**
     * Returns an empty list for an empty table; the query has no ORDER BY, so row order is
     * whatever SQLite returns.
     */
    public static ArrayList<RaportParametriiModel> getParametrii() {

        ArrayList<RaportParametriiModel> parametrii = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // DISTINCT applies to the whole triple, so two rows with the same cod but a different
        // valoare or descriere both come back.
        String selectSQL = "SELECT DISTINCT cod, valoare, descriere FROM parametrii;";

        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {

                HashMap<String, String> parametru = new HashMap<>();

                parametru.put("cod", c.getString(0));
                parametru.put("valoare", c.getString(1));
                parametru.put("descriere", c.getString(2));
                parametrii.add(new RaportParametriiModel(
                        parametru.get("cod"),
                        parametru.get("valoare"),
                        parametru.get("descriere")));

            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return parametrii;
    }

}
