/*
 * Keeps a local SQLite table of machines (aparate) in step with JSON data, either from a bundled
 * asset or from a server. getAparateFromServer builds its URL and POST parameters from values
 * stored through ParametriiController, wraps the returned array under the key "aparate" into
 * aparateJSONAsString, and then calls insertOrUpdateDataFromServer. That method parses the string
 * into string maps and, in one transaction, updates rows whose cod already exists and inserts the
 * others. aparateJSONAsString is the only state shared between calls, so it must be set before
 * either server-insert method runs. Each database method opens the database through
 * DatabaseManager and closes it again before returning.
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

import static ro.talsavia.vending.fillrepo.MainApplication.getContext;

/**
 * Prelucrare date pt tabela aparate
 */


public class AparateController {

    /**
     * Only used to read the static TABLE name when the POST parameters are built; its instance
     * fields are never set in this class.
     */
    private AparateModel aparate = new AparateModel();
    /**
     * Holds the server reply as {"aparate":[...]}; written in the Volley response listener and
     * parsed by insertDataFromServer and insertOrUpdateDataFromServer.
     */
    private String aparateJSONAsString;

    /**
     * cod and serie are UNIQUE, so inserting a second row with the same value of either raises a
     * constraint error. The ON UPDATE/ON DELETE CASCADE clause belongs to the locatii key only,
     * and SQLite enforces foreign keys only when they are turned on for the connection.
     */
    public static String createTable()
    {
        return "CREATE TABLE IF NOT EXISTS `"+AparateModel.TABLE+"`(" +
                "`"+AparateModel.COL_COD+"` INTEGER NOT NULL UNIQUE, " +
                "`"+AparateModel.COL_SERIE+"` TEXT NOT NULL UNIQUE, " +
                "`"+AparateModel.COL_TIP_APARAT+"` TEXT NOT NULL , " +
                "`"+AparateModel.COL_ID_LOCATIE+"` INTEGER NOT NULL, " +
                "`"+AparateModel.COL_ALOCAT+"` INTEGER NOT NULL DEFAULT 0 CHECK(0 OR 1), " +
                "`"+AparateModel.COL_AUDIT+"` INTEGER NOT NULL DEFAULT 0 CHECK(0 OR 1), " +
                "FOREIGN KEY (`"+AparateModel.COL_TIP_APARAT+"`) REFERENCES `aparate_tip`(`cod`)," +
                "FOREIGN KEY (`"+AparateModel.COL_ID_LOCATIE+"`) REFERENCES `locatii`(`_id`)" +
                " ON UPDATE CASCADE ON DELETE CASCADE);";
    }
    /**
     * A null where clause removes every row but keeps the table.
     */
    public void delete()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(AparateModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The parameter shadows the field of the same name; the row is built from the parameter's
     * getters.
     */
    public int insert(AparateModel aparate)
    {
        int aparatSN;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(AparateModel.COL_COD, aparate.getCod());
        values.put(AparateModel.COL_SERIE, aparate.getSerie());
        values.put(AparateModel.COL_TIP_APARAT, aparate.getTip_aparat());
        values.put(AparateModel.COL_ID_LOCATIE, aparate.getId_locatie());

        values.put(AparateModel.COL_ALOCAT, aparate.getAlocat());
        values.put(AparateModel.COL_AUDIT, aparate.getAudit());

        // SQLiteDatabase.insert reports a failed insert by returning -1, so a constraint violation
        // normally ends up in aparatSN rather than in the catch block.
        db.beginTransaction();
        try
        {
            aparatSN = (int) db.insert(AparateModel.TABLE, null, values);
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            // Error is not a subclass of Exception, so callers catching Exception do not stop it;
            // the finally block still ends the transaction and closes the database.
            throw new Error("Nu am putut insera datele în tabela aparate !");
        }
        finally
        {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
            // Being in finally, this toast runs on every exit path of the insert.
            Toast.makeText(getContext(), "Aparate inserate în baza de date locală ", Toast.LENGTH_SHORT).show();

        }

        // This is SQLite's rowid, not cod: cod is INTEGER UNIQUE but not the primary key, so the
        // two can differ.
        return aparatSN;
    }

    /**
     Inserare Metoda Bulk Insert (date test)
     */
    public void insertBulkSampleDataFromJSON() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Prepared statement
        String sqlInsertDummy = "INSERT INTO " + AparateModel.TABLE
                + " VALUES (?,?,?,?,?,?);";
        // The INSERT names no columns, so the six placeholders follow the column order in
        // createTable: cod, serie, tip_aparat, id_locatie, alocat, audit.
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        // Parsing finishes before any write, so the transaction below only covers the inserts.
        ArrayList<HashMap<String, String>> sampleAparateList = new ArrayList<HashMap<String, String>>();

        try {

            // If the asset cannot be read or parsed, the exception is only printed; records
            // collected before the failure stay in the list and are still inserted below.
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/aparate_sample_data.json"));
            // Getting Array of aparate
            JSONArray jsonArray = obj.getJSONArray("aparate");

            // looping through all aparate
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString throws if a record lacks any of the six keys, which ends the loop at
                // that record.
                JSONObject objRec = jsonArray.getJSONObject(i);

                // tmp hashmap for single aparat
                HashMap<String, String> record = new HashMap<String, String>();

                // adding each child node to HashMap key => value
                record.put(AparateModel.COL_COD, objRec.getString(AparateModel.COL_COD));
                record.put(AparateModel.COL_SERIE, objRec.getString(AparateModel.COL_SERIE));
                record.put(AparateModel.COL_TIP_APARAT, objRec.getString(AparateModel.COL_TIP_APARAT));
                record.put(AparateModel.COL_ID_LOCATIE, objRec.getString(AparateModel.COL_ID_LOCATIE));
                record.put(AparateModel.COL_ALOCAT, objRec.getString(AparateModel.COL_ALOCAT));
                record.put(AparateModel.COL_AUDIT, objRec.getString(AparateModel.COL_AUDIT));

                sampleAparateList.add(record);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        db.beginTransaction();
        try {
            // Values are bound as text; SQLite's INTEGER column affinity stores numeric text such
            // as "12" as the integer 12.
            for (int i = 0; i < sampleAparateList.size(); i++) {
                HashMap<String, String> aparat = sampleAparateList.get(i);
                // Clears the previous record's values because the same compiled statement is
                // reused for each record.
                statement.clearBindings();

                statement.bindString(1, String.valueOf(aparat.get(AparateModel.COL_COD)));

                statement.bindString(2, aparat.get(AparateModel.COL_SERIE));
                statement.bindString(3, aparat.get(AparateModel.COL_TIP_APARAT));
                statement.bindString(4, String.valueOf(aparat.get(AparateModel.COL_ID_LOCATIE)));
                statement.bindString(5, String.valueOf(aparat.get(AparateModel.COL_ALOCAT)));
                statement.bindString(6, String.valueOf(aparat.get(AparateModel.COL_AUDIT)));

                // A duplicate cod or serie raises SQLiteConstraintException, a subclass of
                // android.database.SQLException, which the catch below turns into an Error.
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // setTransactionSuccessful was not reached, so endTransaction rolls back every row of
            // this batch.
            throw new Error("Nu am putut insera datele de test în tabela aparate !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(getContext(), "Aparate inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     Inserare date preluate de pe server
     */
    public void insertDataFromServer() {

        // Same flow as the sample loader, but the input is aparateJSONAsString.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Prepared statement
        String sqlInsert = "INSERT INTO " + AparateModel.TABLE
                + " VALUES (?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsert);

        ArrayList<HashMap<String, String>> aparateList = new ArrayList<HashMap<String, String>>();

        try {

            // A parse failure goes to the catch below, which closes the statement and database and
            // returns before any transaction, so the table is unchanged.
            JSONObject obj = new JSONObject(aparateJSONAsString);
            // Getting Array of aparate
            JSONArray jsonArray = obj.getJSONArray("aparate");

            // looping through all aparate
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);

                // tmp hashmap for single aparat
                HashMap<String, String> record = new HashMap<String, String>();

                // adding each child node to HashMap key => value
                record.put(AparateModel.COL_COD, objRec.getString(AparateModel.COL_COD));
                record.put(AparateModel.COL_SERIE, objRec.getString(AparateModel.COL_SERIE));
                record.put(AparateModel.COL_TIP_APARAT, objRec.getString(AparateModel.COL_TIP_APARAT));
                record.put(AparateModel.COL_ID_LOCATIE, objRec.getString(AparateModel.COL_ID_LOCATIE));
                record.put(AparateModel.COL_ALOCAT, objRec.getString(AparateModel.COL_ALOCAT));
                record.put(AparateModel.COL_AUDIT, objRec.getString(AparateModel.COL_AUDIT));


                aparateList.add(record);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Eroare preluare aparate de pe Server", Toast.LENGTH_LONG).show();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }
        // Shows how many records were parsed before writing begins.
        Toast.makeText(getContext(), "Tipuri de aparate de inserat "+ aparateList.size(), Toast.LENGTH_SHORT).show();
        db.beginTransaction();
        try {
            // Plain INSERT only: if any cod or serie is already in the table, the batch fails and
            // is rolled back; insertOrUpdateDataFromServer handles rows that already exist.
            for (int i = 0; i < aparateList.size(); i++) {
                HashMap<String, String> aparat = aparateList.get(i);
                statement.clearBindings();

                statement.bindString(1, String.valueOf(aparat.get(AparateModel.COL_COD)));

                statement.bindString(2, aparat.get(AparateModel.COL_SERIE));
                statement.bindString(3, aparat.get(AparateModel.COL_TIP_APARAT));
                statement.bindString(4, String.valueOf(aparat.get(AparateModel.COL_ID_LOCATIE)));
                statement.bindString(5, String.valueOf(aparat.get(AparateModel.COL_ALOCAT)));
                statement.bindString(6, String.valueOf(aparat.get(AparateModel.COL_AUDIT)));

                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Same rollback as in the sample loader; none of this batch is kept.
            throw new Error("Nu am putut insera datele în tabela aparate !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(getContext(), "Aparate inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     Verifica daca exista aparatul
     */
    public boolean exist(int codAparat)
    {
        // cod is UNIQUE, so the count is 0 or 1.
        boolean exist = false;
        int recNo = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // codAparat is an int, so it is concatenated unquoted; for example 7 gives WHERE cod=7.
        String sql = "SELECT COUNT(" + AparateModel.COL_COD + ") FROM "
                + AparateModel.TABLE
                + " WHERE " + AparateModel.COL_COD +"=" + codAparat+ "; ";

        Cursor c = db.rawQuery(sql, null);
        // COUNT always yields one row, so moveToFirst succeeds whenever the query runs.
        if (c != null && c.moveToFirst())
        {
            recNo = c.getInt(0);
        }
        c.close();

        // Called once per record from insertOrUpdateDataFromServer while that method has the
        // database open and a transaction running, so this open/close pair nests inside it.
        DatabaseManager.getInstance().closeDatabase();

        if(recNo > 0)
        {
            exist = true;
        }

        return exist;
    }

    /**
     Inserare sau actualizare date preluate de pe server
     */
    public void insertOrUpdateDataFromServer() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Prepared statements
        String sqlInsert = "INSERT INTO " + AparateModel.TABLE + " VALUES (?,?,?,?,?,?);";

        // Parameters 1 to 5 set serie, tip_aparat, id_locatie, alocat and audit; parameter 6 is
        // the cod in the WHERE clause.
        String sqlUpdate = "UPDATE "+ AparateModel.TABLE
                + " SET " + AparateModel.COL_SERIE+"=?, " + AparateModel.COL_TIP_APARAT+"=?, " + AparateModel.COL_ID_LOCATIE+"=?, " + AparateModel.COL_ALOCAT+"=?, " + AparateModel.COL_AUDIT+"=? "
                + " WHERE " + AparateModel.COL_COD + "=? ;";

        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);


        // All parsing is done before any write, as in the other loaders.
        ArrayList<HashMap<String, String>> aparateList = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject obj = new JSONObject(aparateJSONAsString);
            // Getting Array of aparate
            JSONArray jsonArray = obj.getJSONArray("aparate");

            // looping through all aparate
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);

                // tmp hashmap for single aparat
                HashMap<String, String> record = new HashMap<String, String>();

                // adding each child node to HashMap key => value
                record.put(AparateModel.COL_COD, objRec.getString(AparateModel.COL_COD));
                record.put(AparateModel.COL_SERIE, objRec.getString(AparateModel.COL_SERIE));
                record.put(AparateModel.COL_TIP_APARAT, objRec.getString(AparateModel.COL_TIP_APARAT));
                record.put(AparateModel.COL_ID_LOCATIE, objRec.getString(AparateModel.COL_ID_LOCATIE));
                record.put(AparateModel.COL_ALOCAT, objRec.getString(AparateModel.COL_ALOCAT));
                record.put(AparateModel.COL_AUDIT, objRec.getString(AparateModel.COL_AUDIT));

                aparateList.add(record);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Eroare preluare aparate de pe Server", Toast.LENGTH_LONG).show();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }
        // If parsing fails, the error toast is shown and nothing is written.
        Toast.makeText(getContext(), "Aparate de actualizat "+ aparateList.size(), Toast.LENGTH_SHORT).show();
        // One transaction spans every update and insert, so a failure anywhere leaves the table as
        // it was.
        db.beginTransaction();
        try {
            for (int i = 0; i < aparateList.size(); i++) {
                HashMap<String, String> aparat = aparateList.get(i);
                // Both statements are reused on every pass, so their bindings are reset each time.
                statementInsert.clearBindings();
                statementUpdate.clearBindings();

                // A cod that is not numeric throws NumberFormatException, which the SQLException
                // handler does not catch; finally still ends the transaction unmarked, so earlier
                // rows are rolled back.
                int codAparat = Integer.parseInt(String.valueOf(aparat.get(AparateModel.COL_COD)));

                // Example: a reply with cod 5 (already stored) and cod 9 (new) runs UPDATE ...
                // WHERE cod=5 and INSERT for 9; stored rows whose cod is absent from the reply are
                // left as they are.
                if(exist(codAparat) == true)
                {
                    statementUpdate.bindString(1, aparat.get(AparateModel.COL_SERIE));
                    statementUpdate.bindString(2, aparat.get(AparateModel.COL_TIP_APARAT));
                    statementUpdate.bindString(3, String.valueOf(aparat.get(AparateModel.COL_ID_LOCATIE)));
                    statementUpdate.bindString(4, String.valueOf(aparat.get(AparateModel.COL_ALOCAT)));
                    statementUpdate.bindString(5, String.valueOf(aparat.get(AparateModel.COL_AUDIT)));
                    // Binds cod to the WHERE placeholder, the last of the six.
                    statementUpdate.bindString(6, String.valueOf(aparat.get(AparateModel.COL_COD)));
                    statementUpdate.execute();
                }
                else
                {
                    statementInsert.bindString(1, String.valueOf(aparat.get(AparateModel.COL_COD)));
                    statementInsert.bindString(2, aparat.get(AparateModel.COL_SERIE));
                    statementInsert.bindString(3, aparat.get(AparateModel.COL_TIP_APARAT));
                    statementInsert.bindString(4, String.valueOf(aparat.get(AparateModel.COL_ID_LOCATIE)));
                    statementInsert.bindString(5, String.valueOf(aparat.get(AparateModel.COL_ALOCAT)));
                    statementInsert.bindString(6, String.valueOf(aparat.get(AparateModel.COL_AUDIT)));

                    // An insert can still fail here if the new row's serie belongs to another
                    // stored cod, because serie is UNIQUE too.
                    statementInsert.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela aparate !");
        } finally {
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            // Runs in finally, so it appears whether or not the batch was kept.
            Toast.makeText(getContext(), "Aparate actualizate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Citirea continutului unui fisier JSON din assets
     * @param fileName - numele fisierului json
     * @return continutul fisierului sau null la eroare
     */
    public String loadJSONFromAsset(String fileName) {
        // Stays null if opening, reading or decoding throws; callers then parse null.
        String json = null;
        try {

            InputStream is = MainApplication.getContext().getAssets().open(fileName);
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();

        }
        return json;

    }

    /**
     * Preluare id locatie a aparatului din baza de date
     * @param codAparat - codul aparatului
     * @return id-ul locatiei sau 0 daca aparatul nu exista
     */
    public int getIdLocatieAparat(int codAparat)
    {
        // Remains 0 when no machine has this cod.
        int idLocatie = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(); // cea care va rula comenzile pe BD

        // LIMIT 1 returns at most one row, so the do-while below runs at most once.
        String selectSQL = "SELECT DISTINCT "+ AparateModel.COL_ID_LOCATIE
                    + " FROM " + AparateModel.TABLE
                    + " WHERE " + AparateModel.COL_COD +"=" + codAparat
                    + " LIMIT 1";
        Cursor c = db.rawQuery(selectSQL, null);
        if (c.moveToFirst()) {
            do {
                idLocatie = c.getInt(0);

            } while (c.moveToNext());

        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return idLocatie;
    }



    /**
     * Preluare de pe server a Aparate in format JSON (metoda POST reqest)
     */
    public void getAparateFromServer()
    {

        // Preluare date din tabela parametrii
        ParametriiController parametrii = new ParametriiController();
        // All four values come from the parametrii table, so the request depends on them being
        // stored first.
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String idFiller = parametrii.getValoare("filler_id");
        String app = parametrii.getValoare("app_name");

        // Plain concatenation with no separators, so any slashes must already be part of the
        // stored values.
        String url= domeniu+dir+app;

        // A new queue is made on each call and stopped in both listeners once the single request
        // ends.
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        //  Process the JSON
                        aparateJSONAsString = "{\"aparate\":"+response+"}";

                       // The local table is written only after a successful reply.
                       insertOrUpdateDataFromServer();

                    }
                }, new Response.ErrorListener() {

            // On failure nothing is written, so the local table keeps its previous rows.
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                System.out.println("Aparate eroare preluare!");
                error.printStackTrace();
                Toast.makeText(getContext(),
                        "Eroare preluare aparate de pe Server",
                        Toast.LENGTH_LONG).show();
            }

        })

        {
            @Override

            protected Map<String, String> getParams()

            {
                // Sent as form fields: operator type, filler id, table name and the action "get".
                Map<String, String> params = new HashMap<String, String>();

                params.put("tipOperator",  "filler");
                params.put("idOperator",  idFiller);
                params.put("tabela",  aparate.TABLE);
                params.put("actiune", "get");

                return params;
            }
        };

        // 10000 ms timeout, one retry, backoff multiplier 1.0: Volley adds timeout × multiplier on
        // retry, so the second attempt waits up to 20000 ms, giving two attempts at most.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // The request runs asynchronously, so this method returns before any data arrives.
        requestQueue.add(stringRequest);



    }


}
