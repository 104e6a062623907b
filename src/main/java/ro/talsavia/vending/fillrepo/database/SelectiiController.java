/*
 * Keeps a local SQLite table of unique selection codes and fills it from three sources: single
 * inserts, a sample JSON asset, or a Volley POST to the configured server. For the server path,
 * getSelectiiFromServer stores the wrapped response in selectiiJSONAsString and then calls
 * insertDataFromServer, which parses that field and inserts only codes that exist() does not find.
 * getCoduriSelectii reads back at most nr_max_selectii codes into a fixed-size array. Each
 * database method opens through DatabaseManager and closes again before returning, including on
 * the early-return error path.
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

public class SelectiiController {
    private SelectiiModel selectii;
    /**
     * Holds the last server response wrapped as a JSON object; insertDataFromServer reads it, so
     * it must be set by the response listener before that method runs.
     */
    private String selectiiJSONAsString;

    /**
     * Constructor
     * Initializam campurile
     */
    public SelectiiController() {
        this.selectii = new SelectiiModel();
    }

    /**
     * Return the SQL statement for creating selectii table
     *
     * @return String SQL statement for creating selectii table
     */
    public static String createTable() {
        // cod is both UNIQUE and the primary key, so a second row with the same code is rejected
        // by the database rather than stored twice.
        return "CREATE TABLE IF NOT EXISTS `selectii`(" +
                "`cod` TEXT NOT NULL UNIQUE, " +
                "PRIMARY KEY(`cod`));";
    }

    /**
     * Sterge înregistrările din tabela Selecții
     */
    public void delete() {
        // A null where clause removes every row; the open and close calls are paired so the
        // manager can release the connection.
        DatabaseManager.getInstance().openDatabase().delete("selectii",
                null,
                null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Insereaza codul de selectie in tabela selectii din baza de date locala
     *
     * @param selectii Date despre selectii
     * @return String id-ul randului inserat in baza
     */
    public String insert(SelectiiModel selectii) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("cod", selectii.getCod());

        String selectieID = null;

        db.beginTransaction();
        try {
            // SQLiteDatabase.insert returns the new rowid as a long, or -1 when the row is
            // rejected, for example on a duplicate cod; the result is returned as its decimal
            // string.
            selectieID = String.valueOf(db.insert("selectii", null, values));
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela selecții !");

        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
            // Because the toast sits in finally, it is shown even when the insert throws and the
            // Error propagates.
            Toast.makeText(MainApplication.getContext(),
                    "Selecții inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }

        return selectieID;
    }

    /**
     * Insereaza datele de test (sample data) in tabela selecții din baza de date locala
     */
    public void insertBulkSampleDataFromJSON() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Definim insert statement
        String sqlInsertDummy = "INSERT INTO selectii VALUES (?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        // Obtinem date de test din fisierul JSON (asset/samples/filename.json)
        ArrayList<HashMap<String, String>> sampleSelectiiList = new ArrayList<HashMap<String, String>>();

        try {
            // If the asset cannot be read, loadJSONFromAsset returns null and parsing fails here;
            // the exception is caught below and the list stays empty, so an empty transaction is
            // committed.
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/selectii_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("selectii");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);

                HashMap<String, String> record = new HashMap<String, String>();
                record.put("cod", objRec.getString("cod"));

                sampleSelectiiList.add(record);
            }
        } catch (Exception e) {
            // Records parsed before a malformed entry remain in the list and are still inserted.
            e.printStackTrace();
        }

        db.beginTransaction();

        try {
            for (int i = 0; i < sampleSelectiiList.size(); i++) {
                HashMap<String, String> selectie = sampleSelectiiList.get(i);

                statement.clearBindings();
                statement.bindString(1, selectie.get("cod"));

                // A code already in the table makes executeInsert throw a constraint exception,
                // which is a SQLException, so the Error is thrown and, with no
                // setTransactionSuccessful, the whole batch is rolled back.
                statement.executeInsert();
            }

            db.setTransactionSuccessful();

        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela selecții !");

        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(),
                    "Selecții inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Citeste datele de test (sample data) dintr-un fisierul JSON
     * <p>
     * Se apeleaza in methoda  insertBulkSampleDataFromJSON()
     *
     * @param file nume fisierul JSON
     * @return JSON data
     */
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {

            InputStream is = MainApplication.getContext().getAssets().open(file);

            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing asset, yields null rather than an exception; callers
            // must handle that when parsing.
            return null;
        }

        return json;
    }

    /**
     * Insereaza datele descărcate de pe server în tabela selecții din baza de date locala
     */
    public void insertDataFromServer() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Definim insert statement
        String sqlInsert = "INSERT INTO selectii VALUES (?);";
        SQLiteStatement statement = db.compileStatement(sqlInsert);

        // Obtinem date din raspunsul JSON primit de la server
        ArrayList<HashMap<String, String>> selectiiList = new ArrayList<HashMap<String, String>>();

        // If the response is not valid JSON or a record lacks cod, the error toast is shown and
        // nothing is inserted.
        try {
            // If the response is not valid JSON or a record lacks cod, the error toast is shown
            // and nothing is inserted.
            JSONObject obj = new JSONObject(selectiiJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("selectii");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);

                HashMap<String, String> record = new HashMap<String, String>();
                record.put("cod", objRec.getString("cod"));

                selectiiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare coduri selecții de pe Server", Toast.LENGTH_LONG).show();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }

        // The count includes codes that will be skipped below because they already exist.
        Toast.makeText(MainApplication.getContext(), "Selectii de inserat " + selectiiList.size(), Toast.LENGTH_SHORT).show();

        db.beginTransaction();

        try {
            for (int i = 0; i < selectiiList.size(); i++) {

                HashMap<String, String> selectia = selectiiList.get(i);

                String codSelectie = selectia.get("cod");

                // Bindings are cleared before the existence check so no value from the previous
                // iteration carries over.
                statement.clearBindings();

                //daca nu exista codul de selectie inseram
                if (!exist(codSelectie)) {
                    statement.bindString(1, codSelectie);
                    statement.executeInsert();
                }
            }

            db.setTransactionSuccessful();

        } catch (SQLException e) {
            throw new Error("Nu am putut insera codurile de selecție în tabela aparate !");

        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(),
                    "Coduri selecții inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Verifica existenta unui cod de selectie in baza de date locala
     *
     * @param codSelectie - codul ce va fi cautat in baza de date
     * @return true if found record
     */
    public boolean exist(String codSelectie) {

        int recNo = 0;
        boolean exist = false;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT(cod)"
                + " FROM selectii"
                + " WHERE cod=?; ";
        // The code is passed as a bound argument, so quotes or other characters in it are not
        // parsed as SQL.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codSelectie)});

        if (c != null && c.moveToFirst()) {
            // COUNT always yields one row; since cod is unique, the value is 0 or 1.
            recNo = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        if (recNo > 0)
            exist = true;

        return exist;
    }

    /**
     * Preia codurile de selectie de pe server și le inserează în baza de date locală
     */
    public void getSelectiiFromServer() {
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        final String idFiller = parametrii.getValoare("filler_id");
        String app = parametrii.getValoare("app_name");
        // The three parameters are joined with no separator added, so any slashes must already be
        // part of the stored values.
        String url = domeniu + dir + app;

        // A new queue is created on every call; both listeners stop it once the single request has
        // answered or failed.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The server body is expected to be a JSON array; for example
                        // [{"cod":"A1"}] becomes {"selectii":[{"cod":"A1"}]}, the shape
                        // insertDataFromServer reads.
                        selectiiJSONAsString = "{\"selectii\":" + response + "}";
                        insertDataFromServer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        System.out.println("Eroare preluare coduri selecții de pe server!");
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(),
                                "Eroare preluare coduri selecții de pe Server", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // These form fields are sent in the POST body and tell the server the operator
                // type, the filler id, the table and the action.
                params.put("tipOperator", "filler");
                params.put("idOperator", idFiller);
                params.put("tabela", "selectii");
                params.put("actiune", "get");

                return params;
            }

        };

        // Timeout of 10000 ms with one retry; Volley adds timeout times the multiplier on each
        // retry, so with 1.0 the retry waits 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, (float) 1.0)); //10000 == 10 sec

        requestQueue.add(stringRequest);
    }

    /**
     * Returneaza dintr-o baza de date nr_selectii coduri
     *
     * @return coduri Object[]
     */
    public Object[] getCoduriSelectii() {

        //se preia valoarea din tabela parametrii Meridian
        int nrSelectii = Integer.parseInt((new ParametriiController()).getValoare("nr_max_selectii"));
        // Slots beyond the number of stored codes stay null; with nr_max_selectii 5 and three
        // codes, indexes 3 and 4 are null.
        Object[] coduri = new Object[nrSelectii];

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT cod"
                + " FROM selectii"
                + " LIMIT " + nrSelectii
                + ";";
        Cursor c = db.rawQuery(sql, null);
        int i = 0;


        // Rows come back in no specified order, since the query has no ORDER BY.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

            coduri[i++] = c.getString(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return coduri;
    }
}
