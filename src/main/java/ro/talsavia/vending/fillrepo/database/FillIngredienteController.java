/*
 * Reads and writes the fill_ingrediente table, which stores one quantity per ingredient code for
 * each fill row in fill_master. Every method calls DatabaseManager.openDatabase once and
 * closeDatabase once before it returns. Writes run inside a transaction, and an SQLException
 * raised there is rethrown as an Error. ingredienteFullFill drives the other methods: it gets the
 * machine code for a fill and reads the full capacities of that machine's type. For each
 * ingredient it then calls existFillIngredient to choose between updateFillIngredient and
 * addFillIngredient. addFillIngredient sets _id itself as MAX(_id) plus one rather than leaving it
 * to AUTOINCREMENT.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class FillIngredienteController {

    private FillIngredienteModel fillIngrediente;
    private String fillIngredienteJSONAsString;

    public FillIngredienteController() {
        this.fillIngrediente = new FillIngredienteModel();
    }

    /**
     * Returns the DDL that creates the table. IF NOT EXISTS lets it run again without failing when
     * the table is already there. Column order here fixes the positional VALUES (?,?,?,?) in
     * addFillIngredient: _id, id_fill, cod_ingredient, cantitate. The foreign keys tie id_fill to
     * fill_master._id and cod_ingredient to ingrediente.cod, both with cascading update and
     * delete.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS `fill_ingrediente`("
                + "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "`id_fill` INTEGER NOT NULL, "
                + "`cod_ingredient`TEXT NOT NULL, "
                + "`cantitate` REAL, "
                + "FOREIGN KEY (`id_fill`) REFERENCES `fill_master`(`_id`) "
                + "ON UPDATE CASCADE ON DELETE CASCADE,"
                + "FOREIGN KEY (`cod_ingredient`) REFERENCES `ingrediente`(`cod`) "
                + "ON UPDATE CASCADE ON DELETE CASCADE);";
    }

    /**
     * Removes every row of the table for all fills, because the call passes no where clause.
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(FillIngredienteModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Writes the model's ID into _id explicitly, together with the other three fields, and returns
     * the new rowid cast to int. SQLiteDatabase.insert reports a failed insert by returning -1
     * instead of throwing, so -1 is a possible result.
     */
    public int insert(FillIngredienteModel ingrediente) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(FillIngredienteModel.COL_ID, ingrediente.getID());
        values.put(FillIngredienteModel.COL_ID_FILL, ingrediente.getId_fill());
        values.put(FillIngredienteModel.COL_COD_INGREDIENT, ingrediente.getCod_ingredient());
        values.put(FillIngredienteModel.COL_CANTITATE, ingrediente.getCantitate());

        int detaliiID = 0;
        db.beginTransaction();
        try {
            detaliiID = (int) db.insert(FillIngredienteModel.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Error is not a subclass of Exception, so callers that catch Exception do not stop
            // it.
            throw new Error("Nu am putut insera ingredientul!");
        } finally {
            // Ending the transaction without setTransactionSuccessful rolls the write back. That
            // is the case when the catch above has thrown.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return detaliiID;
    }

    /**
     * <b>Șterge din db datele asociate pentru fill </b>
     *
     * @param idFill valoare id_fill in curs de verificare fill
     */
    public void deleteByIdFill(int idFill) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM " + FillIngredienteModel.TABLE
                + " WHERE " + FillIngredienteModel.COL_ID_FILL + "=" + idFill + ";";
        db.beginTransaction();

        try {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge cantitate ingredient introduse pentru fill curent !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Reports whether at least one row matches both the fill and the ingredient code. LIMIT 1
     * stops at the first match. The code is bound as a parameter, and String.valueOf turns a null
     * code into the text "null", which is then looked up literally.
     */
    public boolean existFillIngredient(int idFill,String  codIngredient) {
        Boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " + FillIngredienteModel.COL_ID
                + " FROM " + FillIngredienteModel.TABLE
                + " WHERE " + FillIngredienteModel.COL_ID_FILL + "=" +idFill +"  AND "
                + FillIngredienteModel.COL_COD_INGREDIENT +"=?" + " LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codIngredient)});

        if (c.moveToFirst()) {
            exist = true;
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return exist;
    }
    /**
     * Returns the stored quantity for the fill and ingredient pair, or 0 when no row matches. A
     * missing row and a stored 0 therefore look the same, and existFillIngredient is the way to
     * tell them apart.
     */
    public Double getCantitateIngredient(int idFill,String  codIngredient) {
        double cant = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT "+ FillIngredienteModel.COL_CANTITATE
                + " FROM " + FillIngredienteModel.TABLE
                + " WHERE " + FillIngredienteModel.COL_ID_FILL + "=" +idFill +"  AND "
                + FillIngredienteModel.COL_COD_INGREDIENT +"=?" + " LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codIngredient)});
        if (c!= null && c.moveToFirst()) {
            cant = c.getDouble(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return cant;
    }

    /**
     * COUNT always yields exactly one row, so a fill with no ingredient rows returns 0 rather than
     * an empty cursor.
     */
    public int getNrIngredienteFill(int idFill) {
        int nr = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT COUNT(" + FillIngredienteModel.COL_ID + ")  "
                + " FROM " + FillIngredienteModel.TABLE
                + " WHERE " + FillIngredienteModel.COL_ID_FILL + "=" +idFill +"; ";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c!= null && c.moveToFirst()) {
            nr = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return nr;
    }

    /**
     * Inserts a new row whose _id is the current maximum plus one. On an empty table MAX returns
     * NULL and getInt reads it as 0, so the first row gets _id 1; if the maximum is 7, the new row
     * gets 8. The MAX read runs before the transaction starts.
     */
    public void addFillIngredient(int idFill,String codIngredient, double cantitate) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        //get last id
        int lastId=0;
        String sqlLastId = "SELECT MAX(" + FillIngredienteModel.COL_ID + ") "
                + "FROM " + FillIngredienteModel.TABLE + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0);
        }
        c.close();
        String sqlInsert = "INSERT INTO " + FillIngredienteModel.TABLE + " VALUES (?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsert);

        db.beginTransaction();
        try {
            statement.clearBindings();
            // Every value is bound as text. SQLite column affinity stores "8" as an integer and,
            // for a quantity of 2.5, String.valueOf gives "2.5", which is stored as REAL.
            statement.bindString(1, String.valueOf(lastId + 1)); //_id fill ingrediente
            statement.bindString(2, String.valueOf(idFill));    //_id fill
            statement.bindString(3, codIngredient);     //cod_ingredient
            statement.bindString(4, String.valueOf(cantitate));     //cantitate

            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut adăuga cantități ingrediente în tabela fill ingrediente !");
        } finally {
            db.endTransaction();
            // The compiled statement is closed after the transaction has ended and before the
            // database close.
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Sets the fill's quantity for every ingredient of the machine's type to that ingredient's
     * capacity. It updates rows that already exist and adds the missing ones, so a second run
     * leaves the same rows. Ingredient rows already on the fill whose code is not in the capacity
     * list are left unchanged.
     */
    public void ingredienteFullFill(int idFill){
        //1 - Cod aparat pentru fill curent - din clasa FillMasterController
        FillMasterController fillMasterController = new FillMasterController();
        int codAparat = fillMasterController.getCodAparat(idFill);
        //2 - lista cu cod ingredint si cantitate plin pentru codAparat (fill_master)
        String sqlSelectIngredinte = "SELECT DISTINCT  i.cod, p.capacitate"
                + " FROM  aparate a "
                + " INNER JOIN aparate_tip t ON a.tip_aparat=t.cod"
                + " INNER JOIN aparate_plin p ON t.cod=p.tip_aparat"
                + " INNER JOIN ingrediente i ON p.cod_ingredient=i.cod"
                + " WHERE a.cod=" + codAparat
                + " ORDER BY i.cod ASC;";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery(sqlSelectIngredinte,null);
        // An empty result, for example for an unknown machine code, skips the loop and writes
        // nothing.
        if(c!=null && c.moveToFirst()){
            do {
                String codIngredient = c.getString(0);
                double cantitateIngredient = c.getDouble(1);
                // Each branch opens and closes the database through DatabaseManager on its own
                // while this method's cursor is still open. The outer open and close pair wraps
                // the whole loop.
                if (existFillIngredient(idFill,codIngredient)){ //UPDATE
                        updateFillIngredient(idFill,codIngredient,cantitateIngredient);
                }else{ //INSERT
                    addFillIngredient(idFill,codIngredient,cantitateIngredient);
                }
            }while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Sets the quantity on the row or rows matching both the fill and the ingredient code. When
     * none match, nothing is changed and no row is inserted.
     */
    public void updateFillIngredient(int idFill,String codIngredient, double cantitate){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlUpdate = "UPDATE "+ FillIngredienteModel.TABLE+" SET  "
                + FillIngredienteModel.COL_CANTITATE+"=?  WHERE "
                + FillIngredienteModel.COL_ID_FILL+"=? AND "
                + FillIngredienteModel.COL_COD_INGREDIENT+"=? ;";
        SQLiteStatement statement = db.compileStatement(sqlUpdate);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, String.valueOf(cantitate));
            statement.bindString(2, String.valueOf(idFill));
            statement.bindString(3, codIngredient);

            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza cantități ingredient fill curent !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Deletes only the row or rows for the given ingredient code within the fill. The code is
     * bound as a parameter and idFill is concatenated.
     */
    public void deleteFillIngredient(int idFill, String codIngredient) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM " + FillIngredienteModel.TABLE
                + " WHERE " + FillIngredienteModel.COL_ID_FILL + "=" + idFill
                + " AND " + FillIngredienteModel.COL_COD_INGREDIENT + "=?;";
        db.beginTransaction();

        try {
            db.execSQL(sqlDelete, new Object[]{codIngredient});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge ingredientul !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the highest _id in the table, or 0 when it is empty. It runs the same MAX query that
     * addFillIngredient repeats inline.
     */
    public int getLastId(){
        int lastId=0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        //get last id
        String sqlLastId = "SELECT MAX(" + FillIngredienteModel.COL_ID + ") "
                + "FROM " + FillIngredienteModel.TABLE + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return lastId;
    }
}
