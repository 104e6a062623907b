/*
 * Manages the local key-value parameters table, where each row holds a unique cod, a required
 * valoare and an optional descriere, using the table and column names from ParametriiModel. Rows
 * are seeded from a bundled JSON asset or inserted one at a time, then read back by cod. Other
 * controllers call getValoare to obtain settings such as the server address pieces. Each method
 * opens the database through DatabaseManager and closes it before returning, and lookups return an
 * empty string when the cod is absent.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.talsavia.vending.fillrepo.MainApplication;

public class ParametriiController {
    private ParametriiModel parametrii = new ParametriiModel();

    public static String createTable(){
        // valoare is NOT NULL, so a parameter without a value is rejected; cod is both UNIQUE and
        // the primary key.
        return "CREATE TABLE IF NOT EXISTS `"+ ParametriiModel.TABLE + "`(" +
                "`" + ParametriiModel.COL_COD + "` "+ "TEXT" + " NOT NULL UNIQUE, " +
                "`" + ParametriiModel.COL_VALOARE + "` " + "TEXT" + " NOT NULL, " +
                "`" + ParametriiModel.COL_DESCRIERE + "` " + "TEXT"  + ", " +
                "PRIMARY KEY(`" + ParametriiModel.COL_COD + "`)" +
                ");";
    }

    /**
     * Deletes all parameters, after which getValoare returns an empty string for every code.
     */
    public void delete(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(ParametriiModel.TABLE,null,null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the row id as text. SQLiteDatabase.insert returns -1 instead of throwing when the
     * row is refused, for example for a duplicate cod or a null valoare, so the caller then gets
     * "-1".
     */
    public String insert(ParametriiModel parametrii){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(ParametriiModel.COL_COD, parametrii.getCod());
        values.put(ParametriiModel.COL_VALOARE, parametrii.getValoare());
        values.put(ParametriiModel.COL_DESCRIERE, parametrii.getDescriere());
        String parametruID ;
        db.beginTransaction();
        try{
            parametruID= String.valueOf(db.insert(ParametriiModel.TABLE,null,values));
            db.setTransactionSuccessful();
        } catch (SQLException s){
            throw new Error("Nu am putut insera datele în tabela locații !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return  parametruID;
    }

    /**
     * Parses the parameters sample asset into a list first, then writes it in one transaction with
     * a three-placeholder statement that follows the column order cod, valoare, descriere. Each
     * sample record must carry all three keys; a record lacking one stops parsing at that point
     * and keeps only the earlier records.
     */
    public void insertBulkSampleDataFromJSON(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlInsertDummy = "INSERT INTO " + ParametriiModel.TABLE + " VALUES (?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        ArrayList<HashMap<String, String>> sampleParametriiList = new ArrayList<HashMap<String, String>>();

        String sampleParametriiJSONAsString = loadJSONFromAsset("samples/parametrii_sample_data.json");
        try {
            JSONObject obj =  new JSONObject(sampleParametriiJSONAsString);
            // The array is looked up under the table name, so the asset's top-level key must equal
            // ParametriiModel.TABLE.
            JSONArray jsonArray = obj.getJSONArray(ParametriiModel.TABLE);

            for (int i=0; i<jsonArray.length();i++)
            {
                JSONObject objRec =  jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put(ParametriiModel.COL_COD,objRec.getString(ParametriiModel.COL_COD));
                record.put(ParametriiModel.COL_VALOARE,objRec.getString(ParametriiModel.COL_VALOARE));
                record.put(ParametriiModel.COL_DESCRIERE,objRec.getString(ParametriiModel.COL_DESCRIERE));
                sampleParametriiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.beginTransaction();
        try {
            for(int i=0;i<sampleParametriiList.size();i++)
            {
                HashMap<String, String> parametru = sampleParametriiList.get(i);
                statement.clearBindings();
                statement.bindString(1, parametru.get(ParametriiModel.COL_COD));
                statement.bindString(2, parametru.get(ParametriiModel.COL_VALOARE));
                statement.bindString(3, parametru.get(ParametriiModel.COL_DESCRIERE));
                // An existing cod makes this plain INSERT fail, which rolls back the whole batch
                // and raises the Error below; the toast still shows from finally.
                statement.executeInsert();
            }
            db.setTransactionSuccessful();

        } catch (SQLException s){
            throw new Error("Nu am putut insera datele de test în tabela parametrii !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Parametrii inserați în baza de date locală ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the asset with a single read into a buffer sized by available(), decodes it as UTF-8,
     * and returns null on any exception.
     */
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {
            InputStream is = MainApplication.getContext().getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * cod is unique, so each code appears once, sorted as text; an empty table gives an empty
     * list.
     */
    public List<String> getAllCodParametrii(){
        List<String> param = new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " +
                ParametriiModel.COL_COD +
                " FROM " + ParametriiModel.TABLE +
                " ORDER BY " + ParametriiModel.COL_COD + " ASC;";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()){
            do{
                param.add(c.getString(0));
            }while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return param;
    }

    /**
     * Returns "" when no row matches, and LIMIT 1 means the loop body runs at most once. For
     * example, a stored row app_url with value V returns V, while an unknown code returns "".
     */
    public String getValoare(String cod_parametru){
        String valoare = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " +
                ParametriiModel.COL_VALOARE +
                " FROM " + ParametriiModel.TABLE +
                " WHERE " + ParametriiModel.COL_COD + "=?" +
                " LIMIT 1;";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod_parametru)});
        if (c.moveToFirst()){
            do{
                valoare = c.getString(0);
            }while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return valoare;
    }
    /**
     * Runs the same lookup as getValoare and also returns "" for an unknown cod.
     */
    public String getValoareParametru(String cod){
        String valoare = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " +
                ParametriiModel.COL_VALOARE +
                " FROM " + ParametriiModel.TABLE +
                " WHERE " + ParametriiModel.COL_COD + "=?" +
                " LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod)});
        if (c.moveToFirst()){
            do{
                valoare = c.getString(0);
            }while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return valoare;
    }

    /**
     * Returns the descriere of the matching row, or "" when the cod is unknown; LIMIT 1 means at
     * most one row is read.
     */
    public String getDescriereParametru(String cod){
        String descriere = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT " +
                ParametriiModel.COL_DESCRIERE +
                " FROM " + ParametriiModel.TABLE +
                " WHERE " + ParametriiModel.COL_COD + "=?" +
                " LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, new String[]{String.valueOf(cod)});
        if (c.moveToFirst()){
            do{
                descriere = c.getString(0);
            }while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return descriere;
    }

    /**
     * Counts non-null cod values, which covers every row because cod is NOT NULL; an empty table
     * yields 0.
     */
    public int getCountParametrii(){
        int nrParametrii=0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT COUNT(" +
                ParametriiModel.COL_COD +
                ") AS nr_parametrii " +
                "FROM " + ParametriiModel.TABLE + ";";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()){
            do{
                nrParametrii = c.getInt(0);
            }while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return nrParametrii;
    }

    /**
     * Sets the value and description of the parameter with this cod.
     */
    public void updateParametru(String cod, String valoare, String descriere){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(ParametriiModel.COL_VALOARE, valoare);
        values.put(ParametriiModel.COL_DESCRIERE, descriere);
        // Matches by cod only and never inserts, so an unknown cod changes zero rows without any
        // error. Both columns are overwritten: passing null for descriere clears it, while null
        // for valoare breaks that column's NOT NULL rule.
        db.update(ParametriiModel.TABLE, values, ParametriiModel.COL_COD + "=?", new String[]{cod});
        DatabaseManager.getInstance().closeDatabase();
    }
}
