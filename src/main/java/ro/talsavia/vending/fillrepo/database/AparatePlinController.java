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

/**
 * Keeps the aparate_plin table, one capacity per machine type and ingredient code, filled from a
 * bundled JSON sample or from the server. Every method gets the database from DatabaseManager and
 * hands it back with closeDatabase.
 */
public class AparatePlinController {

    private AparatePlinModel aparatePlin = new AparatePlinModel();

    // Create table TABLE
    public static String createTable() {
        // Each row points at aparate_tip.cod and ingrediente.cod. Renaming or deleting either one
        // cascades here, but SQLite applies these clauses only while foreign key enforcement is on
        // for the connection.
        return "CREATE TABLE IF NOT EXISTS `" + AparatePlinModel.TABLE + "`("
                + "`" + AparatePlinModel.COL_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "`" + AparatePlinModel.COL_TIP_APARAT + "` TEXT, "
                + "`" + AparatePlinModel.COL_COD_INGREDIENT + "` TEXT, "
                + "`" + AparatePlinModel.COL_CAPACITATE + "` REAL, "
                + "FOREIGN KEY (`" + AparatePlinModel.COL_TIP_APARAT + "`) REFERENCES `aparate_tip`(`cod`) ON UPDATE CASCADE ON DELETE CASCADE,"
                + "FOREIGN KEY (`" + AparatePlinModel.COL_COD_INGREDIENT + "`) REFERENCES `ingrediente`(`cod`) ON UPDATE CASCADE ON DELETE CASCADE"
                + ");";
    }

