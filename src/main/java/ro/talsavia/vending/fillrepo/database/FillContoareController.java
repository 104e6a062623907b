/*
 * Keeps the counter readings recorded for a fill in the fill_contoare table: a general counter,
 * three money amounts (total, partial, rest) and a test count. Each method opens the shared
 * database through DatabaseManager and closes it before returning. Writes run in a transaction
 * that rolls back when the statement fails, and the SQLException is rethrown as an Error. Rows are
 * found by id_fill, and getContoare returns the first matching row as an Object array whose
 * elements callers must cast by position.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class FillContoareController {

    private FillContoareModel fillContoare;
    private String fillContoareAsString;

    public FillContoareController(){
        fillContoare = new FillContoareModel();
    }

    /**
     * Builds the schema with IF NOT EXISTS, so an existing table is left as is. Among the counters
     * only contor_general is NOT NULL; the REAL money columns and contor_teste may hold NULL.
     * Deleting or renumbering a fill_master row cascades here when SQLite foreign key enforcement
     * is on.
     */
    public static String createTable(){
        return "CREATE TABLE IF NOT EXISTS `"+FillContoareModel.TABLE+"`(" +
                "`" + FillContoareModel.COL_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`" + FillContoareModel.COL_ID_FILL + "` INTEGER NOT NULL, " +
                "`" + FillContoareModel.COL_CONTOR_GENERAL + "` INTEGER NOT NULL, " +
                "`" + FillContoareModel.COL_CONTOR_BANI_TOTAL + "` REAL, " +
                "`" + FillContoareModel.COL_CONTOR_BANI_PARTIAL + "` REAL, " +
                "`" + FillContoareModel.COL_CONTOR_REST + "` REAL, " +
                "`" + FillContoareModel.COL_CONTOR_TESTE + "` INTEGER, " +
                "FOREIGN KEY (`"+FillContoareModel.COL_ID_FILL+"`) REFERENCES `fill_master`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE);";
    }
    /**
     * Clears every counter row for all fills, outside any transaction.
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(FillContoareModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }
    /**
     * Returns SQLiteDatabase.insert's row id, which is -1 on failure rather than an exception. The
     * model's ID is used as _id, so an id already present makes the insert return -1.
     */
    public int insert(FillContoareModel contoare){
        int contoareID = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put(FillContoareModel.COL_ID, contoare.getID());
        values.put(FillContoareModel.COL_ID_FILL, contoare.getId_fill());
        values.put(FillContoareModel.COL_CONTOR_GENERAL, contoare.getContor_general());
        values.put(FillContoareModel.COL_CONTOR_BANI_TOTAL, contoare.getContor_bani_total());
        values.put(FillContoareModel.COL_CONTOR_BANI_PARTIAL, contoare.getContor_bani_partial());
        values.put(FillContoareModel.COL_CONTOR_REST, contoare.getContor_rest());
        values.put(FillContoareModel.COL_CONTOR_TESTE, contoare.getContor_teste());

        db.beginTransaction();
        try {
            contoareID = (int) db.insert(FillContoareModel.TABLE, null, values);
            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            // Thrown as an Error, so catch (Exception) blocks do not stop it. The finally block
            // still ends the transaction unsuccessfully and closes the database.
            throw new Error("Nu am putut insera contoarele!");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return contoareID;
    }
    /**
     * Removes all counter rows of the fill; idFill goes into the SQL text as a number, and no
     * match is not an error.
     */
    public void deleteByIdFill(int idFill) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM "+ FillContoareModel.TABLE + " WHERE " + FillContoareModel.COL_ID_FILL + "=" + idFill + ";";
        db.beginTransaction();
        try {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge contoarele pentru fill curent !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * True when any counter row exists for the fill; LIMIT 1 stops at the first match, and
     * moveToFirst reports whether one came back.
     */
    public boolean existFillContoare(int idFill){
        Boolean exist = false;
        String selectSQL;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        selectSQL = "SELECT DISTINCT " + FillContoareModel.COL_ID +
                " FROM " + FillContoareModel.TABLE +
                " WHERE " + FillContoareModel.COL_ID_FILL + "=" + idFill +
                "  LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            exist = true;
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return exist;
    }
    public void addFillContoare(int idFill, double contorGeneral, double contorBaniTotal, double contorBaniPartial, double contorRest, int contorTeste){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int lastId = 0;
        // The next _id is MAX(_id)+1, read before the transaction. With ids 4 and 9 present the
        // new row gets 10, and an empty table's NULL maximum reads as 0, giving 1.
        String sqlLastId = "SELECT MAX(" + FillContoareModel.COL_ID + ") FROM " + FillContoareModel.TABLE + ";";
        Cursor c = db.rawQuery(sqlLastId, null);
        if ((c != null) && (c.moveToFirst())) {
            lastId = c.getInt(0);
        }
        c.close();
        // Seven positional placeholders in createTable's column order: _id, id_fill,
        // contor_general, the three money columns, then contor_teste.
        String sqlInsert = "INSERT INTO " + FillContoareModel.TABLE + " VALUES (?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsert);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1, String.valueOf(lastId+1));
            statement.bindString(2, String.valueOf(idFill));
            // Doubles are bound as text such as "12.0". Under SQLite's INTEGER affinity,
            // contor_general stores that as the integer 12, while "12.5" would stay the real value
            // 12.5.
            statement.bindString(3, String.valueOf(contorGeneral));
            statement.bindString(4, String.valueOf(contorBaniTotal));
            statement.bindString(5, String.valueOf(contorBaniPartial));
            statement.bindString(6, String.valueOf(contorRest));
            statement.bindString(7, String.valueOf(contorTeste));
            statement.executeInsert();
            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            throw new Error("Nu am putut adăuga contoarele pentru fill curent!");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Overwrites all five counters on every row of the fill, since the WHERE matches id_fill only.
     * No matching row leaves the table unchanged without error. Unlike addFillContoare, the
     * general counter arrives here as an int.
     */
    public void updateFillContoare(int idFill, int contorGeneral, double contorBaniTotal, double contorBaniPartial, double contorRest, int contorTeste){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlUpdate = "UPDATE " + FillContoareModel.TABLE +  " SET " +
                " " + FillContoareModel.COL_CONTOR_GENERAL + "=? , " +
                " " + FillContoareModel.COL_CONTOR_BANI_TOTAL + "=? , " +
                " " + FillContoareModel.COL_CONTOR_BANI_PARTIAL + "=? , " +
                " " + FillContoareModel.COL_CONTOR_REST + "=? , " +
                " " + FillContoareModel.COL_CONTOR_TESTE + "=? " +
                " WHERE " + FillContoareModel.COL_ID_FILL + "=? ;";
        SQLiteStatement statement = db.compileStatement(sqlUpdate);
        db.beginTransaction();
        try {
            statement.clearBindings();
            statement.bindString(1,String.valueOf(contorGeneral));
            statement.bindString(2,String.valueOf(contorBaniTotal));
            statement.bindString(3,String.valueOf(contorBaniPartial));
            statement.bindString(4,String.valueOf(contorRest));
            statement.bindString(5,String.valueOf(contorTeste));
            statement.bindString(6,String.valueOf(idFill));
            // executeInsert runs the compiled UPDATE; its return value is ignored.
            statement.executeInsert();
            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            throw new Error("Nu am putut actualiza contoare fill curent !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Same DELETE as deleteByIdFill: all counter rows of the fill are removed.
     */
    public void deleteFillContoare(int idFill){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlDelete = "DELETE FROM "+ FillContoareModel.TABLE + " WHERE " + FillContoareModel.COL_ID_FILL + "=" + idFill + ";";
        db.beginTransaction();
        try {
            db.execSQL(sqlDelete);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut șterge contoarele pentru fill curent !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    // Order: general, bani total, bani partial, rest, teste
    public Object[] getContoare(int idFill){
        // Starts from zeros, so a fill with no counter row yields {0, 0.0, 0.0, 0.0, 0}. Elements
        // 0 and 4 are Integer and elements 1 to 3 are Double.
        int general = 0;
        double baniTotal = 0;
        double baniPartial = 0;
        double rest = 0;
        int teste = 0;
        Object[] contoare = {general, baniTotal, baniPartial, rest, teste};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // There is no ORDER BY, so when a fill has several counter rows, which one is read is not
        // specified. A NULL money or test column reads back as 0.
        String sql = "SELECT contor_general, contor_bani_total, contor_bani_partial, contor_rest, contor_teste FROM "+ FillContoareModel.TABLE + " WHERE " + FillContoareModel.COL_ID_FILL + "=" + idFill + " LIMIT 1";
        Cursor c = db.rawQuery(sql, null);
        if ((c != null) && (c.moveToFirst())) {
            general = c.getInt(0);
            baniTotal = c.getDouble(1);
            baniPartial = c.getDouble(2);
            rest = c.getDouble(3);
            teste = c.getInt(4);
        }
        c.close();
        // The array must be refilled here because the initializer boxed the starting zeros into
        // it. Assigning the locals afterwards does not change the array's elements.
        contoare[0] = Integer.valueOf(general);
        contoare[1] = Double.valueOf(baniTotal);
        contoare[2] = Double.valueOf(baniPartial);
        contoare[3] = Double.valueOf(rest);
        contoare[4] = Integer.valueOf(teste);
        DatabaseManager.getInstance().closeDatabase();
        return contoare;
    }
    /**
     * Returns the highest _id among the fill's counter rows, or 0 when it has none. For example, a
     * fill with rows 4 and 9 gives 9.
     */
    public int getLastIdFillContoare(int idFill){
        int id = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT _id FROM "+ FillContoareModel.TABLE + " WHERE " + FillContoareModel.COL_ID_FILL + "=" + idFill + " ORDER BY _id DESC LIMIT 1 ; ";
        Cursor c = db.rawQuery(sql, null);
        if ((c != null) && (c.moveToFirst())) {
            id = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }
}
