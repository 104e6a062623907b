/*
 * Keeps the local aparate_tip table of machine-type codes and names. It builds the schema text,
 * clears the table, inserts single rows and looks a row up by cod. It fills the table two ways.
 * insertBulkSampleDataFromJSON reads a bundled asset and only inserts. getTipAparateFromServer
 * posts a request and, on reply, stores the wrapped text in tipAparateJSONAsString and calls
 * insertDataFromServer, which updates the name of each known cod and inserts the rest inside one
 * transaction. Each method opens the database through DatabaseManager and closes it before
 * returning, and exist does so too while that transaction is open.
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

public class AparateTipController {

    private AparateTipModel tipAparate = new AparateTipModel();

    // Create table TABLE
    public static String createTable() {
        // cod is both UNIQUE and the primary key, so there is at most one row per code;
        // aparate_plin declares foreign keys on this column with ON UPDATE and ON DELETE CASCADE.
        return "CREATE TABLE IF NOT EXISTS `aparate_tip`("
                + "`cod` TEXT NOT NULL UNIQUE, "
                + "`nume` TEXT, "
                + "PRIMARY KEY(`cod`)"
                + ");";
    }

    // delete TABLE
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // With no where clause every row is removed, but the table stays defined.
        db.delete("aparate_tip", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    // insert tip aparat
    public String insert(AparateTipModel tipAparat) {
        String tipAparatID = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("cod", tipAparat.getCod());
        values.put("nume", tipAparat.getNume());
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert returns the new rowid, not cod, and reports a failure such as
            // a duplicate cod as -1 instead of throwing, so a second insert of the same cod
            // returns "-1" and inserts nothing.
            tipAparatID = String.valueOf(db.insert("aparate_tip", null, values));
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            // Rethrown as an Error, which passes any catch of Exception further up; the finally
            // block still ends the transaction and closes the database.
            throw new Error("Nu am putut insera datele în tabela tip aparate !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return tipAparatID;
    }

    // check exist
    public boolean exist(String tip) {
        boolean exist = false;
        // String.valueOf turns a null code into the text "null", so the query then looks for that
        // literal cod instead of failing on a null bind argument.
        String cod = String.valueOf(tip);
        // open the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // the value is bound as a query parameter
        String sql =
                "SELECT COUNT(cod) "
                    + "FROM aparate_tip "
                    + "WHERE ";
        sql += "cod=?; ";

        Cursor c = db.rawQuery(sql, new String[]{cod});

        int recNo = 0;
        // COUNT always yields one row, and because cod is unique the count is 0 or 1.
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        // if record(s) were returned query is successful
        if (recNo > 0) {
            exist = true;
        }
        return exist;
    }

    // insert sample data
    public void insertBulkSampleDataFromJSON() {
        // open sqlite database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // names of the fields in the table
        final String COL_COD = "cod";
        final String COL_NUME = "nume";

        // prepare dummy sql statement
        String sqlInsertDummy = "INSERT INTO "
                + "aparate_tip VALUES (?,?);";
        // compile statement
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        // get records from JSON data
        ArrayList<HashMap<String, String>> sampleTipAparateList = new ArrayList<>();
        try {
            // A failure to read or parse is only printed. Records collected before the bad one
            // stay in the list and are still inserted, and if the asset is missing the list is
            // empty and nothing is written.
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/aparate_tip_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("aparate_tip");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                record.put(COL_COD, objRec.getString(COL_COD));
                record.put(COL_NUME, objRec.getString(COL_NUME));
                sampleTipAparateList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // beginTransaction
        db.beginTransaction();
        try {
            // for each record
            for (int i = 0; i < sampleTipAparateList.size(); i++) {
                // The statement inserts plain rows, so a cod already in the table makes
                // executeInsert throw a constraint SQLException and the whole batch rolls back.
                HashMap<String, String> tipAparat = sampleTipAparateList.get(i);

                // clean statement before bind
                statement.clearBindings();

                // bind each value with the column (Note: bind start with 1, not 0)
                statement.bindString(1, tipAparat.get(COL_COD));
                statement.bindString(2, tipAparat.get(COL_NUME));

                // this method will prevent unwanted injection be binding properly
                statement.executeInsert();
            }
            // setTransactionSuccessful
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            throw new Error("Nu am putut insera datele de test în tabela tip aparate !");
        } finally {
            db.endTransaction();
            statement.close();
            // The toast runs in finally, so it appears even when the batch rolled back and the
            // Error is propagating.
            DatabaseManager.getInstance().closeDatabase();
            // Display a toast
            Toast.makeText(MainApplication.getContext(), "Tipuri aparate inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    // insert or update records from server data
    private String tipAparateJSONAsString;
    /**
     * Expects tipAparateJSONAsString to hold {"aparate_tip":[...]}, set by
     * getTipAparateFromServer. Unset or malformed text shows the error toast and leaves the
     * table unchanged.
     */
    public void insertDataFromServer() {
        // open sqlite database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // names of the fields in the table
        final String COL_COD = "cod";
        // These names serve both as JSON keys and as column names.
        final String COL_NUME = "nume";

        // prepare dummy sql statement for insert
        String sqlInsert = "INSERT INTO "
                + "aparate_tip VALUES (?,?);";
        // compile statement
        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        // prepare dummy sql statement for update
        String sqlUpdate = " UPDATE "
                 + "aparate_tip SET "
                 + COL_NUME + "=?  WHERE "
                 + COL_COD + "=? ;";
        // compile statement
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);

        // get records from JSON data
        ArrayList<HashMap<String, String>> sampleTipAparateList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(tipAparateJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("aparate_tip");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                record.put(COL_COD, objRec.getString(COL_COD));
                record.put(COL_NUME, objRec.getString(COL_NUME));
                sampleTipAparateList.add(record);
            }
        } catch (Exception e) {
            // No transaction has begun yet, so closing the two statements and the database is
            // enough. Unlike the sample loader, records parsed before the error are discarded, and
            // an unset tipAparateJSONAsString also lands here.
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare tip aparate de pe Server", Toast.LENGTH_LONG).show();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }
        Toast.makeText(MainApplication.getContext(), "Tipuri de aparate de actualizat " + sampleTipAparateList.size(), Toast.LENGTH_SHORT).show();


        // beginTransaction
        db.beginTransaction();
        try {
            // for each record
            for (int i = 0; i < sampleTipAparateList.size(); i++) {
                // For example, local (A, Old) with server (A, New) updates nume to New, while
                // server (B, X) with no local B is inserted.
                HashMap<String, String> tipAparat = sampleTipAparateList.get(i);

                // clean statement before bind
                statementInsert.clearBindings();
                // Both are cleared because only one of them is bound for each record.
                statementUpdate.clearBindings();

                // if cod tip aparat existent -> atunci UPDATE, altfel -> INSERT
                if (exist(tipAparat.get(COL_COD))) {
                    // update
                    // bind each value with the column (Note: bind start with 1, not 0)
                    statementUpdate.bindString(1, tipAparat.get(COL_NUME));
                    // Bind order follows sqlUpdate: the new name first, then the cod in the WHERE
                    // clause.
                    statementUpdate.bindString(2, tipAparat.get(COL_COD));
                    // this method will prevent unwanted injection be binding properly
                    statementUpdate.execute();
                }
                else {
                    // insert
                    // bind each value with the column (Note: bind start with 1, not 0)
                    statementInsert.bindString(1, tipAparat.get(COL_COD));
                    // The INSERT has no column list, so values go in table order, cod then nume,
                    // as createTable defines them.
                    statementInsert.bindString(2, tipAparat.get(COL_NUME));

                    // this method will prevent unwanted injection be binding properly
                    statementInsert.executeInsert();
                }
            }
            // setTransactionSuccessful
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            throw new Error("Nu am putut insera datele de pe server în tabela tip aparate !");
        } finally {
            // An exception skips setTransactionSuccessful, so ending the transaction then rolls
            // back every record of this batch.
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            // Display a toast
            Toast.makeText(MainApplication.getContext(), "Tipuri aparate actualizate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }

    }

    public String loadJSONFromAsset(String file) {
        String json = null;
        try
        {
            InputStream is = MainApplication.getContext().getAssets().open(file);
            // The buffer is sized by available() and filled by one read call, so the result is the
            // bytes that single read delivers, decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when anything fails; the callers then hand null to JSONObject, whose exception they
        // catch.
        return json;
    }

    // get tipuri aparate from server
    public void getTipAparateFromServer() {
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String idFiller = parametrii.getValoare("filler_id");
        String app = parametrii.getValoare("app_name");
        // The parts are joined with no separator, so with app_url "h/", app_dir "d/" and app_name
        // "a" the URL is "h/d/a"; each part must carry its own slashes.
        String url = domeniu + dir + app;

        // A new queue is made for each call and stopped in whichever callback runs, so it serves
        // only this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                // The reply is expected to be a bare JSON array. Wrapping it gives
                // {"aparate_tip":[...]}, the form insertDataFromServer parses, and any other reply
                // ends in its error toast.
                tipAparateJSONAsString = "{\"aparate_tip\":" + response + "}";
                // Volley delivers responses on the main thread, so the database work and toasts of
                // insertDataFromServer run there.
                insertDataFromServer();
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                System.out.println("Tip aparate eroare preluare!");
                error.printStackTrace();
                Toast.makeText(MainApplication.getContext(), "Eroare preluare tip aparate de pe Server", Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("tipOperator", "filler");
                params.put("idOperator", idFiller);
                params.put("tabela", "aparate_tip");
                // These POST form fields name the operator, the table and the action; unlike the
                // aparate_plin request, this one sends no codProducator.
                params.put("actiune", "get");
                return params;
            }
        };
        // Queuing is asynchronous: the method returns before the reply arrives, and the table
        // changes later in the response callback.
        requestQueue.add(stringRequest);
    }





}
