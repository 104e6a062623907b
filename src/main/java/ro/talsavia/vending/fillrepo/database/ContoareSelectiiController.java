/*
 * Keeps the local contoare_selectii table, which holds one counter value per machine code and
 * selection code, with a reading date. Rows come from a bundled sample JSON asset or from the
 * server: getContoareFromServer posts a request, stores the wrapped response in
 * contoareSelectiiAsString and calls insertOrUpdateDataFromServer, which updates matching rows and
 * inserts the rest. Every method takes its connection from DatabaseManager's reference-counted
 * openDatabase and hands it back with closeDatabase, so a call made inside another method's
 * transaction reuses the same open connection.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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

public class ContoareSelectiiController {

    private ContoareSelectiiModel contoareSelectii = new ContoareSelectiiModel();

    /**
     * Raw server body wrapped as a JSON object keyed by the table name. The request callback
     * writes it and insertOrUpdateDataFromServer reads it, so both must run on the same controller
     * instance.
     */
    private String contoareSelectiiAsString;


    /**
     * Builds the DDL that DatabaseHelper.onCreate runs. The column order here fixes the positional
     * order of the INSERT ... VALUES (?,?,?,?) statements below: cod_aparat, data_citire,
     * cod_selectie, contor. DatabaseHelper enables foreign keys, so a row whose machine or
     * selection code is missing from aparate or selectii is refused. The CASCADE clauses belong to
     * the selectii reference only.
     */
    public static String createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS `"+ContoareSelectiiModel.TABLE+"`(" +

                "`"+ContoareSelectiiModel.COL_COD_APARAT+"` INTEGER, " +
                "`"+ContoareSelectiiModel.COL_DATA_CITIRE+"` TEXT, " +
                "`"+ContoareSelectiiModel.COL_COD_SELECTIE+"` TEXT NOT NULL, " +
                "`"+ContoareSelectiiModel.COL_CONTOR+"` INTEGER NOT NULL, " +

                "FOREIGN KEY (`"+ContoareSelectiiModel.COL_COD_APARAT+"`) REFERENCES `aparate`(`cod`), " +
                "FOREIGN KEY (`"+ContoareSelectiiModel.COL_COD_SELECTIE+"`) REFERENCES `selectii`(`cod`) " +
                " ON UPDATE CASCADE ON DELETE CASCADE);";

        return sql;
    }


    /**
     * Passing null as the where clause removes every row of the table.
     */
    public void delete() {
        try (SQLiteDatabase db = DatabaseManager.getInstance().openDatabase()) {
            db.delete(ContoareSelectiiModel.TABLE, null, null);
        }

        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Writes one model as a row and returns the new rowid cast to int. SQLiteDatabase.insert
     * reports a failed insert, such as a foreign key refusal, by returning -1 rather than
     * throwing, so -1 is what the caller sees in that case.
     */
    public int insert(ContoareSelectiiModel contoare) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(ContoareSelectiiModel.COL_COD_APARAT, contoare.getCod_aparat());
        values.put(ContoareSelectiiModel.COL_DATA_CITIRE, contoare.getData_citire());
        values.put(ContoareSelectiiModel.COL_COD_SELECTIE, contoare.getCod_selectie());
        values.put(ContoareSelectiiModel.COL_CONTOR, contoare.getContor());

        String tableContoareSelectii = ContoareSelectiiModel.TABLE;
        int contoare_selectii_cod = 0;

        db.beginTransaction();
        try {
            contoare_selectii_cod = (int) db.insert(tableContoareSelectii, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Raising java.lang.Error means callers that catch Exception do not catch it. The
            // finally block still ends the transaction without marking it successful, which rolls
            // it back, and it also releases the connection.
            throw new Error("Nu am putut insera datele în tabela "+ContoareSelectiiModel.TABLE+" !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

        return contoare_selectii_cod;
    }


    /**
     * Counts the rows that match the machine code and selection code and returns true once at
     * least one exists. codAparat is an int and is concatenated into the SQL, while codSelectie is
     * bound as an argument.
     */
    public boolean exist(int codAparat, String codSelectie) {
        int recNo = 0;
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT("+ContoareSelectiiModel.COL_COD_APARAT+") FROM "+ContoareSelectiiModel.TABLE+" WHERE "+ContoareSelectiiModel.COL_COD_APARAT+"="+codAparat+" AND "+ContoareSelectiiModel.COL_COD_SELECTIE+"=?; ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codSelectie)});

        if(c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        if(recNo > 0) exist = true;

        return exist;
    }


    /**
     * Loads samples/contoare_selectii_sample_data.json from the assets, reads the array stored
     * under the table name and inserts every entry in one transaction. Parsing and inserting are
     * separate steps: a parse failure is only printed, and any entries read before it are still
     * inserted.
     */
    public void insertBulkSampleDataFromJSON() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String tableContoareSelectii = ContoareSelectiiModel.TABLE;
        String sqlInsertDummy = "INSERT INTO " + tableContoareSelectii + " VALUES (?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);
        ArrayList<HashMap<String, String>> sampleContoareSelectiiList = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/contoare_selectii_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray(tableContoareSelectii);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                // The machine code is read from the JSON key "cod", while the other three keys
                // match the column names.
                record.put(ContoareSelectiiModel.COL_COD_APARAT, objRec.getString("cod"));
                record.put(ContoareSelectiiModel.COL_DATA_CITIRE, objRec.getString(ContoareSelectiiModel.COL_DATA_CITIRE));
                record.put(ContoareSelectiiModel.COL_COD_SELECTIE, objRec.getString(ContoareSelectiiModel.COL_COD_SELECTIE));
                record.put(ContoareSelectiiModel.COL_CONTOR, objRec.getString(ContoareSelectiiModel.COL_CONTOR));
                sampleContoareSelectiiList.add(record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        db.beginTransaction();
        try {
            for (int i = 0; i < sampleContoareSelectiiList.size(); i++) {
                HashMap<String, String> selectie = sampleContoareSelectiiList.get(i);
                statement.clearBindings();
                // All four values are bound as text. SQLite's INTEGER affinity stores numeric text
                // such as "12" as the integer 12 in cod_aparat and contor.
                statement.bindString(1, String.valueOf(selectie.get(ContoareSelectiiModel.COL_COD_APARAT)));
                statement.bindString(2, selectie.get(ContoareSelectiiModel.COL_DATA_CITIRE));
                statement.bindString(3, selectie.get(ContoareSelectiiModel.COL_COD_SELECTIE));
                statement.bindString(4, String.valueOf(selectie.get(ContoareSelectiiModel.COL_CONTOR)));
                statement.executeInsert();
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela "+ContoareSelectiiModel.TABLE+" !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            // This toast runs from finally, so it appears even when the list was empty or the
            // insert failed.
            Toast.makeText(MainApplication.getContext() , "Contoare selecții inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Applies the server payload. Each entry updates the row with the same machine and selection
     * code if one exists; otherwise it is inserted. This must run after contoareSelectiiAsString
     * is set, which the success callback does just before calling it. All writes share one
     * transaction.
     */
    public void insertOrUpdateDataFromServer() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String tableContoareSelectii = ContoareSelectiiModel.TABLE;
        String sqlInsert = "INSERT INTO " + tableContoareSelectii + " VALUES (?,?,?,?);";
        String sqlUpdate = "UPDATE " + tableContoareSelectii
                + " SET " + ContoareSelectiiModel.COL_DATA_CITIRE + "=?, " + ContoareSelectiiModel.COL_CONTOR + "=?"
                + "  WHERE " + ContoareSelectiiModel.COL_COD_APARAT + "=? "
                + " AND " + ContoareSelectiiModel.COL_COD_SELECTIE + "=? ;";
        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);
        ArrayList<HashMap<String, String>> sampleContoareSelectiiList = new ArrayList<>();

        try {
            // contoareSelectiiAsString is set only by the getContoareFromServer callback. If it is
            // still null, parsing throws, the error toast is shown and nothing is written.
            JSONObject obj = new JSONObject(contoareSelectiiAsString);
            JSONArray jsonArray = obj.getJSONArray(tableContoareSelectii);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                record.put(ContoareSelectiiModel.COL_COD_APARAT, objRec.getString(ContoareSelectiiModel.COL_COD_APARAT));
                record.put(ContoareSelectiiModel.COL_DATA_CITIRE, objRec.getString(ContoareSelectiiModel.COL_DATA_CITIRE));
                record.put(ContoareSelectiiModel.COL_COD_SELECTIE, objRec.getString(ContoareSelectiiModel.COL_COD_SELECTIE));
                // The server names the counter field contor_selectie, and its value is stored
                // under the contor column key.
                record.put(ContoareSelectiiModel.COL_CONTOR, objRec.getString("contor_selectie"));
                sampleContoareSelectiiList.add(record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare contoare selectii de pe Server", Toast.LENGTH_LONG).show();
            // No transaction has begun on this early return, so only the two statements and the
            // connection are released.
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }

        db.beginTransaction();
        try {
            Toast.makeText(MainApplication.getContext() , "Contare selecții aparate de actualizat : "+sampleContoareSelectiiList.size(), Toast.LENGTH_SHORT).show();
            for (int i = 0; i < sampleContoareSelectiiList.size(); i++) {
                HashMap<String, String> selectie = sampleContoareSelectiiList.get(i);
                statementInsert.clearBindings();
                statementUpdate.clearBindings();

                // A non-numeric machine code throws NumberFormatException here. It is not an
                // SQLException, so it passes the catch, and finally rolls back every row written
                // so far.
                int codAparat = Integer.parseInt(String.valueOf(selectie.get(ContoareSelectiiModel.COL_COD_APARAT)));
                String codSelectie = selectie.get(ContoareSelectiiModel.COL_COD_SELECTIE);

                // existSelectieAparat opens and closes the connection itself. Because openCounter
                // is already at least one here, its close only decrements the counter, and the
                // transaction's connection stays open.
                if(existSelectieAparat(codAparat, codSelectie)) {
                    // The update binds the date and counter first and then the two key columns,
                    // matching the order of the ? marks in sqlUpdate.
                    statementUpdate.bindString(1, selectie.get(ContoareSelectiiModel.COL_DATA_CITIRE));
                    statementUpdate.bindString(2, String.valueOf(selectie.get(ContoareSelectiiModel.COL_CONTOR)));
                    statementUpdate.bindString(3, String.valueOf(selectie.get(ContoareSelectiiModel.COL_COD_APARAT)));
                    statementUpdate.bindString(4, selectie.get(ContoareSelectiiModel.COL_COD_SELECTIE));
                    statementUpdate.execute();
                } else {
                    statementInsert.bindString(1, String.valueOf(selectie.get(ContoareSelectiiModel.COL_COD_APARAT)));
                    statementInsert.bindString(2, selectie.get(ContoareSelectiiModel.COL_DATA_CITIRE));
                    statementInsert.bindString(3, selectie.get(ContoareSelectiiModel.COL_COD_SELECTIE));
                    statementInsert.bindString(4, String.valueOf(selectie.get(ContoareSelectiiModel.COL_CONTOR)));
                    statementInsert.executeInsert();
                }

            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza contoarele selectii !");
        } finally {
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext() , "Contoare selecții actualizate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Runs the same count query as exist, and insertOrUpdateDataFromServer uses it to choose
     * between update and insert. Example: with one row for machine 5 and selection "A1", the pair
     * (5, "A1") gives true and (5, "A2") gives false.
     */
    public boolean existSelectieAparat(int codAparat, String codSelectie) {
        int recNo = 0;
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT("+ContoareSelectiiModel.COL_COD_APARAT+") FROM "+ContoareSelectiiModel.TABLE+" WHERE "+ContoareSelectiiModel.COL_COD_APARAT+"="+codAparat+" AND "+ContoareSelectiiModel.COL_COD_SELECTIE+"=?; ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codSelectie)});

        if(c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        if(recNo > 0) exist = true;

        return exist;
    }


    /**
     * Returns the counter of the row with the greatest data_citire for this machine and selection,
     * or 0 when no row exists. data_citire is a TEXT column, so DESC orders the dates as strings.
     */
    public int getContorSelectieAparat(int codAparat, String codSelectie) {
        int contor = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT " + ContoareSelectiiModel.COL_CONTOR + " FROM " + ContoareSelectiiModel.TABLE
                + " WHERE " + ContoareSelectiiModel.COL_COD_APARAT + "=" + codAparat + " AND " + ContoareSelectiiModel.COL_COD_SELECTIE + "=? "
                + " ORDER BY " + ContoareSelectiiModel.COL_DATA_CITIRE + " DESC LIMIT 1; ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codSelectie)});

        if(c != null && c.moveToFirst()) {
            contor = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();
        return contor;
    }


    /**
     * Builds the endpoint by joining the app_url, app_dir and app_name parameters in that order
     * with no separator, then posts a form asking for this filler's rows of the table. Volley
     * delivers the callbacks on the main thread. Success wraps the body and calls
     * insertOrUpdateDataFromServer; failure shows a toast and writes nothing.
     */
    public void getContoareFromServer() {

        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String idFiller = parametrii.getValoare("filler_id");
        String app = parametrii.getValoare("app_name");

        String url = domeniu + dir + app;

        // A fresh queue is made for each call, and each callback stops it once the single request
        // has finished.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The response body must be a JSON array. A body like [{...}] becomes
                        // {"contoare_selectii":[{...}]}, so the parser finds the array under the
                        // table name.
                        contoareSelectiiAsString = "{\"contoare_selectii\":"+response+"}";

                        insertOrUpdateDataFromServer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        System.out.println("Contoare selectii eroare preluare!");
                        error.printStackTrace();
                        Toast.makeText( MainApplication.getContext(), "Eroare preluare contoare selectii de pe Server " +error, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // These are sent as form fields in the POST body; idOperator carries the filler_id
                // parameter read above.
                Map<String, String> params = new HashMap<String, String>();
                params.put("tipOperator", "filler");
                params.put("idOperator",  idFiller);
                params.put("tabela",      ContoareSelectiiModel.TABLE);
                params.put("actiune",     "get");
                return params;
            }
        };

        //Time out, retry and increase factor for error
        int timeout = 10000; //milliseconds
        // Sets a 10000 ms initial timeout and allows at most one retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout, 1, 1);
        stringRequest.setRetryPolicy(policy);

        requestQueue.add(stringRequest);
    }


    /**
     * Reads a whole asset as UTF-8 text, sizing the buffer from available(). Any failure prints
     * the trace and returns null, which makes the caller's JSON parse fail.
     */
    public String loadJSONFromAsset(String sampleDataFile) {
        String json = null;
        try {
            InputStream is = MainApplication.getContext().getAssets().open(sampleDataFile);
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