    // delete TABLE
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause removes every row, and the table itself stays.
        db.delete(AparatePlinModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    // insert capacitate aparat plin
    public int insert(AparatePlinModel aparatePlin) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int aparatPlinID;
        ContentValues values = new ContentValues();

        // _id is left out so AUTOINCREMENT assigns it. The returned rowid, narrowed to int, is
        // that value, or -1 when SQLiteDatabase.insert reports a failure.
        values.put(AparatePlinModel.COL_TIP_APARAT, aparatePlin.getTip_aparat());
        values.put(AparatePlinModel.COL_COD_INGREDIENT, aparatePlin.getCod_ingredient());
        values.put(AparatePlinModel.COL_CAPACITATE, aparatePlin.getCapacitate());

        db.beginTransaction();
        try {
            aparatPlinID = (int) db.insert(AparatePlinModel.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            throw new Error("Nu am putut insera datele în tabela aparate plin !");
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return aparatPlinID;
    }

    // insert sample data
    public void insertBulkSampleDataFromJSON() {
        // open sqlite database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // names of the fields in the table
        final String COL_ID = AparatePlinModel.COL_ID;
        // Records sit in an array under the "aparate_plin" key, and their keys are the column
        // names, so each record needs _id, tip_aparat, cod_ingredient and capacitate.
        final String COL_TIP_APARAT = AparatePlinModel.COL_TIP_APARAT;
        final String COL_COD_INGREDIENT = AparatePlinModel.COL_COD_INGREDIENT;
        final String COL_CAPACITATE = AparatePlinModel.COL_CAPACITATE;

        // prepare dummy sql statement
        String sqlInsertDummy = "INSERT INTO "
                + AparatePlinModel.TABLE + " VALUES (?,?,?,?);";

        // compile statement
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        // get records from the sample JSON asset
        ArrayList<HashMap<String, String>> sampleAparatePlinList = new ArrayList<>();
        // Any failure while reading or parsing is only printed. Records parsed before it are kept,
        // and with none the transaction below writes nothing.
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/aparate_plin_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray(AparatePlinModel.TABLE);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                // getString turns numeric JSON values into text, and a missing key throws, which
                // ends the parse at that record.
                record.put(COL_ID, objRec.getString(COL_ID));
                record.put(COL_TIP_APARAT, objRec.getString(COL_TIP_APARAT));
                record.put(COL_COD_INGREDIENT, objRec.getString(COL_COD_INGREDIENT));
                record.put(COL_CAPACITATE, objRec.getString(COL_CAPACITATE));

                sampleAparatePlinList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // beginTransaction
        db.beginTransaction();
        try {
            // for each record
            for (int i = 0; i < sampleAparatePlinList.size(); i++) {
                // Values bind by position in the CREATE TABLE column order. All go in as text, and
                // column affinity stores "3" as rowid 3 and "12.5" as the real 12.5.
                HashMap<String, String> plin = sampleAparatePlinList.get(i);

                // clean statement before bind
                statement.clearBindings();

                // bind each value with the column (Note: bind start with 1, not 0)
                statement.bindString(1, String.valueOf(plin.get(COL_ID)));
                statement.bindString(2, plin.get(COL_TIP_APARAT));
                statement.bindString(3, plin.get(COL_COD_INGREDIENT));
                statement.bindString(4, String.valueOf(plin.get(COL_CAPACITATE)));

                // this method will prevent unwanted injection be binding properly
                statement.executeInsert();
            }
            // setTransactionSuccessful
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            // A duplicate _id, in the file or already stored, fails the insert. The whole batch is
            // then rolled back and turned into an Error.
            throw new Error("Nu am putut insera datele de test în tabela aparate plin !");
        } finally {
            // The toast is in finally, so it shows whether the batch committed or rolled back.
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            // Display a toast
            Toast.makeText(MainApplication.getContext(), "Capacitate aparate inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the asset decoded as UTF-8, or null when it can't be opened or read.
     */
    public String loadJSONFromAsset(String file) {
        String json = null;
        try
        {
            InputStream is = MainApplication.getContext().getAssets().open(file);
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

    // check exist capacitate aparat
    public boolean exist(String tipAparat, String codIngredient) {
        // True when at least one row has this type and ingredient pair, and more than one matching
        // row also gives true.
        boolean exist = false;

        // open the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // values are bound as query parameters
        String sql =
                "SELECT COUNT(" + AparatePlinModel.COL_ID + ") "
                        + "FROM " + AparatePlinModel.TABLE + " "
                        + "WHERE ";
        sql += AparatePlinModel.COL_TIP_APARAT + "=? ";
        sql += " AND " + AparatePlinModel.COL_COD_INGREDIENT + "=?";
        sql += "; ";

        // String.valueOf turns a null argument into the text "null", so it matches only rows
        // holding that text.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(tipAparat), String.valueOf(codIngredient)});

        int recNo = 0;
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

    // insert or update aparate plin
    private String aparatePlinJSONAsString;

    /**
     * Expects aparatePlinJSONAsString to hold {"aparate_plin":[...]}, as set by
     * getAparatePlinFromServer. Unset or malformed text shows the error toast and leaves the
     * table unchanged.
     */
    public void insertOrUpdateDataFromServer() {
        // open sqlite database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // names of the fields in the table
        final String COL_ID = AparatePlinModel.COL_ID;
        final String COL_TIP_APARAT = AparatePlinModel.COL_TIP_APARAT;
        final String COL_COD_INGREDIENT = AparatePlinModel.COL_COD_INGREDIENT;
        final String COL_CAPACITATE = AparatePlinModel.COL_CAPACITATE;

        // prepare dummy sql statement for insert
        String sqlInsert = "INSERT INTO "
                + AparatePlinModel.TABLE + " VALUES (?,?,?,?);";
        // compile statement
        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);


        // prepare dummy sql statement for update
        String sqlUpdate = "UPDATE "
                + AparatePlinModel.TABLE + " SET "
                + COL_CAPACITATE + "=?  WHERE "
                + AparatePlinModel.COL_TIP_APARAT + "=?  AND "
                + AparatePlinModel.COL_COD_INGREDIENT + "=? ;";
        // compile statement
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);

        // get records from downloaded JSON data
        ArrayList<HashMap<String, String>> aparatePlinList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(aparatePlinJSONAsString);
            JSONArray jsonArray = obj.getJSONArray(AparatePlinModel.TABLE);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<>();
                record.put(COL_ID, objRec.getString(COL_ID));
                record.put(COL_TIP_APARAT, objRec.getString(COL_TIP_APARAT));
                record.put(COL_COD_INGREDIENT, objRec.getString(COL_COD_INGREDIENT));
                record.put(COL_CAPACITATE, objRec.getString(COL_CAPACITATE));

                aparatePlinList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare Aparate Plin de pe Server", Toast.LENGTH_LONG).show();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }
        Toast.makeText(MainApplication.getContext(), "Plin Aparate de actualizat " + aparatePlinList.size(), Toast.LENGTH_SHORT).show();

        // beginTransaction
        db.beginTransaction();
        try {
            // for each record
            for (int i = 0; i < aparatePlinList.size(); i++) {
                HashMap<String, String> aparatePlin = aparatePlinList.get(i);

                // clean statement before bind
                statementInsert.clearBindings();
                statementUpdate.clearBindings();

                // if tip aparat si ingredient existent -> atunci UPDATE capacitate, altfel -> INSERT
                String tipAparat = String.valueOf(aparatePlin.get(COL_TIP_APARAT));
                String codIngredient = String.valueOf(aparatePlin.get(COL_COD_INGREDIENT));
                // The match is on the type and ingredient pair, not on _id. Local (A, X, 10) with
                // server (_id 7, A, X, 12) becomes capacity 12 under the local _id. A new pair is
                // inserted under a new local _id, since the server's may already be taken here.
                // exist opens the database again while this transaction is open.
                if (exist(tipAparat, codIngredient)) {
                    // UPDATE capacitate aparat plin
                    // bind each value with the column (Note: bind start with 1, not 0)
                    statementUpdate.bindString(1, aparatePlin.get(COL_CAPACITATE));
                    statementUpdate.bindString(2, aparatePlin.get(COL_TIP_APARAT));
                    statementUpdate.bindString(3, aparatePlin.get(COL_COD_INGREDIENT));
                    // this method will prevent unwanted injection be binding properly
                    statementUpdate.execute();
                }
                else {
                    // INSERT capacitate aparat plin
                    // bind each value with the column (Note: bind start with 1, not 0)
                    statementInsert.bindNull(1);
                    statementInsert.bindString(2, aparatePlin.get(COL_TIP_APARAT));
                    statementInsert.bindString(3, aparatePlin.get(COL_COD_INGREDIENT));
                    statementInsert.bindString(4, String.valueOf(aparatePlin.get(COL_CAPACITATE)));
                    // this method will prevent unwanted injection be binding properly
                    statementInsert.executeInsert();
                }
            }
            // setTransactionSuccessful
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            throw new Error("Nu am putut insera datele în tabela aparate plin !");
        } finally {
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            // Display a toast
            Toast.makeText(MainApplication.getContext(), "Plin Aparate actualizate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    // get aparate plin from server
    public void getAparatePlinFromServer() {
        // The URL is app_url, app_dir and app_name joined as they are, so any slashes must be part
        // of the stored values.
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String idFiller = parametrii.getValoare("filler_id");
        String codProducator = parametrii.getValoare("cod_producator_ingrediente");
        String app = parametrii.getValoare("app_name");
        String url = domeniu + dir + app;

        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The bare array from the server is wrapped under "aparate_plin" to match
                        // the sample asset's shape. Volley calls this on the main thread, where
                        // the toasts can show.
                        aparatePlinJSONAsString = "{\"aparate_plin\":" + response + "}";
                        insertOrUpdateDataFromServer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        System.out.println("Aparate Plin eroare preluare!");
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(), "Eroare preluare Aparate Plin de pe Server", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // These are sent as form fields of the POST body, and tabela carries the table
                // name.
                Map<String, String> params = new HashMap<String, String>();
                params.put("tipOperator", "filler");
                params.put("idOperator", idFiller);
                params.put("tabela", aparatePlin.TABLE);
                params.put("codProducator", codProducator);
                params.put("actiune", "get");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

}
