/*
 * Reads the maintenance entries logged against one fill, pairing each code from fill_mentenante
 * with its name from mentenante. getFillMentenante runs the same sequence as the other report
 * models here: open the database, run the query, copy the rows, close the cursor, then call
 * closeDatabase.
 */
package ro.talsavia.vending.fillrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportFillMentenanteModel {

    private String id;
    private String id_fill;
    private String cod;
    private String nume;

    /**
     * Only getFillMentenante builds instances; the values are fixed after construction.
     */
    private RaportFillMentenanteModel(String id, String id_fill, String cod, String nume) {
        this.id = id;
        this.id_fill = id_fill;
        this.cod = cod;
        this.nume = nume;
    }

    public String getId() {
        return id;
    }

    public String getId_fill() {
        return id_fill;
    }

    public String getCod() {
        return cod;
    }

    public String getNume() {
        return nume;
    }

    /**
     * Returns an empty list when no entries exist for idFill; the rows come back sorted by
     * maintenance code ascending.
     */
    public static ArrayList<RaportFillMentenanteModel> getFillMentenante(int idFill) {

        ArrayList<RaportFillMentenanteModel> mentenanteFill = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Because of the inner join, a fill_mentenante row whose cod_mentenanta is missing from
        // mentenante is left out; cod_mentenanta is aliased to cod.
        String selectSQL = "SELECT f._id, f.id_fill, f.cod_mentenanta AS cod, m.nume "
                + "FROM fill_mentenante f "
                + "      INNER JOIN mentenante m ON f.cod_mentenanta=m.cod"
                + " WHERE f.id_fill=" + idFill + " ORDER BY m.cod ASC;";

        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {

                // Indexes 0 to 3 match the SELECT order: id, id_fill, cod, nume.
                HashMap<String, String> menetenanta = new HashMap<>();

                menetenanta.put("id", c.getString(0));
                menetenanta.put("id_fill", c.getString(1));
                menetenanta.put("cod", c.getString(2));
                menetenanta.put("nume", c.getString(3));

                mentenanteFill.add(new RaportFillMentenanteModel(
                        menetenanta.get("id"),
                        menetenanta.get("id_fill"),
                        menetenanta.get("cod"),
                        menetenanta.get("nume")));
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return mentenanteFill;
    }
}
