/*
 * Keeps a local SQLite table named audit, with cod as its unique key and nume as text, and fills
 * it either from a bundled JSON asset or from a server response. Each database method borrows the
 * connection with DatabaseManager's openDatabase and returns it with closeDatabase before leaving.
 * The server path is asynchronous: getAuditFromServer posts a Volley request, and its success
 * callback wraps the reply, stores it in auditJSONAsString and calls insertOrUpdateDataFromServer.
 * That method parses the stored text, then inserts new codes and updates existing ones inside one
 * transaction. Toasts report progress and failures to the user.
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

public class AuditController{

    private AuditModel audit;
    /**
     * Null until a server fetch succeeds; onResponse sets it just before calling
     * insertOrUpdateDataFromServer, which is the only reader.
     */
    private String auditJSONAsString;

    /**
     * Constructor
     */
    public AuditController() {
        audit = new AuditModel();
    }

    /**
     * Creare tabela audit
     */
    public static String createTable() {
        // IF NOT EXISTS lets the statement run again without error, and UNIQUE plus the primary
        // key on cod make a second row with the same cod fail.
        String query = "CREATE TABLE IF NOT EXISTS `audit`(" +
                "`cod` TEXT NOT NULL UNIQUE, " +
                "`nume` TEXT, " +
                "PRIMARY KEY(`cod`));";
        return query;
    }

    /**
     * Delete all data from table
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause removes every row but keeps the table itself.
        db.delete("audit", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Inserare inregistrare in tabela audit
     * @param audit
     * @return id inregistrare
     */
    public String insert(AuditModel audit) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("cod", audit.getCod());
        values.put("nume", audit.getNume());

        db.beginTransaction();
        String auditCod ;

        try {
            // SQLiteDatabase.insert reports a failed insert, such as a duplicate cod, by returning
            // -1 instead of throwing, so the caller gets "-1" then, and otherwise the new rowid as
            // text, e.g. "3".
            auditCod = String.valueOf(db.insert("audit", null, values));
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela tip audit !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

        return auditCod;
    }

    /**
     * Inserarea inregistrarilor de test din fisierul JSON in tabela AUDIT
     */
    public void insertBulkSampleDataFromJSON() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Positional VALUES must follow the column order from createTable: cod first, then nume.
        String sqlInsertDummy = "INSERT INTO audit VALUES (?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);
        ArrayList<HashMap<String, String>> sampleAuditList  = new ArrayList<>();
        //insert dummy data
        try {
            // All records are parsed into memory before any write. If parsing stops partway, for
            // example the third object lacks nume, the first two records stay in the list and are
            // still inserted. A null from loadJSONFromAsset makes the JSONObject constructor
            // throw, leaving the list empty.
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/audit_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("audit");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                record.put("cod", objRec.getString("cod"));
                record.put("nume", objRec.getString("nume"));
                sampleAuditList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One transaction covers every insert. A duplicate cod, such as when the sample data is
        // already present, makes executeInsert throw, and the whole batch rolls back.
        db.beginTransaction();
        try {
            for (int i = 0; i < sampleAuditList.size(); i++) {
                HashMap<String, String> auditul = sampleAuditList.get(i);
                // The compiled statement is reused for each record, so old bindings are cleared
                // before the new values are bound.
                statement.clearBindings();
                statement.bindString(1, auditul.get("cod"));
                statement.bindString(2, auditul.get("nume"));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela audit !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            // Because this runs in finally, the toast also appears when the Error above is thrown.
            Toast.makeText(MainApplication.getContext(), "Nomenclator Audit inserat în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get data from json asset file
     * @param json calea fisierului din assets
     * @return continutul fisierului sau null la eroare
     */
    public String loadJSONFromAsset(String json) {
        String json_string = null;
        try {
            InputStream is = MainApplication.getContext().getAssets().open(json);
            // The buffer size comes from available(), and a single read fills it before the bytes
            // are decoded as UTF-8. Any exception is logged, and the method returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json_string = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json_string;
    }

    /**
     * Lista tuturor inregistrarilor din tabela audit
     */
    public ArrayList<HashMap<String, String>> getAuditList() {
        ArrayList<HashMap<String, String>> elementeAuditList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT cod, nume FROM audit;";
        Cursor c = db.rawQuery(selectSQL, null);

        // On an empty table moveToFirst returns false, so the caller gets an empty list, not null.
        if (c.moveToFirst()) {
            do{
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("cod", c.getString(0));
                record.put("nume", c.getString(1));
                elementeAuditList.add(record);

            } while(c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return elementeAuditList;
    }

    /**
     * Verificare daca exista auditul cu codul specificat in tabela audit
     */
    public boolean exist(String codAudit) {
        int recNo = 0;
        boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT(cod) FROM audit WHERE cod=?; ";
        // String.valueOf turns a null code into the text "null". Because cod is unique, the count
        // is only ever 0 or 1.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codAudit)});
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if ( recNo > 0 )
            exist = true;
        return exist;
    }

    /**
     * Insereaza sau updateaza tabela audit din JSON
     */
    public void insertOrUpdateDataFromServer() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Insert placeholders bind cod then nume. The update binds nume first and cod second,
        // matching the order of its own placeholders.
        String sqlInsert = "INSERT INTO " + "audit" + " VALUES (?,?);";
        String sqlUpdate = "UPDATE " + "audit" + " SET " + "nume"
                + "=?  WHERE " + "cod" + "=? ;";

        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);
        ArrayList<HashMap<String, String>> auditList  = new ArrayList<>();

        // A parse failure, or a missing or null response, shows the error toast and nothing is
        // written.
        try {
            JSONObject obj = new JSONObject(auditJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("audit");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                record.put("cod", objRec.getString("cod"));
                record.put("nume", objRec.getString("nume"));
                auditList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare Audit de pe Server", Toast.LENGTH_LONG).show();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }

        // Shows how many records will be written, before any database change.
        Toast.makeText(MainApplication.getContext(), "Audit nomenclator de actualizat " + auditList.size(), Toast.LENGTH_SHORT).show();

        // Records are parsed before the transaction begins, so an empty array commits nothing and
        // still shows both toasts.
        db.beginTransaction();

        try {
            for (int i = 0; i < auditList.size(); i++) {
                HashMap<String, String> audit = auditList.get(i);
                statementInsert.clearBindings();
                statementUpdate.clearBindings();

                // A record whose cod is absent gives the text "null" here.
                String codAudit = String.valueOf(audit.get("cod"));

                // exist decides per record whether to update or insert. With server records A and
                // B and only A stored, A gets its nume overwritten and B is added.
                if (exist(codAudit)) {
                    statementUpdate.bindString(1, audit.get("nume"));
                    statementUpdate.bindString(2, audit.get("cod"));
                    statementUpdate.execute();
                } else {
                    statementInsert.bindString(1, audit.get("cod"));
                    statementInsert.bindString(2, audit.get("nume"));
                    statementInsert.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Without setTransactionSuccessful, endTransaction in finally rolls back every record
            // of this run, not just the failing one.
            throw new Error("Nu am putut insera datele în tabela audit !");
        } finally {
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Audit actualizat în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Preluare audit nomenclator de pe server
     */
    public void getAuditFromServer() {
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String idFiller = parametrii.getValoare("filler_id");
        String app = parametrii.getValoare("app_name");
        // The three parameter values are joined with no separator. For example, "a", "b/" and "c"
        // give "ab/c", so any slashes must already be in the stored values.
        String url = domeniu + dir + app;

        // Each call builds a new queue, and both callbacks stop it after the single response
        // arrives.
        final RequestQueue queue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // The server reply is expected to be a bare JSON array. Wrapping it as the
                        // value of key audit gives the object shape that
                        // insertOrUpdateDataFromServer reads; for example,
                        // [{"cod":"1","nume":"x"}] becomes {"audit":[{"cod":"1","nume":"x"}]}.
                        auditJSONAsString = "{\"audit\":" + response + "}";
                        insertOrUpdateDataFromServer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        System.out.println("Audit eroare preluare!");
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(), "Eroare preluare Audit de pe Server", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tipOperator", "filler");
                params.put("idOperator", idFiller);
                params.put("tabela", "audit");
                params.put("actiune", "get");
                return params;
            }
        };
        /** Add the request to the RequestQueue.*/
        queue.add(stringRequest);
    }
}
