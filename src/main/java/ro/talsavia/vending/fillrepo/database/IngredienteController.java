/*
 * Maintains the local SQLite table ingrediente: it builds the schema, fills the table from a
 * bundled JSON asset or from a server reply, and answers lookups and counts. The database methods
 * get the database through DatabaseManager.getInstance().openDatabase() and release it with
 * closeDatabase(). The inserts and updates run inside a transaction that endTransaction commits
 * only once setTransactionSuccessful has been reached. The server path runs in two steps that
 * share the field ingredienteJSONAsString: getIngredienteFromServer posts a request, and its
 * response callback stores the wrapped reply in that field and then calls
 * insertOrUpdateDataFromServer, which parses it. The upserts use exist() to choose between an
 * UPDATE and an INSERT for each ingredient code.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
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

public class IngredienteController {

    private IngredienteModel ingrediente = new IngredienteModel();
    /**
     * Written by the response callback in getIngredienteFromServer, already wrapped as
     * {"ingrediente": [...]}, and parsed by insertOrUpdateDataFromServer. It must be set before
     * that method runs, and each new response overwrites it.
     */
    private String ingredienteJSONAsString;


    //------------------   Functionalitati  tabela: ingrediente  --------------------------------//

    public static String createTable(){
        // Only builds the statement; the caller must execute it. The column order cod, nume,
        // descriere, UM, subdiviziuni matters because the positional INSERT ... VALUES (?,?,?,?,?)
        // statements below bind by that order. Declaring cod as PRIMARY KEY makes a second row
        // with the same code fail. IF NOT EXISTS lets the statement run again without error, and
        // an insert that leaves out subdiviziuni stores 1.
        String sql = "CREATE TABLE IF NOT EXISTS `ingrediente`("+
                "`cod` TEXT PRIMARY KEY, "+
                "`nume` TEXT NOT NULL, "+
                "`descriere` TEXT, "+
                "`UM` TEXT, "+
                "`subdiviziuni` INTEGER NOT NULL DEFAULT 1 "+
                "); ";
        return  sql;
    }


    // Sterge toate datele din tabela ingrediente
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause and null arguments remove every row, but the table itself stays.
        db.delete("ingrediente", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    public int insert(IngredienteModel ingrediente) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int ingredientID = 0;
        ContentValues values = new ContentValues();
        values.put("cod", ingrediente.getCod());
        values.put("nume", ingrediente.getNume());
        values.put("descriere", ingrediente.getDescriere());
        values.put("UM", ingrediente.getUM());
        values.put("subdiviziuni", ingrediente.getSubdiviziuni());

        db.beginTransaction();
        try {
            // Insereaza inregistrarea si obtine valoarea id-ului asignat acestei inregistrari in baza de date
            ingredientID = (int) db.insert("ingrediente", null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Wrapping the SQLException in an Error makes the failure unchecked for callers.
            // endTransaction in the finally block still runs, and because setTransactionSuccessful
            // was skipped it rolls the insert back.
            throw new Error("Nu am putut insera datele în tabela ingrediente !");
        } finally {
            db.endTransaction();
        }
        // returneaza valoarea lui id sau -1 daca nu a fost inserata inregistrarea
        DatabaseManager.getInstance().closeDatabase();
        return ingredientID;
    }

    // Functie care insereaza in tabela ingrediente date de test (exemple)
    public void insertBulkSampleDataFromJSON(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // This is a positional insert with no column list, so the five bindings must follow the
        // column order set in createTable.
        String sqlInsertDummy = "INSERT INTO " + "ingrediente" + " VALUES (?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        // Preia datele din fisierul Json si le tine intr-o lista;
        ArrayList<HashMap<String, String>> sampleIngredienteList = new ArrayList();
        try {
            // If the asset cannot be read, loadJSONFromAsset returns null, the JSONObject
            // constructor fails and the catch below leaves the list empty, so no rows are
            // inserted.
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/ingrediente_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("ingrediente");
            // A record missing any of the five keys makes getString throw, which ends the loop.
            // For example, if the third entry lacks UM, only the first two records reach the list
            // and get inserted. getString also turns a numeric subdiviziuni such as 4 into "4".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objREc = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("cod", objREc.getString("cod"));
                record.put("nume", objREc.getString("nume"));
                record.put("descriere", objREc.getString("descriere"));
                record.put("UM", objREc.getString("UM"));
                record.put("subdiviziuni", objREc.getString("subdiviziuni"));
                sampleIngredienteList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The whole batch shares one transaction. If any insert throws, such as a constraint
        // failure on a cod already in the table, none of the sample rows are kept.
        db.beginTransaction();
        try {
            for (int i=0; i < sampleIngredienteList.size(); i++) {
                HashMap<String, String> ingredient = sampleIngredienteList.get(i);
                // The compiled statement is reused for every row, so its bindings are cleared
                // first to drop the previous row's values.
                statement.clearBindings();
                statement.bindString(1, ingredient.get("cod"));
                statement.bindString(2, ingredient.get("nume"));
                statement.bindString(3, ingredient.get("descriere"));
                statement.bindString(4, ingredient.get("UM"));
                statement.bindString(5, String.valueOf(ingredient.get("subdiviziuni")));

                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela ingrediente !");
        } finally {
            // The finally block ends the transaction, releases the statement and the database, and
            // shows the toast whether or not the inserts succeeded.
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Ingrediente inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    // Functie care citeste datele din fisierul JSon corespunzator
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {
            InputStream is = MainApplication.getContext().getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to open, read or decode the asset yields null, which the callers then
            // pass to the JSON parser.
            json = null;
        }
        return json;
    }


    // Returneaza o lista cu dictionare ce contin date despre ingredientele continute de aparat
    public static ArrayList<HashMap<String,String>> getIngredienteAparat(int codAparat){
        ArrayList<HashMap<String, String>> ingredienteAparat = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Follows the machine with code codAparat to its type, then to every aparate_plin row for
        // that type, then to each row's ingredient. A machine with no match in any of the joined
        // tables yields no rows.
        String selectSQL =
                "SELECT  " +
                        "i.cod AS cod_ingredient, " +
                        "i.nume AS nume_ingredient,  " +
                        "i.UM AS um,  " +
                        "p.capacitate AS capacitate_aparat " +
                " FROM aparate_tip t " +
                " INNER JOIN aparate a ON t.cod=a.tip_aparat" +
                " INNER JOIN aparate_plin p ON a.tip_aparat=p.tip_aparat" +
                " INNER JOIN ingrediente i ON p.cod_ingredient=i.cod" +
                " WHERE a.cod="+codAparat +
                " ORDER BY i.nume ASC;";

        Cursor c = db.rawQuery(selectSQL, null);
        // Preia in lista un hashMap pentru fiecare articol
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> ingredient = new HashMap<String, String>();
                // Adauga in hashMap datele ingredientului
                ingredient.put("cod_ingredient", c.getString(0));
                ingredient.put("nume_ingredient", c.getString(1));
                // Adauga hashMap-ul curent in lista de return
                ingredienteAparat.add(ingredient);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return ingredienteAparat;
    }

    // Testeaza daca un Ingredient exista deja in baza de date locala
    public boolean exist(String codIngredient){
        boolean exist = false;
        int recNo = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Because cod is the primary key, the count is 0 or 1. The code is bound as a parameter
        // rather than written into the SQL text.
        String sql = "SELECT COUNT(cod) FROM ingrediente WHERE cod=?; ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(codIngredient)});
        // Returneaza 0 daca nu exista inregistrari sau diferit de 0 pentru alte cazuri
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if(recNo > 0){exist = true;}
        return exist;
    }

    // Returneaza numarul de ingrediente existente in tabela ingrediente
    public int getNrIngredienteExistente(){
        int recNo = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // COUNT(cod) skips rows whose cod is NULL; an empty table gives 0.
        String sql = "SELECT COUNT(" + "cod" + ") FROM " + "ingrediente" + "; ";
        Cursor c = db.rawQuery(sql, null);
        // Returneaza 0 daca nu exista inregistrari sau diferit de 0 pentru alte cazuri
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return recNo;
    }


    // Functie care insereaza sau actualizeaza informatiile corespunzatoare unui ingredient
    public void insertOrUpdateIngrediente(String cod, String nume, String descriere, String UM, int subdiviziuni) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sqlInsert = "INSERT INTO " + "ingrediente" + " VALUES (?,?,?,?,?);";
        String sqlUpdate = "UPDATE " + "ingrediente" +
                " SET " + "nume" + "=? , " + "descriere" + "=? , " + "UM" + "=? , " + "subdiviziuni" + "=?  " +
                "WHERE " + "cod" + "=?  ;";

        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);

        db.beginTransaction();
        try {
            // Verifica daca ingredientul exista
            boolean exist = exist(cod);
            // Actualizeaza inregistrarea
            if(exist){
                statementUpdate.bindString(1, nume);
                statementUpdate.bindString(2, descriere);
                statementUpdate.bindString(3, UM);
                // subdiviziuni is bound as text, and the column's INTEGER affinity makes SQLite
                // store a numeric string such as "3" as the integer 3.
                statementUpdate.bindString(4, String.valueOf(subdiviziuni));
                statementUpdate.bindString(5, cod);
                statementUpdate.execute();
                //Insereaza inregistrarea
            }else{
                statementInsert.clearBindings();
                statementInsert.bindString(1, cod);
                statementInsert.bindString(2, nume);
                statementInsert.bindString(3, descriere);
                statementInsert.bindString(4, UM);
                statementInsert.bindString(5, String.valueOf(subdiviziuni));
                statementInsert.executeInsert();
            }
            // A failed UPDATE or INSERT throws before this line, so endTransaction rolls the
            // change back and the SQLException surfaces as an Error.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza Ingrediente !");
        } finally {
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    // Functie care insereaza sau actualizeaza ingredientele dupa ce au sosit de pe server
    public void insertOrUpdateDataFromServer() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlInsert = "INSERT INTO " + "ingrediente" + " VALUES (?,?,?,?,?);";
        String sqlUpdate = "UPDATE " + "ingrediente" +
                " SET " + "nume" + "=? , " + "descriere" + "=? , " + "UM" + "=? , " + "subdiviziuni" + "=?  " +
                "WHERE " + "cod" + "=?  ;";

        SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
        SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);


        // Preia datele din Json in lista
        ArrayList<HashMap<String, String>> ingredienteList = new ArrayList();
        try {
            // Parsing stops at the first record that is missing a key. Any parse failure releases
            // the statements and the database and returns before a transaction starts, so nothing
            // is written.
            JSONObject obj = new JSONObject(ingredienteJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("ingrediente");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objREc = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("cod", objREc.getString("cod"));
                record.put("nume", objREc.getString("nume"));
                record.put("descriere", objREc.getString("descriere"));
                record.put("UM", objREc.getString("UM"));
                record.put("subdiviziuni", objREc.getString("subdiviziuni"));
                ingredienteList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare ingrediente de pe Server", Toast.LENGTH_LONG).show();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }
        Toast.makeText(MainApplication.getContext(), "Ingrediente de actualizat: "+ingredienteList.size(), Toast.LENGTH_SHORT).show();
        // Insereaza datele in Baza de date
        db.beginTransaction();
        try {
            for(int i=0; i < ingredienteList.size(); i++){

                HashMap<String, String> ingredient = ingredienteList.get(i);
                String codIngredient = ingredient.get("cod");

                // The same two compiled statements serve every record and only one of them is
                // bound per pass, so both are cleared each iteration.
                statementInsert.clearBindings();
                statementUpdate.clearBindings();

                // Verifica daca ingredientul exista
                boolean ingredientExist = exist(codIngredient);
                if(ingredientExist){
                    statementUpdate.bindString(1, ingredient.get("nume"));
                    statementUpdate.bindString(2, ingredient.get("descriere"));
                    statementUpdate.bindString(3, ingredient.get("UM"));
                    // The value is the text that getString produced, so a JSON number 4 arrives as
                    // "4" and is stored as an integer through the column's INTEGER affinity.
                    statementUpdate.bindString(4, ingredient.get("subdiviziuni"));
                    statementUpdate.bindString(5, codIngredient);
                    statementUpdate.execute();
                }else {
                    statementInsert.bindString(1, codIngredient);
                    statementInsert.bindString(2, ingredient.get("nume"));
                    statementInsert.bindString(3, ingredient.get("descriere"));
                    statementInsert.bindString(4, ingredient.get("UM"));
                    statementInsert.bindString(5, ingredient.get("subdiviziuni"));
                    statementInsert.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza ingredientele!");
        } finally {
            db.endTransaction();
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Ingrediente inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }
    }

    // ----------------------------------------------------------------------- //
    public void getIngredienteFromServer() {

        // The endpoint and the request fields come from stored parameters. The URL is the plain
        // concatenation app_url + app_dir + app_name, so any separators must already be part of
        // the stored values.
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String idFiller = parametrii.getValoare("filler_id");
        String app = parametrii.getValoare("app_name");
        String producator = parametrii.getValoare("cod_producator_ingrediente");

        String url = domeniu+dir+app;
        Log.d("UrlIngrediente", url);

        // A new queue is created for each call and stopped in the success or error callback, so
        // each queue serves only this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The server is expected to answer with a bare JSON array. Wrapping it
                        // under the key ingrediente gives it the same shape as the sample asset,
                        // so the same parsing applies. Volley delivers this callback on the main
                        // thread, so the database writes in insertOrUpdateDataFromServer run there
                        // too.
                        ingredienteJSONAsString="{\"ingrediente\":"+response+"}";
                        insertOrUpdateDataFromServer();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is written and the local table keeps its current
                        // rows.
                        requestQueue.stop();
                        System.out.println("Eroare preluare ingrediente de pe server!");
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(), "Eroare preluare ingrediente de pe Server", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tipOperator", "filler");
                params.put("idOperator", idFiller);
                params.put("tabela", "ingrediente");
                params.put("codProducator", producator);
                params.put("actiune", "get");
                return params;
            }
        };
        // Sets a 15000 ms timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    // Returneaza lista tuturor ingredientelor existente in baza de date
    public static ArrayList<HashMap<String,String>> getIngrediente(){
        ArrayList<HashMap<String, String>> ingrediente = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Returns every ingredient ordered by code, each map keyed cod, nume and um (lower case,
        // unlike the column UM). An empty table gives an empty list.
        String selectSQL =
                "SELECT " +
                        "cod, " +
                        "nume, " +
                        "UM " +
                " FROM ingrediente" +
                " ORDER BY cod ASC;";

        Cursor c = db.rawQuery(selectSQL, null);
        // Preia in lista un hashMap pentru fiecare articol
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> ingredient = new HashMap<String, String>();
                // Adauga in hashMap datele ingredientului
                ingredient.put("cod", c.getString(0));
                ingredient.put("nume", c.getString(1));
                ingredient.put("um", c.getString(2));
                // Adauga hashMap-ul curent in lista de return
                ingrediente.add(ingredient);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return ingrediente;
    }

}
