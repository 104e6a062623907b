/*
 * Reads and writes fill_mentenante, which links a fill to maintenance codes. Every method pairs
 * one DatabaseManager.openDatabase with one closeDatabase, and writes run inside a transaction
 * that rethrows SQLException as an Error. addFillMentenante sets _id to MAX(_id) plus one. Unlike
 * the ingredient table, existFillMentenante checks only whether the fill has any row.
 * updateFillMentenante matches on the fill alone, so it rewrites the code on all of that fill's
 * rows.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class FillMentenanteController {
    private FillMentenanteModel fillMentenante;
    private String fillMentenanteAsString;

    public FillMentenanteController() {
        this.fillMentenante = new FillMentenanteModel();
    }

    /**
     * Only the cod_mentenanta foreign key carries ON UPDATE and ON DELETE CASCADE; the id_fill
     * reference to fill_master declares no action. Column order here fixes the positional VALUES
     * (?,?,?) in addFillMentenante.
     */
    public static String createTable() {
        return  "CREATE TABLE IF NOT EXISTS `fill_mentenante`("
                +"`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"`id_fill` INTEGER NOT NULL, "
                +"`cod_mentenanta` TEXT NOT NULL, "
                +"FOREIGN KEY (`id_fill`) REFERENCES `fill_master`(`_id`), "
                +"FOREIGN KEY (`cod_mentenanta`) REFERENCES `mentenante`(`cod`) "
                +"ON UPDATE CASCADE ON DELETE CASCADE);";
    }

    /**
     * Removes every row for all fills, because no where clause is passed.
     */
    public void delete(){
        SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
        db.delete(FillMentenanteModel.TABLE,null,null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Writes the model's ID into _id explicitly and returns the new rowid cast to int.
     * SQLiteDatabase.insert returns -1 when the insert fails instead of throwing.
     */
    public int insert(FillMentenanteModel mentenante) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(FillMentenanteModel.COL_ID, mentenante.getID());
        values.put(FillMentenanteModel.COL_ID_FILL, mentenante.getId_fill());
        values.put(FillMentenanteModel.COL_COD_MENTENANTA, mentenante.getCod_mentenata());

        int mentenanteID = 0;
        db.beginTransaction();
        try {
            mentenanteID = (int) db.insert(FillMentenanteModel.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera fill mentenanțe !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return mentenanteID;
    }

    /**
     * <b>Șterge din db datele asociate pentru fill </b>
     *
     * @param idFill valoare id_fill in curs de verificare fill
     */
    public void deleteByIdFill(int idFill) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM " + FillMentenanteModel.TABLE
                + " WHERE " + FillMentenanteModel.COL_ID_FILL + "=" + idFill + ";";
        db.beginTransaction();

        try {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge mentenanțele pentru fill curent !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Deletes only the row for one code within the fill. The code is bound as a parameter, and
     * String.valueOf turns a null code into the literal text "null".
     */
    public void deleteFillMentenanta(int idFill, String codMentenanta) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM " + FillMentenanteModel.TABLE
                + " WHERE " + FillMentenanteModel.COL_ID_FILL + "=" + idFill
                + " AND " + FillMentenanteModel.COL_COD_MENTENANTA + "=?;";
        db.beginTransaction();

        try {
            db.execSQL(sqlDelete, new Object[]{String.valueOf(codMentenanta)});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge mentenanța fill pentru codul de mentenanță curent !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Returns true when the fill has at least one maintenance row, whatever its code.
     */
    public boolean existFillMentenante(int idFill){
        Boolean exist= false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL="SELECT DISTINCT "+FillMentenanteModel.COL_ID
                +" FROM "+FillMentenanteModel.TABLE
                +" WHERE "+FillMentenanteModel.COL_ID_FILL+"="+idFill+"  LIMIT 1";
        Cursor c= db.rawQuery(selectSQL,null);

        if (c.moveToFirst()) {
            exist =true;
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return exist;
    }

    /**
     * Inserts a row with _id set to the current maximum plus one, or 1 on an empty table, where
     * MAX returns NULL and getInt reads 0. The values are bound as text, and column affinity
     * stores the numeric ones as integers.
     */
    public void addFillMentenante(int idFill, String codMentenata){
        SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
        //get last id
        int lastId=0;
        String sqlLastId = "SELECT MAX(" + FillMentenanteModel.COL_ID + ") "
                + "FROM " + FillMentenanteModel.TABLE + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0);
        }
        c.close();
        String sqlInsert="INSERT INTO " + FillMentenanteModel.TABLE + " VALUES (?,?,?);";
        SQLiteStatement statement=db.compileStatement(sqlInsert);

        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, String.valueOf(lastId+1)); //_id fill mentenante
            statement.bindString(2,String.valueOf(idFill));    //_id fill
            statement.bindString(3,codMentenata);     //cod_mentenanta

            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut adăuga mentenanțele pentru fill curent!");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The WHERE clause matches on the fill only, so every row of that fill gets the new code. A
     * fill holding codes A and B ends with two rows coded C. A fill with no rows is left
     * unchanged, and nothing is inserted.
     */
    public void updateFillMentenante(int idFill, String codMentenanta){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlUpdate="UPDATE "+FillMentenanteModel.TABLE+" SET  "
                +FillMentenanteModel.COL_COD_MENTENANTA+"=?  WHERE "
                +FillMentenanteModel.COL_ID_FILL+"=? ;";
        SQLiteStatement statement=db.compileStatement(sqlUpdate);
        db.beginTransaction();

        try {
            statement.clearBindings();
            statement.bindString(1, codMentenanta);
            statement.bindString(2, String.valueOf(idFill));

            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza mentenanțele fill curent !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs the same delete-by-fill statement as deleteByIdFill.
     */
    public void deleteFillMentenante(int idFill){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM " + FillMentenanteModel.TABLE
                + " WHERE " + FillMentenanteModel.COL_ID_FILL + "=" + idFill + ";";
        db.beginTransaction();

        try {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge mentenanțele pentru fill curent !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

    }

}
