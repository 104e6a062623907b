/*
 * Stores the counter readings of vending machines in a local SQLite table keyed by machine code,
 * and fills that table from a bundled JSON sample file or from a server reply.
 * getContoareFromServer reads the address parts and the operator id through ParametriiController
 * and posts a Volley request. It wraps the returned array as {"contoare_aparate": ...} in the
 * contoareAparateAsString field, then calls insertOrUpdateDataFromServer, which inserts rows for
 * new machine codes and updates the rows that already exist. The JSON loaders first parse every
 * record into a list of string maps, then write the list in one transaction through a compiled
 * statement with seven positional parameters. getUltimeleContoare reads back the counters of one
 * machine, and the database methods reach SQLite through DatabaseManager's openDatabase and
 * closeDatabase.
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
import com.android.volley.RetryPolicy;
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
 * Keeps no database handle between calls: each method opens through DatabaseManager and closes
 * when done. The only state shared across methods is contoareAparateAsString, written by the
 * server callback and read by the two FromServer methods.
 */
public class ContoareAparateController {

    private ContoareAparateModel contoareAparate;

    // Variabila pentru salvarea string-ului cu rezultatul de la server
    private String contoareAparateAsString;

    public ContoareAparateController() {
        contoareAparate = new ContoareAparateModel();
    }


    /**
     * Only returns the DDL text, and the caller has to execute it. Because cod_aparat is the
     * primary key, the table holds at most one reading per machine, and a second plain INSERT with
     * the same code fails on the constraint. The foreign key to aparate(cod) cascades, so
     * renumbering or deleting a machine also renumbers or removes its counters, though SQLite
     * enforces this only when foreign keys are switched on for the connection.
     */
    public static String createTable() {

        String sql = "CREATE TABLE IF NOT EXISTS `contoare_aparate`(`cod_aparat` INTEGER PRIMARY KEY, `data_citire` TEXT, " +
                "`contor_general` INTEGER NOT NULL, `contor_bani_total` REAL, `contor_bani_partial` REAL, `contor_rest` REAL, " +
                "`contor_teste` INTEGER, FOREIGN KEY (`cod_aparat`) REFERENCES `aparate`(`cod`) ON UPDATE CASCADE ON DELETE CASCADE);";

        return sql;

    }


