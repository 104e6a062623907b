/*
 * Loads the ingredient rows recorded for one fill and wraps each row in a read-only model.
 * getFillIngrediente opens the database through DatabaseManager and joins fill_ingrediente to
 * ingrediente, filtered by the fill id. It copies each cursor row into a new instance, then closes
 * the cursor and calls closeDatabase before returning the list.
 */
package ro.talsavia.vending.fillrepo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class RaportFillIngredienteModel {

    private String id;
    private String id_fill;
    private String cod_ingredient;
    private String ingredient;
    private String um;
    private String cantitate;

    /**
     * Private, so instances come only from getFillIngrediente; every field is set once here and no
     * setters exist.
     */
    private RaportFillIngredienteModel(String id, String id_fill, String cod_ingredient, String ingredient, String um, String cantitate) {
        this.id = id;
        this.id_fill = id_fill;
        this.cod_ingredient = cod_ingredient;
        this.ingredient = ingredient;
        this.um = um;
        this.cantitate = cantitate;
    }

    public String getId() {
        return id;
    }

    public String getId_fill() {
        return id_fill;
    }

    public String getCod_ingredient() {
        return cod_ingredient;
    }

    public String getIngredient() {
        return ingredient;
    }

    public String getUm() {
        return um;
    }

    public String getCantitate() {
        return cantitate;
    }

    /**
     * Returns an empty list, not null, when the fill has no ingredient rows; the rows are sorted
     * by ingredient code ascending.
     */
    public static ArrayList<RaportFillIngredienteModel> getFillIngrediente(int idFill) {

        ArrayList<RaportFillIngredienteModel> ingredienteFill = new ArrayList<>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The inner join drops any fill_ingrediente row whose cod_ingredient has no match in
        // ingrediente; the ingredient name and UM come from ingrediente, not from the fill row.
        String selectSQL = "SELECT "
                + " d._id, "
                + " d.id_fill, "
                + " d.cod_ingredient, "
                + " i.nume AS ingredient, "
                + " i.UM AS UM, "
                + " d.cantitate "
                + " FROM fill_ingrediente d "
                + "      INNER JOIN ingrediente i ON d.cod_ingredient=i.cod"
                + " WHERE d.id_fill=" + idFill + " ORDER BY i.cod ASC;";

        Cursor c = db.rawQuery(selectSQL, null);

        if (c.moveToFirst()) {
            do {

                // Column indexes 0 to 5 follow the SELECT order, so any change to the select list
                // must be mirrored here; the map only relays the values to the constructor.
                HashMap<String, String> ingredient = new HashMap<>();

                ingredient.put("id", c.getString(0));
                ingredient.put("id_fill", c.getString(1));
                ingredient.put("cod_ingredient", c.getString(2));
                ingredient.put("ingredient", c.getString(3));
                ingredient.put("UM", c.getString(4));
                ingredient.put("cantitate", c.getString(5));
                ingredienteFill.add(new RaportFillIngredienteModel(
                        ingredient.get("id"),
                        ingredient.get("id_fill"),
                        ingredient.get("cod_ingredient"),
                        ingredient.get("ingredient"),
                        ingredient.get("UM"),
                        ingredient.get("cantitate")));
            } while (c.moveToNext());
        }

        // The cursor is closed first, then closeDatabase is called to pair with the openDatabase
        // call above.
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return ingredienteFill;
    }
}
