/*
 * Keeps a local SQLite table of places (id, name, locality, latitude, longitude) and fills it from
 * a bundled JSON asset or from a server response. Every method opens the database through the
 * DatabaseManager singleton and calls closeDatabase before returning, so each open is paired with
 * one close. getLocatiiFromServer posts a request whose URL and operator id come from
 * ParametriiController. Its success callback wraps the returned array as {"locatii": ...} in
 * locatiiJSONAsString and then calls insertOrUpdateDataFromServer. insertDataFromServer parses
 * that same field, so it must be set by a server response before either server insert method runs.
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.talsavia.vending.fillrepo.MainApplication;

public class LocatiiController {

    private LocatiiModel locatii = new LocatiiModel();
    /**
     * Holds the last server response wrapped as a JSON object with a "locatii" array; only
     * onResponse assigns it, and both server insert methods parse it.
     */
    private String locatiiJSONAsString;

    /**
     * Returns the DDL for the table; IF NOT EXISTS lets it run on every database creation without
     * failing, and INTEGER PRIMARY KEY makes _id the SQLite rowid, so inserts that omit it get the
     * next id automatically.
     */
    public static String createTable() {
        String createTable = "CREATE TABLE IF NOT EXISTS `locatii`(" +
                " `_id` INTEGER PRIMARY KEY, " +
                " `nume` TEXT NOT NULL, " +
                " `localitate` TEXT, " +
                " `latitudine` TEXT, " +
                " `longitudine` TEXT); ";
        return createTable;
    }

    public void delete() {
        // A null where clause removes every row, which leaves the table structure in place.
        DatabaseManager.getInstance().openDatabase().delete("locatii", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * _id is not put into the values, so SQLite assigns it; the returned value is that new row id
     * narrowed from long to int.
     */
    public int insert(LocatiiModel locatii) {
        int locatieID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("nume", locatii.getNume());
        values.put("localitate", locatii.getLocaliate());
        values.put("latitudine", locatii.getLatitudine());
        values.put("longitudine", locatii.getLongitudine());
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // so -1 can reach the caller as the id.
            locatieID = (int) db.insert("locatii", null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela locații !");
        } finally {
            // Ending the transaction without setTransactionSuccessful rolls it back, and the
            // database is closed on both the success and the exception path.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return locatieID;
    }

    /**
     * Insert Sample Data in Table
     */
    public void insertBulkSampleDataFromJSON() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // No column list is given, so the five placeholders must follow the table's column order:
        // _id, nume, localitate, latitudine, longitudine.
        String sqlInsertDummy = "INSERT INTO " + "locatii" + " VALUES (?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);
        ArrayList<HashMap<String, String>> sampleLocatiiList = new ArrayList<HashMap<String, String>>();
        // A parse failure is only printed; records read before the failing element stay in the
        // list, and an empty list still produces an empty committed transaction.
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/locatii_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("locatii");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("_id", objRec.getString("_id"));
                record.put("nume", objRec.getString("nume"));
                record.put("localitate", objRec.getString("localitate"));
                record.put("latitudine", objRec.getString("latitudine"));
                record.put("longitudine", objRec.getString("longitudine"));
                sampleLocatiiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.beginTransaction();
        try {
            for (int i = 0; i < sampleLocatiiList.size(); i++) {
                HashMap<String, String> locatia = sampleLocatiiList.get(i);
                statement.clearBindings();
                // _id is bound from the asset value, so a row whose _id already exists fails the
                // primary key constraint and aborts the whole batch.
                statement.bindString(1, String.valueOf(locatia.get("_id")));
                statement.bindString(2, locatia.get("nume"));
                statement.bindString(3, locatia.get("localitate"));
                statement.bindString(4, locatia.get("latitudine"));
                statement.bindString(5, locatia.get("longitudine"));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela locații !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            // Shown from finally, so the toast appears whether the transaction committed or the
            // Error is propagating.
            Toast toast = Toast.makeText(MainApplication.getContext(), "Locații inserate în baza de date locală ", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public String loadJSONFromAsset(String file) {
        // Stays null if opening or reading the asset throws, and the null is returned to the
        // caller.
        String json = null;
        try {
            // open the asset file for reading
            InputStream inputStream = MainApplication.getContext().getAssets().open(file);
            // get the file size (dimension)
            int size = inputStream.available();
            // build a 'buffer' (byte array) to hold the json data (the called "buffer" because the read data will be temporarily held into it)
            byte[] buffer = new byte[size];
            // read the data in memory
            inputStream.read(buffer);
            // close the stream
            inputStream.close();
            // get a String from the bytes buffer, in UTF-8 format
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Matches the name exactly and returns {latitude, longitude}; when no row matches, both
     * entries are empty strings, for example {"", ""}.
     */
    public String[] getGeolocationByLocationName(String locatieNume) {
        String latitudine = "", longitudine = "";
        String[] geolocatie = {latitudine, longitudine};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // LIMIT 1 means that when several rows share a name, only the first row SQLite yields is
        // used.
        String sqlGeolocation = "SELECT latitudine, longitudine FROM locatii WHERE nume=? LIMIT 1;";
        Cursor c = db.rawQuery(sqlGeolocation, new String[]{String.valueOf(locatieNume)});
        if (c != null && c.moveToFirst()) {
            latitudine = c.getString(0);
            longitudine = c.getString(1);
        }
        c.close();
        geolocatie[0] = latitudine;
        geolocatie[1] = longitudine;
        DatabaseManager.getInstance().closeDatabase();
        return geolocatie;
    }

    /**
     * Joins each place to the aparate rows that reference it through id_locatie and returns "name,
     * locality" for the given cod; a row (A, B) gives "A, B", and no match gives null.
     */
    public String getLoc(int codAparat) {
        String loc = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT nume, localitate FROM locatii " +
                "INNER JOIN aparate ON _id=id_locatie " +
                "WHERE cod=" +codAparat+ " ORDER BY _id DESC LIMIT 1 ; ";
        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            // A NULL locality comes back from getString as null, and string concatenation then
            // yields "A, null".
            loc = c.getString(0) + ", " + c.getString(1);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return loc;
    }

    /**
     * Returns each distinct locality once, sorted ascending; localitate is nullable and SQLite
     * sorts NULL first, so the list can start with a null entry.
     */
    public List<String> getDistintictLocalitati() {
        List<String> localitati = new ArrayList<String>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT localitate FROM locatii ORDER BY localitate ASC;";
        Cursor c = db.rawQuery(selectSQL, null);
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (c.moveToFirst()) {
            do {
                localitati.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return localitati;
    }

    // inserts the locations received from the server into the local table
    public void insertDataFromServer() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlInsert = "INSERT INTO " + "locatii" +
                "(" + "_id" +
                ", " + "nume" +
                ", " + "localitate" +
                ", " + "latitudine" +
                ", " + "longitudine" + ") " +
                "VALUES (?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsert);
        ArrayList<HashMap<String, String>> sampleLocatiiList = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject obj = new JSONObject(locatiiJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("locatii");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("_id", objRec.getString("_id"));
                record.put("nume", objRec.getString("nume"));
                record.put("localitate", objRec.getString("localitate"));
                record.put("latitudine", objRec.getString("latitudine"));
                record.put("longitudine", objRec.getString("longitudine"));

                sampleLocatiiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare locații de pe Server", Toast.LENGTH_LONG).show();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }
        // The count shown is the number of records parsed, before any of them is written.
        Toast toast = Toast.makeText(MainApplication.getContext(), "Locații de inserat " + sampleLocatiiList.size(), Toast.LENGTH_SHORT);
        toast.show();
        db.beginTransaction();
        try {
            for (int i = 0; i < sampleLocatiiList.size(); i++) {
                HashMap<String, String> locatia = sampleLocatiiList.get(i);
                statement.clearBindings();
                statement.bindString(1, String.valueOf(locatia.get("_id")));
                statement.bindString(2, locatia.get("nume"));
                statement.bindString(3, locatia.get("localitate"));
                statement.bindString(4, locatia.get("latitudine"));
                statement.bindString(5, locatia.get("longitudine"));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
            Toast t = Toast.makeText(MainApplication.getContext(), "Locații inserate în baza de date locală!", Toast.LENGTH_LONG);
            t.show();
        } catch (SQLException e) {
            // Any constraint or SQL failure is rethrown as an Error; finally then ends the
            // transaction without marking it successful, so none of the records are kept.
            throw new Error("Nu am putut insera datele web în tabela locații !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Counts rows with the given _id; because _id is the primary key, the count is 0 or 1.
     */
    public boolean exist(int idLocatie) {
        int recNo = 0; boolean exist = false;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT(" + "_id" + ") FROM " + "locatii" + " WHERE " + "_id" + "=" +idLocatie+ "; ";
        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if (recNo > 0 ) {
            exist = true;
        }
        return exist;
    }


    /**
     * Upserts each server record by id: rows whose _id already exists are updated in place, and
     * the rest are inserted with that _id, all in one transaction.
     */
    public void insertOrUpdateDataFromServer() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlInsert = "INSERT INTO " + "locatii" +
                "(" + "_id" +
                ", " + "nume" +
                ", " + "localitate" +
                ", " + "latitudine" +
                ", " + "longitudine" + ") " +
                "VALUES (?,?,?,?,?);";
        String sqlUpdate = "UPDATE " + "locatii" + " SET " +
                "nume" + "=?, " +
                "localitate" + "=?, " +
                "latitudine" + "=?, " +
                "longitudine" + "=?  WHERE " +
                "_id" + "=? ;";
        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        // Both statements are compiled once and reused for every record, which is why each
        // iteration clears the bindings of both.
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);

        ArrayList<HashMap<String, String>> sampleLocatiiList = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject obj = new JSONObject(locatiiJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("locatii");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("_id", objRec.getString("_id"));
                record.put("nume", objRec.getString("nume"));
                record.put("localitate", objRec.getString("localitate"));
                record.put("latitudine", objRec.getString("latitudine"));
                record.put("longitudine", objRec.getString("longitudine"));

                sampleLocatiiList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare locații de pe Server", Toast.LENGTH_LONG).show();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }
        Toast toast = Toast.makeText(MainApplication.getContext(), "Locații de actualizat " + sampleLocatiiList.size(), Toast.LENGTH_SHORT);
        toast.show();
        db.beginTransaction();
        try {
            for (int i = 0; i < sampleLocatiiList.size(); i++) {
                HashMap<String, String> locatia = sampleLocatiiList.get(i);
                statementInsert.clearBindings();
                statementUpdate.clearBindings();
                // A non-numeric _id throws NumberFormatException, which the SQLException catch
                // does not handle; finally still ends the transaction uncommitted and closes the
                // statements.
                int idL = Integer.parseInt(String.valueOf(locatia.get("_id")));
                // exist opens and closes the database through DatabaseManager again while this
                // method's handle and transaction are still open, so the lookup is nested inside
                // the outer open.
                if (exist(idL)) {
                    // exist, update
                    statementUpdate.bindString(1, locatia.get("nume"));
                    statementUpdate.bindString(2, locatia.get("localitate"));
                    statementUpdate.bindString(3, locatia.get("latitudine"));
                    statementUpdate.bindString(4, locatia.get("longitudine"));
                    // The fifth placeholder is the WHERE _id, so the id is bound last, after the
                    // four SET values.
                    statementUpdate.bindString(5, String.valueOf(locatia.get("_id")));
                    statementUpdate.execute();
                } else {
                    // not exist insert
                    statementInsert.bindString(1, String.valueOf(locatia.get("_id")));
                    statementInsert.bindString(2, locatia.get("nume"));
                    statementInsert.bindString(3, locatia.get("localitate"));
                    statementInsert.bindString(4, locatia.get("latitudine"));
                    statementInsert.bindString(5, locatia.get("longitudine"));
                    statementInsert.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele web în tabela locații !");
        } finally {
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The URL is app_url, app_dir and app_name joined with no separator, so the stored values must
     * contain their own slashes.
     */
    public void getLocatiiFromServer() {
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String idFiller = parametrii.getValoare("filler_id");
        String app = parametrii.getValoare("app_name");
        String url = domeniu + dir + app;
        // A new queue is built for each call and stopped in whichever callback runs, so each call
        // serves a single request.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    // Volley delivers this callback on the main thread by default, so the parse
                    // and the database upsert below run there.
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The server body is expected to be a bare JSON array; wrapping it under
                        // "locatii" gives the shape that insertOrUpdateDataFromServer parses.
                        locatiiJSONAsString = "{\"locatii\":" + response + "}";
                        insertOrUpdateDataFromServer();
                        // This toast follows the upsert call even when that method returned early
                        // after its own parse-error toast.
                        Toast t = Toast.makeText(MainApplication.getContext(), "Locații actualizate în baza de date locală!", Toast.LENGTH_LONG);
                        t.show();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        System.out.println("Locații eroare preluare!");
                        error.printStackTrace();
                        Toast toast = Toast.makeText(MainApplication.getContext(), "Eroare preluare locații de pe Server", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // tipul operatorului: filler
                params.put("tipOperator", "filler");
                // pentru filler trimitem id user
                params.put("idOperator", idFiller);
                // trimitem numele tabelei si actiunea
                params.put("tabela", "locatii");
                // idFiller is the local read from ParametriiController at call time, captured by
                // this anonymous class.
                params.put("actiune", "get");
                return params;
            }
        };
        // Allows one retry; the first attempt times out after 10000 ms, and with a backoff
        // multiplier of 1.0 the retry waits 10000 + 10000 × 1.0 = 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy( 10 * 1000 , 1, 1.0f));
        // add the request to a new RequestQueue
        requestQueue.add(stringRequest);
    }
}