    /**
     * A null where-clause removes every row of the table, and this runs outside any explicit
     * transaction.
     */
    public void delete() {

        DatabaseManager.getInstance().openDatabase()
                .delete(ContoareAparateModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();

    }


    /**
     * Returns the rowid from SQLiteDatabase.insert cast to int. Since cod_aparat is an INTEGER
     * PRIMARY KEY it is the rowid, so a successful insert of cod_aparat 17 returns 17.
     * SQLiteDatabase.insert reports failures such as a duplicate code by returning -1 instead of
     * throwing, so -1 is the usual failure result.
     */
    public int insert(ContoareAparateModel val) { // inserare cu transaction

        int cod = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(ContoareAparateModel.COL_COD_APARAT, val.getCod_aparat());
        contentValues.put(ContoareAparateModel.COL_DATA_CITIRE, val.getData_citire());
        contentValues.put(ContoareAparateModel.COL_CONTOR_GENERAL, val.getContor_general());
        contentValues.put(ContoareAparateModel.COL_CONTOR_BANI_TOTAL, val.getContor_bani_total());
        contentValues.put(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL, val.getContor_bani_partial());
        contentValues.put(ContoareAparateModel.COL_CONTOR_REST, val.getContor_rest());
        contentValues.put(ContoareAparateModel.COL_CONTOR_TESTE, val.getContor_teste());

        // The single insert still runs inside a transaction, so endTransaction in the finally
        // block rolls it back unless setTransactionSuccessful was reached.
        db.beginTransaction(); // begin the transaction
        try {
            cod = (int) db.insert(ContoareAparateModel.TABLE, null, contentValues);
            db.setTransactionSuccessful(); // transaction is successful and all the records have been inserted
        } catch (SQLException e) {
            // Rethrows as java.lang.Error, which catch (Exception) blocks in callers do not
            // intercept. The finally block still ends the transaction and closes the database.
            throw new Error("Nu am putut insera datele în tabela " + ContoareAparateModel.TABLE + " !");
        } finally {
            db.endTransaction(); // end the transaction
            DatabaseManager.getInstance().closeDatabase();
        }
        return cod;

    }


    /**
     * Counts the rows that carry the given code. Because cod_aparat is the primary key the count
     * is 0 or 1, and the int is concatenated straight into the SQL, so it needs no quoting.
     */
    public boolean exist(int cod_aparat) {

        int recNo = 0;
        boolean exist = false;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT(cod_aparat) FROM " + ContoareAparateModel.TABLE + " WHERE " + ContoareAparateModel.COL_COD_APARAT +
                "=" + cod_aparat + "; ";

        Cursor cursor = database.rawQuery(sql, null);
        // With no result row, recNo stays 0 and the method returns false.
        if (cursor != null && cursor.moveToFirst()) {
            recNo = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        if (recNo > 0) {
            exist = true;
        }

        return exist;

    }


    /**
     * Expects the asset to hold a top-level object with a contoare_aparate array whose items carry
     * each column name as a key. All items are inserted in one transaction. A parse failure is
     * only printed: records read before it are still inserted, and if none were read, an empty
     * transaction runs and the success toast still appears.
     */
    public void insertBulkSampleDataFromJSON() { // metoda pentru încarcare sample data de test din fișierul json

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // With no column list, the seven placeholders bind in table order: cod_aparat,
        // data_citire, contor_general, contor_bani_total, contor_bani_partial, contor_rest,
        // contor_teste.
        String sqlInsertDummy = "INSERT INTO " + ContoareAparateModel.TABLE + " VALUES (?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        // inserare contoare din fișierul json cu date de test
        ArrayList<HashMap<String, String>> sampleContoareAparateList = new ArrayList<HashMap<String, String>>();

        try {
            // If loadJSONFromAsset returns null, building the JSONObject throws, the catch below
            // absorbs it and the list stays empty.
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/contoare_aparate_sample_data.json")); // fișier json cu date de test
            JSONArray jsonArray = obj.getJSONArray("contoare_aparate");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                // getString turns numbers into text, so {"cod_aparat": 5} and {"cod_aparat": "5"}
                // both store "5". A missing key throws and stops the loop at that record.
                record.put(ContoareAparateModel.COL_COD_APARAT, objRec.getString(ContoareAparateModel.COL_COD_APARAT));
                record.put(ContoareAparateModel.COL_DATA_CITIRE, objRec.getString(ContoareAparateModel.COL_DATA_CITIRE));
                record.put(ContoareAparateModel.COL_CONTOR_GENERAL, objRec.getString(ContoareAparateModel.COL_CONTOR_GENERAL));
                record.put(ContoareAparateModel.COL_CONTOR_BANI_TOTAL, objRec.getString(ContoareAparateModel.COL_CONTOR_BANI_TOTAL));
                record.put(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL, objRec.getString(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL));
                record.put(ContoareAparateModel.COL_CONTOR_REST, objRec.getString(ContoareAparateModel.COL_CONTOR_REST));
                record.put(ContoareAparateModel.COL_CONTOR_TESTE, objRec.getString(ContoareAparateModel.COL_CONTOR_TESTE));
                sampleContoareAparateList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        db.beginTransaction(); // begins the transaction
        try {

            // Parsing is finished before the transaction begins, so no JSON error can occur while
            // the transaction is open.
            for (int i = 0; i < sampleContoareAparateList.size(); i++) { // muta in baza locala contoarele din lista
                HashMap<String, String> aparat = sampleContoareAparateList.get(i); // ia pe rand aparatele din lista
                // One compiled statement is reused for every row, and clearing the bindings drops
                // the previous row's values before the new ones are bound.
                statement.clearBindings(); // intai curata valorile anterioare din statement
                // Every value is bound as text. SQLite column affinity converts numeric text in
                // INTEGER and REAL columns, so "12.5" is stored in contor_bani_total as 12.5.
                statement.bindString(1, String.valueOf(aparat.get(ContoareAparateModel.COL_COD_APARAT)));
                statement.bindString(2, aparat.get(ContoareAparateModel.COL_DATA_CITIRE));
                statement.bindString(3, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_GENERAL)));
                statement.bindString(4, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_BANI_TOTAL)));
                statement.bindString(5, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL)));
                statement.bindString(6, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_REST)));
                statement.bindString(7, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_TESTE)));
                // A cod_aparat already in the table makes executeInsert throw
                // SQLiteConstraintException, which is a SQLException. The catch then skips
                // setTransactionSuccessful, so every row of this batch is rolled back.
                statement.executeInsert(); // insereaza valorile in tabela
            }
            db.setTransactionSuccessful(); // transaction is successful and all the records have been inserted
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela " + ContoareAparateModel.TABLE + " !");
        } finally {
            db.endTransaction(); // end the transaction
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            // Sits in finally, so the toast also shows when the Error above is being thrown.
            Toast.makeText(MainApplication.getContext(), "Contoare aparate inserate în baza de date locală ",
                    Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Reads contoareAparateAsString, which is only set in the response callback of
     * getContoareFromServer. If it is not valid JSON with a contoare_aparate array, the error
     * toast is shown and no rows are written.
     */
    public void insertDataFromServer() { // inserare date din stringul json preluat de la server


        // Inserts only: a code that already has a row violates the primary key, and the whole
        // batch is rolled back as in insertBulkSampleDataFromJSON.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlInsertDummy = "INSERT INTO " + ContoareAparateModel.TABLE + " VALUES (?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        // inserare contoare din stringul json primit de la server
        ArrayList<HashMap<String, String>> contoareAparateList = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject obj = new JSONObject(contoareAparateAsString);
            JSONArray jsonArray = obj.getJSONArray("contoare_aparate");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put(ContoareAparateModel.COL_COD_APARAT, objRec.getString(ContoareAparateModel.COL_COD_APARAT));
                record.put(ContoareAparateModel.COL_DATA_CITIRE, objRec.getString(ContoareAparateModel.COL_DATA_CITIRE));
                record.put(ContoareAparateModel.COL_CONTOR_GENERAL, objRec.getString(ContoareAparateModel.COL_CONTOR_GENERAL));
                record.put(ContoareAparateModel.COL_CONTOR_BANI_TOTAL, objRec.getString(ContoareAparateModel.COL_CONTOR_BANI_TOTAL));
                record.put(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL, objRec.getString(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL));
                record.put(ContoareAparateModel.COL_CONTOR_REST, objRec.getString(ContoareAparateModel.COL_CONTOR_REST));
                record.put(ContoareAparateModel.COL_CONTOR_TESTE, objRec.getString(ContoareAparateModel.COL_CONTOR_TESTE));
                contoareAparateList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare contoare de pe Server", Toast.LENGTH_LONG).show();
            // The early return skips the transaction block and its finally clause, so this path
            // closes the statement and the database itself.
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }


        db.beginTransaction(); // begins the transaction
        try {

            // Shows how many records were parsed before any of them is written.
            Toast.makeText(MainApplication.getContext(), "Contare aparate de actualizat : " + contoareAparateList.size(), Toast.LENGTH_SHORT).show();

            for (int i = 0; i < contoareAparateList.size(); i++) { // muta in baza locala contoarele din lista
                HashMap<String, String> aparat = contoareAparateList.get(i); // ia pe rand aparatele din lista
                statement.clearBindings(); // intai curata valorile anterioare din statement
                statement.bindString(1, String.valueOf(aparat.get(ContoareAparateModel.COL_COD_APARAT)));
                statement.bindString(2, aparat.get(ContoareAparateModel.COL_DATA_CITIRE));
                statement.bindString(3, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_GENERAL)));
                statement.bindString(4, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_BANI_TOTAL)));
                statement.bindString(5, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL)));
                statement.bindString(6, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_REST)));
                statement.bindString(7, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_TESTE)));
                statement.executeInsert(); // insereaza valorile in tabela
            }
            db.setTransactionSuccessful(); // transaction is successful and all the records have been inserted
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela " + ContoareAparateModel.TABLE + " !");
        } finally {
            db.endTransaction(); // end the transaction
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Contoare aparate inserate în baza de date locală ",
                    Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Parses the same way as insertDataFromServer, but chooses between INSERT and UPDATE for each
     * record by calling exist. Because of this, repeated downloads refresh existing rows instead
     * of failing on the primary key.
     */
    public void insertOrUpdateDataFromServer() { // inserare date din stringul json preluat de la server dacă nu există încă sau update dacă există cod aparat

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlInsert = "INSERT INTO " + ContoareAparateModel.TABLE + " VALUES (?,?,?,?,?,?,?);";

        // The binding order differs from the insert: the six SET values take parameters 1 to 6,
        // and the code in the WHERE clause is parameter 7.
        String sqlUpdate = "UPDATE " + ContoareAparateModel.TABLE +
                " SET " +
                ContoareAparateModel.COL_DATA_CITIRE + "=?, " +
                ContoareAparateModel.COL_CONTOR_GENERAL + "=?, " +
                ContoareAparateModel.COL_CONTOR_BANI_TOTAL + "=?, " +
                ContoareAparateModel.COL_CONTOR_BANI_PARTIAL + "=?, " +
                ContoareAparateModel.COL_CONTOR_REST + "=?, " +
                ContoareAparateModel.COL_CONTOR_TESTE + "=?" +
                "  WHERE " +
                ContoareAparateModel.COL_COD_APARAT + "=?" + " ;";

        // Both statements are compiled once before the loop and reused for every record; each path
        // closes them.
        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);

        // inserare contoare din stringul json primit de la server
        ArrayList<HashMap<String, String>> contoareAparateList = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject obj = new JSONObject(contoareAparateAsString);
            JSONArray jsonArray = obj.getJSONArray("contoare_aparate");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put(ContoareAparateModel.COL_COD_APARAT, objRec.getString(ContoareAparateModel.COL_COD_APARAT));
                record.put(ContoareAparateModel.COL_DATA_CITIRE, objRec.getString(ContoareAparateModel.COL_DATA_CITIRE));
                record.put(ContoareAparateModel.COL_CONTOR_GENERAL, objRec.getString(ContoareAparateModel.COL_CONTOR_GENERAL));
                record.put(ContoareAparateModel.COL_CONTOR_BANI_TOTAL, objRec.getString(ContoareAparateModel.COL_CONTOR_BANI_TOTAL));
                record.put(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL, objRec.getString(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL));
                record.put(ContoareAparateModel.COL_CONTOR_REST, objRec.getString(ContoareAparateModel.COL_CONTOR_REST));
                record.put(ContoareAparateModel.COL_CONTOR_TESTE, objRec.getString(ContoareAparateModel.COL_CONTOR_TESTE));
                contoareAparateList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare contoare de pe Server", Toast.LENGTH_LONG).show();
            // The early return skips the later finally clause, so both statements and the database
            // are closed here.
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }


        db.beginTransaction(); // begins the transaction
        try {

            Toast.makeText(MainApplication.getContext(), "Contoare aparate de actualizat " + contoareAparateList.size(), Toast.LENGTH_SHORT).show();

            for (int i = 0; i < contoareAparateList.size(); i++) { // muta in baza locala contoarele din lista
                HashMap<String, String> aparat = contoareAparateList.get(i); // ia pe rand aparatele din lista

                // Both statements are cleared for every record, so neither carries values over
                // from the branch taken on the previous record.
                statementInsert.clearBindings(); // intai curata valorile anterioare din statement
                statementUpdate.clearBindings(); // intai curata valorile anterioare din statement

                // parseInt accepts only integer text, so a code sent as "5.0" throws
                // NumberFormatException. That is not a SQLException, so it escapes the catch, and
                // the finally clause ends the transaction without success, which rolls back the
                // rows already written.
                int codAparat = Integer.parseInt(String.valueOf(aparat.get(ContoareAparateModel.COL_COD_APARAT)));

                // exist opens its own query through DatabaseManager for each record while this
                // transaction is open.
                if (!exist(codAparat)) { // dacă nu exista aparatul se insereaza
                    statementInsert.bindString(1, String.valueOf(aparat.get(ContoareAparateModel.COL_COD_APARAT)));
                    statementInsert.bindString(2, aparat.get(ContoareAparateModel.COL_DATA_CITIRE));
                    statementInsert.bindString(3, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_GENERAL)));
                    statementInsert.bindString(4, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_BANI_TOTAL)));
                    statementInsert.bindString(5, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL)));
                    statementInsert.bindString(6, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_REST)));
                    statementInsert.bindString(7, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_TESTE)));
                    statementInsert.executeInsert(); // insereaza valorile in tabela
                } else { // dacă aparatul exista deja se modifica inregistrarea cu datele NOI
                    statementUpdate.bindString(1, aparat.get(ContoareAparateModel.COL_DATA_CITIRE));
                    statementUpdate.bindString(2, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_GENERAL)));
                    statementUpdate.bindString(3, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_BANI_TOTAL)));
                    statementUpdate.bindString(4, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_BANI_PARTIAL)));
                    statementUpdate.bindString(5, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_REST)));
                    statementUpdate.bindString(6, String.valueOf(aparat.get(ContoareAparateModel.COL_CONTOR_TESTE)));
                    statementUpdate.bindString(7, String.valueOf(aparat.get(ContoareAparateModel.COL_COD_APARAT)));
                    // 1. Data citire
                    // 2. Contor general
                    // 3. Contor bani total
                    // 4. Contor bani partial
                    // 5. Contor rest
                    // 6. Contor teste
                    // 7. WHERE Cod aparat
                    statementUpdate.execute(); // actualizeaza valorile in tabela
                }
            }
            db.setTransactionSuccessful(); // transaction is successful and all the records have been inserted
        } catch (SQLException e) {
            // Only SQLException reaches this branch. Any other exception still passes through the
            // finally block, which rolls back and closes.
            throw new Error("Nu am putut insera datele de test în tabela " + ContoareAparateModel.TABLE + " !");
        } finally {
            db.endTransaction(); // end the transaction
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Contoare aparate actualizate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Sizes the buffer by available() and fills it with a single read call, then decodes the bytes
     * as UTF-8. Any failure, such as a missing asset, is printed and the method returns null.
     */
    public String loadJSONFromAsset(String nume_fisier) { // metoda pentru preluare sample data de test de intrare

        String json = null;

        try {
            InputStream is = MainApplication.getContext().getAssets().open(nume_fisier);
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
     * Returns five boxed values in a fixed order: Integer general, Double bani_total, Double
     * bani_partial, Double rest, Integer teste. Callers have to cast them by position. With no row
     * for the code, all five stay zero: {0, 0.0, 0.0, 0.0, 0}.
     */
    public Object[] getUltimeleContoare(int cod_aparat) {

        int general = 0;
        double bani_total = 0;
        double bani_partial = 0;
        double rest = 0;
        int teste = 0;

        Object[] ultime_contoare = {general, bani_total, bani_partial, rest, teste};

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT " + ContoareAparateModel.COL_CONTOR_GENERAL + ", " + ContoareAparateModel.COL_CONTOR_BANI_TOTAL + ", " +
                ContoareAparateModel.COL_CONTOR_BANI_PARTIAL + ", " + ContoareAparateModel.COL_CONTOR_REST + ", " +
                ContoareAparateModel.COL_CONTOR_TESTE + " FROM " + ContoareAparateModel.TABLE + " WHERE " + ContoareAparateModel.COL_COD_APARAT +
                "=" + cod_aparat + " ORDER BY " + ContoareAparateModel.COL_DATA_CITIRE + " DESC LIMIT 1";

        Cursor cursor = database.rawQuery(sql, null);

        // Columns are read by index in SELECT order, so changing the select list means changing
        // these indexes too.
        if (cursor != null && cursor.moveToFirst()) {
            general = cursor.getInt(0);
            bani_total = cursor.getDouble(1);
            bani_partial = cursor.getDouble(2);
            rest = cursor.getDouble(3);
            teste = cursor.getInt(4);
        }

        cursor.close();

        ultime_contoare[0] = general;
        ultime_contoare[1] = bani_total;
        ultime_contoare[2] = bani_partial;
        ultime_contoare[3] = rest;
        ultime_contoare[4] = teste;

        DatabaseManager.getInstance().closeDatabase();

        return ultime_contoare;

    }

    /**
     * Asynchronous: the method returns as soon as the request is queued. The local table changes
     * only later, in the response callback.
     */
    public void getContoareFromServer() {

        // Preluare parametrii din tabela parametrii
        ParametriiController para = new ParametriiController();
        final String domeniu = para.getValoare("app_url");
        final String dir = para.getValoare("app_dir");
        final String idFiller = para.getValoare("filler_id");

        String app = para.getValoare("app_name");
        // The three parameters are joined with no separators, so any slashes must already be
        // inside app_url and app_dir, as in "a" + "b/" + "c".
        String url = domeniu + dir + app;

        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        // Sends a POST whose form fields come from getParams below. The listeners receive the
        // reply body as a String.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers callbacks on the main thread, so the parsing and the
                        // database writes that follow run there.
                        requestQueue.stop();

                        // The reply is expected to be a bare JSON array. Wrapping it under the key
                        // contoare_aparate lets insertOrUpdateDataFromServer read it the same way
                        // as the sample file.
                        contoareAparateAsString = "{\"contoare_aparate\":" + response + "}";

                        // Actualizare contoare de pe server -------------------------------------------------------------
                        insertOrUpdateDataFromServer();
                        // ------------------------------------------------------------------------------------------------

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        System.out.println("Contoare eroare preluare!");
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(), "Eroare preluare contoare de pe Server",
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // These form fields pick the operator type, the operator id taken from filler_id, the
            // table name and the get action. idFiller is final so this anonymous subclass can
            // capture it.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tipOperator", "filler");
                params.put("idOperator", idFiller);
                params.put("tabela", ContoareAparateModel.TABLE);
                params.put("actiune", "get");
                return params;

            }
        };

        // The timeout is in milliseconds. With Volley's defaults of one retry and a backoff
        // multiplier of 1, a silent server gets 10 s, then a retry of 20 s, before the error
        // listener runs.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // A new request queue is created on every call and stopped once its answer or error arrives.
        requestQueue.add(stringRequest);

    }

}
