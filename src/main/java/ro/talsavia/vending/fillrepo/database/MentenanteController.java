/*
 * Keeps the local SQLite table "mentenante", where each row pairs a unique cod with an optional
 * nume, and fills it either from a bundled JSON asset or from a server. The server path runs in a
 * fixed order. First, getMentenateFromServer reads connection values from ParametriiController,
 * posts a Volley request, wraps the returned array under the "mentenante" key and stores the
 * result in mentenanteJSONAsString. Then insertOrUpdateDataFromServer parses that field and, in
 * one transaction, updates codes that already exist and inserts new ones. Every database method
 * pairs DatabaseManager.openDatabase with closeDatabase before returning, and the query helpers
 * return counts, existence flags or lists of row maps.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.talsavia.vending.fillrepo.MainApplication;

public class MentenanteController {
    private MentenanteModel mentenate = new MentenanteModel();
    /**
     * Holds the server reply already wrapped as {"mentenante": [...]}. It is set only by the
     * success callback in getMentenateFromServer and read by insertOrUpdateDataFromServer, so it
     * stays null until a response has arrived.
     */
    private String mentenanteJSONAsString;
    /**
     * Creaza tabela in baza de date
     * @return o comanda de tip CREATE TABLE
     */
    public static String createTable(){
        // cod is declared both UNIQUE and PRIMARY KEY, so a second row with the same cod is
        // rejected, while nume may be null.
        return "CREATE TABLE IF NOT EXISTS `"+ "mentenante" + "`(" +
                "`" + "cod" + "` "+ "TEXT" + " NOT NULL UNIQUE, " +
                "`" + "nume" + "` " + "TEXT" + ", " +
                "PRIMARY KEY(`" + "cod" + "`));";
    }

    /**
     * A null where clause matches all rows, so every maintenance code is removed while the table
     * itself stays.
     */
    public void delete(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("mentenante",null,null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the new row id as text, taken from SQLiteDatabase.insert. That call reports a
     * refused row, such as a duplicate cod, by returning -1 rather than throwing, so the caller
     * gets "-1" and the transaction still commits.
     */
    public String insert(MentenanteModel mentenante){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("cod", mentenante.getCod());
        values.put("nume", mentenante.getNume());
        String mentenataCod;
        db.beginTransaction();
        try{
            mentenataCod = String.valueOf(db.insert("mentenante",null,values));
            db.setTransactionSuccessful();
        } catch (SQLException s){
            // Only an SQLException escaping insert reaches here; it is rethrown as an Error after
            // finally has ended the transaction and closed the database.
            throw new Error("Nu am putut insera datele în tabela tip mentenanțe !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return  mentenataCod;
    }

    /**
     * Loads the whole sample asset into a list before any write, then inserts every record with
     * one compiled statement inside a single transaction. If the asset is missing or cannot be
     * parsed, the caught exception leaves the list empty or holding only the records read so far,
     * and just those are inserted.
     */
    public void insertBulkSampleDataFromJSON(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The positional VALUES (?,?) follows the column order cod, nume set in createTable.
        String sqlInsertDummy = "INSERT INTO " + "mentenante" + " VALUES (?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        ArrayList<HashMap<String, String>> sampleMentenanteList = new ArrayList<HashMap<String, String>>();

        String sampleMentenanteJSONAsString = loadJSONFromAsset("samples/mentenante_sample_data.json");
        try {
            // A null string from loadJSONFromAsset makes this constructor throw; the exception is
            // caught below, so no sample rows are built.
            JSONArray jsonArray = (new JSONObject(sampleMentenanteJSONAsString)).getJSONArray("mentenante");

            for (int i=0; i<jsonArray.length();i++)
            {
                JSONObject objRec =  jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();

                record.put("cod",objRec.getString("cod"));
                record.put("nume",objRec.getString("nume"));
                sampleMentenanteList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.beginTransaction();
        try {
            for(int i=0;i<sampleMentenanteList.size();i++)
            {
                HashMap<String, String> mentenanta = sampleMentenanteList.get(i);
                statement.clearBindings();
                statement.bindString(1, mentenanta.get("cod"));
                statement.bindString(2, mentenanta.get("nume"));
                // This is a plain INSERT, so a cod already in the table throws a constraint
                // exception, which rolls back every row of this batch and surfaces as the Error
                // below.
                statement.executeInsert();
            }
            db.setTransactionSuccessful();

        } catch (SQLException s){
            throw new Error("Nu am putut insera datele de test în tabela mentenanțe !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            // The toast is shown from finally, so it appears even when the batch was rolled back.
            Toast.makeText(MainApplication.getContext(), "Mentenanțe inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads an asset into a UTF-8 string, sizing the buffer from available() and filling it with a
     * single read call. Any exception makes it return null, which callers pass straight to
     * JSONObject.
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
     * Counts rows with a non-null cod; because cod is NOT NULL this equals the row count, and an
     * empty table gives 0.
     */
    public int getNrMentenanteExistente(){
        int recNo = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT(" + "cod" + ") FROM " + "mentenante" + "; ";
        Cursor c = db.rawQuery(sql,null);
        if(c!= null && c.moveToFirst()){
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return recNo;
    }

    /**
     * Queries the fill_mentenante table, not mentenante. idFill is concatenated into the SQL as a
     * number while codMentenanta is bound, so for idFill 7 the clause reads id_fill=7 AND
     * cod_mentenanta=?.
     */
    public boolean existaMentenataFill(int idFill, String codMentenanta){
        int recNo = 0;
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT(_id) FROM " + "fill_mentenante" + " WHERE id_fill=" + idFill + " AND cod_mentenanta=?; ";
        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(codMentenanta)});
        if(c!= null && c.moveToFirst()){
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if(recNo>0)
            exist = true;
        return exist;
    }

    /**
     * Returns true when at least one mentenante row has this cod; insertOrUpdateDataFromServer
     * calls it once per record to choose between update and insert.
     */
    public boolean exist(String codMentenanta){
        int recNo = 0;
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT(" + "cod" + ") FROM " + "mentenante" + " WHERE " + "cod" + "=?; ";
        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(codMentenanta)});
        if(c!= null && c.moveToFirst()){
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if(recNo>0)
            exist = true;
        return exist;
    }

    /**
     * Static, so callers need no instance. Rows come back as maps keyed "cod" and "nume", sorted
     * by cod as text, so "10" comes before "9"; an empty table gives an empty list.
     */
    public static ArrayList<HashMap<String, String>> getMentenante(){
        ArrayList<HashMap<String, String>> mentenante = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT " + "cod" + ", " +
                "nume"  +
                "  FROM " + "mentenante" +
                " ORDER BY " + "cod" + " ASC;";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()){
            do{
                HashMap<String, String> mentenanta = new HashMap<String, String>();
                mentenanta.put("cod" ,c.getString(0));
                mentenanta.put("nume" ,c.getString(1));
                mentenante.add(mentenanta);
            }while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return mentenante;
    }

    /**
     * Insert/Update info in local SQLite database from downloaded server
     * table MENTENANTE
     */
    public void insertOrUpdateDataFromServer(){
        // Both statements are compiled before parsing, so the parse-failure branch must close
        // both, and the database, before it returns.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlInsert = "INSERT INTO " + "mentenante" + " VALUES (?,?);";
        String sqlUpdate = "UPDATE " + "mentenante" + " SET " + "nume" + "=?  WHERE " + "cod" + "=? ;";
        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);
        ArrayList<HashMap<String, String>> mentenanteList = new ArrayList<HashMap<String, String>>();

        try {
            // A null field, meaning no server response has been stored yet, makes this throw and
            // lands in the error branch, so nothing is written.
            JSONObject obj= new JSONObject(mentenanteJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("mentenante");
            for (int i=0; i<jsonArray.length();i++)
            {
                JSONObject objRec =  jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("cod",objRec.getString("cod"));
                record.put("nume",objRec.getString("nume"));
                mentenanteList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare mentenanțe de pe Server", Toast.LENGTH_LONG).show();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }
        Toast.makeText(MainApplication.getContext(), "Mentenate nomenclator de actualizat " + mentenanteList.size(), Toast.LENGTH_SHORT).show();
        // The transaction starts only after the whole reply has parsed, so a malformed reply
        // leaves the table unchanged.
        db.beginTransaction();
        try{
            for (int i = 0; i < mentenanteList.size(); i++){
                HashMap<String, String> mentenante = mentenanteList.get(i);
                statementInsert.clearBindings();
                statementUpdate.clearBindings();
                String codMentenata = String.valueOf(mentenante.get("cod"));
                // One COUNT query through exist per record decides the branch: a known cod only
                // gets its nume replaced, and an unknown one is inserted. For codes A (already
                // stored) and B (new), the loop runs one update and one insert.
                if(exist(codMentenata)){
                    // The bind order follows the UPDATE text: nume first, then cod for the WHERE
                    // clause.
                    statementUpdate.bindString(1,mentenante.get("nume"));
                    statementUpdate.bindString(2, mentenante.get("cod"));
                    statementUpdate.execute();
                }else{
                    statementInsert.bindString(1,mentenante.get("cod"));
                    statementInsert.bindString(2,mentenante.get("nume"));
                    statementInsert.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException s){
            // Any SQLException skips setTransactionSuccessful, so endTransaction rolls back the
            // whole batch, and the exception is rethrown as an Error.
            throw new Error("Nu am putut insera datele în tabela menetanate !");
        } finally {
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Mentenanțele actualizate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get Mentenate de pe server
     */
    public void getMentenateFromServer() {
        // Connection values come from the parameters table; a code missing there yields an empty
        // string from getValoare.
        ParametriiController parametrii = new ParametriiController();
        final String domeniu = parametrii.getValoare("app_url");
        final String dir = parametrii.getValoare("app_dir");
        final String idFiller = parametrii.getValoare("filler_id");
        final String app = parametrii.getValoare("app_name");

        // The pieces are joined with no separator, so with app_url A, app_dir B and app_name C the
        // POST goes to ABC, and each piece must carry its own slashes.
        String url =  domeniu + dir + app;
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The reply is expected to be a bare JSON array. Wrapping it under the
                        // "mentenante" key gives it the same shape as the sample asset, so one
                        // parser reads both. The update then runs on the thread on which Volley
                        // delivers responses.
                        mentenanteJSONAsString = "{\"mentenante\":"+response+"}";
                        insertOrUpdateDataFromServer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        System.out.println("Mentenante eroare preluare!");
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(), "Eroare preluare mentenanțe de pe Server", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // These are sent as form fields of the POST body: they identify the caller as a
                // filler with its id and request the get action on the mentenante table.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("tipOperator", "filler");
                params.put("idOperator", idFiller);
                params.put("tabela", "mentenante");
                params.put("actiune", "get");
                return params;
            }
        };
        // Each call creates a new request queue, stopped once its answer or error arrives.
        requestQueue.add(stringRequest);
    }
}
