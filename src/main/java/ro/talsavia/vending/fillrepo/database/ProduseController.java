/*
 * Keeps the local products table, where each row has a unique cod, a required nume and a REAL
 * pret. It fills the table either one row at a time from a ProduseModel or in bulk from a bundled
 * JSON sample. Bulk loading first parses the whole asset into string maps and then inserts them in
 * one transaction. Each method opens the database through DatabaseManager and closes it before
 * returning, and both insert paths show a toast when done.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.talsavia.vending.fillrepo.MainApplication;

public class ProduseController {

    private ProduseModel produse = new ProduseModel();
    private String produseJSONAsString;

    public static String createTable(){
        return "CREATE TABLE IF NOT EXISTS `"+ "produse" + "`(" +
                "`" + "cod" + "` "+ "TEXT" + " NOT NULL UNIQUE, " +
                "`" + "nume" + "` " + "TEXT" + " NOT NULL, " +
                "`" + "pret" + "` " + "REAL" + ", " +
                "PRIMARY KEY(`" + "cod" + "`)" +
                ");";
    }

    public void delete(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("produse", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the row id from SQLiteDatabase.insert cast to int. A refused row, such as a
     * duplicate cod or a null nume, gives -1 without an exception, and the toast in finally is
     * shown either way.
     */
    public int insert(ProduseModel produse){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("cod", produse.getCod());
        values.put("nume", produse.getNume());
        // Float.valueOf always yields a Float, so ContentValues stores pret as a floating-point
        // number in the REAL column.
        values.put("pret", Float.valueOf(produse.getPret()));
        int produsID;
        db.beginTransaction();
        try{
            produsID = (int) db.insert("produse", null, values);
            db.setTransactionSuccessful();
        } catch (SQLException s){
            throw new Error("Nu am putut insera datele în tabela produse !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Produse inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
        return  produsID;
    }

    public void insertBulkSampleDataFromJSON(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlInsertDummy = "INSERT INTO " + "produse" + " VALUES (?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        ArrayList<HashMap<String, String>> sampleProduseList = new ArrayList<HashMap<String, String>>();

        String  sampleProduseJSONAsString= loadJSONFromAsset("samples/produse_sample_data.json");
        try {
            JSONObject obj = new JSONObject(sampleProduseJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("produse");
            for (int i=0; i<jsonArray.length();i++)
            {
                JSONObject objRec =  jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("cod",objRec.getString("cod"));
                record.put("nume",objRec.getString("nume"));
                // Prices are kept as strings whether the JSON holds 2.5 or "2.5", because
                // getString turns numbers into text.
                record.put("pret",objRec.getString("pret"));
                sampleProduseList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.beginTransaction();
        try {
            for(int i=0;i<sampleProduseList.size();i++)
            {
                HashMap<String, String> produs = sampleProduseList.get(i);
                statement.clearBindings();
                statement.bindString(1, produs.get("cod"));
                statement.bindString(2, produs.get("nume"));
                // The price is bound as text; the REAL affinity of pret stores a numeric string
                // such as "2.5" as the number 2.5, while non-numeric text stays text.
                statement.bindString(3, String.valueOf(produs.get("pret")));
                // An existing cod makes this plain INSERT throw, which rolls back all sample rows
                // and ends in the Error below.
                statement.executeInsert();
            }
            db.setTransactionSuccessful();

        } catch (SQLException s){
            throw new Error("Nu am putut insera datele de test în tabela produse !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Produse inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the asset with a single read into a buffer sized by available() and decodes it as
     * UTF-8. On any failure it returns null, which makes the JSONObject constructor throw inside
     * the caught block, so no sample rows are inserted.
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
}
