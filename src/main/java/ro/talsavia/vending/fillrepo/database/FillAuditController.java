/*
 * Stores and reads the rows that tie a fill to an audit code and a photo path in the fill_audit
 * table. Each method opens the shared database through DatabaseManager and closes it again before
 * returning. createTable supplies the schema, and the positional INSERT in addFillAudit depends on
 * its column order. Writes run inside a transaction that is marked successful only after the
 * statement completes, so a failing statement rolls back and is rethrown as an Error. Reads are
 * LIMIT 1 lookups keyed by fill id and, where given, by audit code.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class FillAuditController {

    private FillAuditModel fillAudit;
    private String fillAuditAsString;

    public FillAuditController(){
        fillAudit = new FillAuditModel();
    }

    /**
     * Builds the schema text; IF NOT EXISTS leaves an existing table untouched. id_fill points at
     * fill_master with no cascade clauses, while cod_audit points at audit(cod) and follows
     * updates and deletes there. SQLite applies these only when foreign key enforcement is on for
     * the connection.
     */
    public static String createTable(){
        return "CREATE TABLE IF NOT EXISTS `"+FillAuditModel.TABLE+"`(" +
                "`" + FillAuditModel.COL_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`" + FillAuditModel.COL_ID_FILL + "` INTEGER NOT NULL, " +
                "`" + FillAuditModel.COL_COD_AUDIT + "` TEXT NOT NULL, " +
                "`" + FillAuditModel.COL_POZA + "` TEXT NOT NULL, " +
                "FOREIGN KEY (`"+FillAuditModel.COL_ID_FILL+"`) REFERENCES `fill_master`(`_id`), " +
                "FOREIGN KEY (`"+FillAuditModel.COL_COD_AUDIT+"`) REFERENCES `audit`(`cod`) ON UPDATE CASCADE ON DELETE CASCADE);";
    }
    /**
     * Removes every audit row of every fill in one call, outside any transaction.
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(FillAuditModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }
    /**
     * Returns the row id reported by SQLiteDatabase.insert, which gives -1 rather than throwing
     * when the row cannot be written, so callers must check for -1. The model's ID is written as
     * _id, so a model left at ID 0 gets _id 0, and an id already in the table makes the insert
     * return -1.
     */
    public int insert(FillAuditModel audit){
        int auditID = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put(FillAuditModel.COL_ID, audit.getID());
        values.put(FillAuditModel.COL_ID_FILL, audit.getId_fill());
        values.put(FillAuditModel.COL_COD_AUDIT, audit.getCod_audit());
        values.put(FillAuditModel.COL_POZA, audit.getPoza());

        db.beginTransaction();
        try {
            auditID = (int) db.insert(FillAuditModel.TABLE, null, values);
            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            // Error is not an Exception, so ordinary catch (Exception) blocks do not stop it. The
            // finally block still ends the transaction without success and closes the database.
            throw new Error("Nu am putut insera fill audit !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return auditID;
    }
    /**
     * Deletes all audit rows of the fill; idFill goes into the SQL text as a plain number, and no
     * matching rows is not an error.
     */
    public void deleteByIdFill(int idFill) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM "+ FillAuditModel.TABLE + " WHERE " + FillAuditModel.COL_ID_FILL + "=" + idFill + ";";
        db.beginTransaction();
        try {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge auditul pentru fill curent !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * moveToFirst succeeds only if the LIMIT 1 query returned a row, so this is true when the fill
     * has at least one audit row. The boxed Boolean is unboxed on return.
     */
    public boolean existFillAudit(int idFill){
        Boolean exist = false;
        String selectSQL;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        selectSQL = "SELECT DISTINCT " + FillAuditModel.COL_ID +
                " FROM " + FillAuditModel.TABLE +
                " WHERE " + FillAuditModel.COL_ID_FILL + "=" + idFill +
                "  LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            exist = true;
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return exist;
    }
    /**
     * Same check narrowed to one audit code, which is bound as a parameter. String.valueOf turns a
     * null code into the text "null", so a null code matches only a row holding that literal text.
     */
    public boolean existFillAuditIndividual(int idFill, String codAudit){
        Boolean exist = false;
        String selectSQL;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        selectSQL = "SELECT DISTINCT " + FillAuditModel.COL_ID +
                " FROM " + FillAuditModel.TABLE +
                " WHERE " + FillAuditModel.COL_ID_FILL + "=" + idFill +
                "  AND " + FillAuditModel.COL_COD_AUDIT + "=?" +
                "  LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codAudit)});
        if (c.moveToFirst()) {
            exist = true;
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return exist;
    }
    /**
     * Yields null when no row matches the fill and code. When several rows match, the path is
     * taken from whichever row SQLite returns first.
     */
    public String getPozaAudit(int idFill, String codAudit){
        String poza = null;
        String selectSQL;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        selectSQL = "SELECT DISTINCT " + FillAuditModel.COL_POZA +
                " FROM " + FillAuditModel.TABLE +
                " WHERE " + FillAuditModel.COL_ID_FILL + "=" + idFill +
                "  AND " + FillAuditModel.COL_COD_AUDIT + "=?" +
                "  LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(codAudit)});
        if (c.moveToFirst()) {
            poza = c.getString(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return poza;
    }
    public void addFillAudit(int idFill, String codAudit, String poza){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int lastId = 0;
        // Picks the next id itself as MAX(_id)+1, before the transaction starts. With ids 3 and 7
        // present, the new row gets 8. On an empty table MAX yields NULL, which getInt reads as 0,
        // so the first row gets 1.
        String sqlLastId = "SELECT MAX(" + FillAuditModel.COL_ID + ") FROM " + FillAuditModel.TABLE + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if ((c != null) && (c.moveToFirst())) {
            lastId = c.getInt(0);
        }
        c.close();
        // Positional VALUES must follow createTable's column order: _id, id_fill, cod_audit, poza.
        String sqlInsert = "INSERT INTO " + FillAuditModel.TABLE + " VALUES (?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsert);
        db.beginTransaction();
        try {
            statement.clearBindings();
            // Every value is bound as text, and the INTEGER affinity of _id and id_fill stores "8"
            // as the integer 8. bindString rejects null, so codAudit and poza must be non-null, as
            // the NOT NULL columns also require.
            statement.bindString(1, String.valueOf(lastId+1));
            statement.bindString(2, String.valueOf(idFill));
            statement.bindString(3, codAudit);
            statement.bindString(4, poza);
            statement.executeInsert();
            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            throw new Error("Nu am putut adăuga audit pentru fill curent!");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Changes the photo of the fill's row with this audit code.
     */
    public void updateFillAudit(int idFill, String codAudit, String poza){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // cod_audit is set to the same code it is matched on, so in effect only poza changes.
        // Every row of this fill with that code is updated, and no match leaves the table
        // unchanged without error.
        String sqlUpdate = "UPDATE " + FillAuditModel.TABLE +  " SET " +
                " " + FillAuditModel.COL_COD_AUDIT + "=? , " +
                "" + FillAuditModel.COL_POZA + "=? " +
                " WHERE " + FillAuditModel.COL_ID_FILL + "=? AND " + FillAuditModel.COL_COD_AUDIT + "=? ;";
        SQLiteStatement statement = db.compileStatement(sqlUpdate);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1,codAudit);
            statement.bindString(2,poza);
            statement.bindString(3,String.valueOf(idFill));
            statement.bindString(4,codAudit);
            // executeInsert runs the compiled UPDATE here; its return value is not used.
            statement.executeInsert();
            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            throw new Error("Nu am putut actualiza audit fill curent !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Issues the same DELETE as deleteByIdFill, removing all audit rows of the fill.
     */
    public void deleteFillAudit(int idFill){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM "+ FillAuditModel.TABLE + " WHERE " + FillAuditModel.COL_ID_FILL + "=" + idFill + ";";
        db.beginTransaction();
        try {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge auditul pentru fill curent !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Static, so it needs no controller instance. Collects each distinct photo path across all
     * fills, so a path shared by two fills appears once, and an empty table gives an empty list.
     */
    public static List<String> listaFisiereAudit(){
        List<String> fisiereAudit = new ArrayList<String>();
        String selectSQL;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        selectSQL = "SELECT DISTINCT " + FillAuditModel.COL_POZA +
                " FROM " + FillAuditModel.TABLE;
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                fisiereAudit.add(c.getString(0));
            }
            while(c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return fisiereAudit;
    }
}
