/*
 * Builds the list of distinct ingredients linked to the machines present in the aparate table.
 * getToateIngredientele walks from machine types, through machines and the aparate_plin rows for
 * their type, to ingredient names. It then copies each code and name into a model, sorted by name.
 */
package ro.talsavia.vending.fillrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportIngredienteAparatModel {

    private String cod_ingredient;
    private String nume_ingredient;

    /**
     * The first parameter is stored as the ingredient code.
     */
    private RaportIngredienteAparatModel(String id_ingredient, String nume_ingredient) {
        this.cod_ingredient = id_ingredient;
        this.nume_ingredient = nume_ingredient;
    }

    public String getCod_ingredient() {
        return cod_ingredient;
    }

    public String getNume_ingredient() {
        return nume_ingredient;
    }

    public static ArrayList<RaportIngredienteAparatModel> getToateIngredientele() {

        ArrayList<RaportIngredienteAparatModel> ingrediente = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // An ingredient appears only if some machine has a tip_aparat that matches both an
        // aparate_tip row and an aparate_plin row naming that ingredient. DISTINCT collapses the
        // duplicates produced when several machines share a type or an ingredient.
        String selectSQL = "SELECT DISTINCT "
                + " i.cod AS cod_ingredient, "
                + " i.nume AS nume_ingredient "
                + " FROM aparate_tip t "
                + " INNER JOIN aparate a ON t.cod=a.tip_aparat"
                + " INNER JOIN aparate_plin p ON a.tip_aparat=p.tip_aparat"
                + " INNER JOIN ingrediente i ON p.cod_ingredient=i.cod "
                + "ORDER BY i.nume ASC;";

        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {

                HashMap<String, String> ingredient = new HashMap<>();

                ingredient.put("cod_ingredient", c.getString(0));
                ingredient.put("nume_ingredient", c.getString(1));
                ingrediente.add(new RaportIngredienteAparatModel(
                        ingredient.get("cod_ingredient"),
                        ingredient.get("nume_ingredient")));

            } while (c.moveToNext());
        }

        // An empty join gives an empty list; the cursor is still closed and the database released.
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return ingrediente;
    }

}
