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
 * Reads and writes the local rute table. Each method pairs DatabaseManager.openDatabase() with a
 * closeDatabase() call around its work.
 */
public class RuteController {

    private RuteModel rute;

    private String ruteJSONAsString;

    /**
     * Constructor
     * Initializam campurile 
     */
    public RuteController () {
        super();
        this.rute = new RuteModel();
    }

    /**
     * Return the SQL statement for creating rute table
     *
     * @return String SQL statement for creating rute table
     */
    public static String createTable() {
        // _id is INTEGER PRIMARY KEY, so it is the SQLite rowid. Only the locatii reference
        // cascades on update and delete. The zile reference declares no action.
        return  "CREATE TABLE IF NOT EXISTS `" + RuteModel.TABLE + "`(" +
                " `"+RuteModel.COL_ID+"` INTEGER PRIMARY KEY, " +
                " `"+RuteModel.COL_ID_ZI+"` INTEGER NOT NULL, " +
                " `"+RuteModel.COL_ID_LOCATIE+"` INTEGER NOT NULL, " +
                " `"+RuteModel.COL_NR_ORDINE+"` INTEGER, " +
                "FOREIGN KEY (`"+RuteModel.COL_ID_ZI+"`) REFERENCES `zile`(`_id`), " +
                "FOREIGN KEY (`"+RuteModel.COL_ID_LOCATIE+"`) REFERENCES `locatii`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE);";
    }

    /**
     * Sterge datele din tabela de ruta
     */
    public void delete() {
        // A null where clause removes every row of the table.
        DatabaseManager.getInstance().openDatabase().delete(RuteModel.TABLE,
            null,
            null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Insereaza informatiile despre ruta in tabela rute din baza de date locala
     * @param  rute Date despre ruta
     * @return int id inseart in baza
     */
    public int insert(RuteModel rute) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put(RuteModel.COL_ID, rute.getID());
        values.put(RuteModel.COL_ID_ZI, rute.getId_zi());
        values.put(RuteModel.COL_ID_LOCATIE, rute.getId_locatie());
        values.put(RuteModel.COL_NR_ORDINE, rute.getNr_ordine());

        int ruteID = 0;

        db.beginTransaction();
        try {
            // SQLiteDatabase.insert reports a rejected row, such as a duplicate _id, by returning
            // -1 instead of throwing, so -1 is returned and the catch is not reached in that case.
            // On success the returned rowid equals _id, because _id is declared INTEGER PRIMARY
            // KEY.
            ruteID = (int) db.insert(RuteModel.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela " + RuteModel.TABLE + " !");

        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

        return ruteID;
    }

    /**
     * Insereaza datele de test (sample data) in tabela rute din baza de date locala
     */
    public void insertBulkSampleDataFromJSON() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Definim insert statement
        String sqlInsertDummy = "INSERT INTO " + RuteModel.TABLE + " VALUES (?,?,?,?);";
        // The positional VALUES list follows the column order in createTable: _id, id_zi,
        // id_locatie, nr_ordine. The other INSERT statements in this class rely on the same order,
        // so reordering the columns there changes what each ? fills.
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        // Obtinem date de test din fisierul JSON (asset/samples/filename.json)
        ArrayList<HashMap<String, String>> sampleRuteList = new ArrayList<HashMap<String, String>>();

        try {
            // If the asset cannot be read, loadJSONFromAsset returns null and the JSONObject
            // constructor throws. A record missing a key also throws. Either way parsing stops,
            // the exception is only printed, and just the records read before it get inserted,
            // possibly none.
            JSONObject obj = new JSONObject(loadJSONFromAsset("samples/rute_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("rute");
            for (int i=0; i < jsonArray.length(); i++)
            {
                JSONObject objRec = jsonArray.getJSONObject(i);

                HashMap<String, String> record = new HashMap<String, String>();
                record.put(RuteModel.COL_ID, objRec.getString(RuteModel.COL_ID));
                record.put(RuteModel.COL_ID_ZI, objRec.getString(RuteModel.COL_ID_ZI));
                record.put(RuteModel.COL_ID_LOCATIE, objRec.getString(RuteModel.COL_ID_LOCATIE));
                record.put(RuteModel.COL_NR_ORDINE, objRec.getString(RuteModel.COL_NR_ORDINE));

                sampleRuteList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.beginTransaction();

        try {
            for (int i = 0; i < sampleRuteList.size(); i++) {
                HashMap<String, String> ruta = sampleRuteList.get(i);

                statement.clearBindings();
                // Values are bound as text. The INTEGER column affinity stores numeric strings as
                // integers.
                statement.bindString(1, String.valueOf(ruta.get(RuteModel.COL_ID)));
                statement.bindString(2, String.valueOf(ruta.get(RuteModel.COL_ID_ZI)));
                statement.bindString(3, String.valueOf(ruta.get(RuteModel.COL_ID_LOCATIE)));
                statement.bindString(4, String.valueOf(ruta.get(RuteModel.COL_NR_ORDINE)));
                statement.executeInsert();
            }

            db.setTransactionSuccessful();

        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela " + RuteModel.TABLE + " !");

        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            // This runs in finally, so the toast appears whether or not the transaction committed.
            Toast.makeText(MainApplication.getContext(),
                    "Rute inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Insereaza datele descărcate de pe server în tabela rute din baza de date locala
     */
    public void insertRuteFromServer() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Definim insert statement
        String sql = "INSERT INTO " + RuteModel.TABLE + " VALUES (?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);

        ArrayList<HashMap<String, String>> ruteList = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject obj = new JSONObject(ruteJSONAsString);

            JSONArray jsonArray = obj.getJSONArray("rute");
            for (int i=0; i < jsonArray.length(); i++)
            {
                JSONObject objRec = jsonArray.getJSONObject(i);

                // Only id_zi and id_locatie are taken from each server record. The _id and
                // nr_ordine bound below are generated locally from the table's current maxima, and
                // any other fields in the response are ignored.
                HashMap<String, String> record = new HashMap<String, String>();
                //Date provenite de la Server
                record.put(RuteModel.COL_ID_ZI, objRec.getString(RuteModel.COL_ID_ZI));
                record.put(RuteModel.COL_ID_LOCATIE, objRec.getString(RuteModel.COL_ID_LOCATIE));

                ruteList.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare preluare rute de pe Server", Toast.LENGTH_LONG).show();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }

        db.beginTransaction();

        try{
            // Toasts need the main thread. This method is reached from the Volley response
            // listener, which Volley runs on the main thread.
            Toast.makeText(MainApplication.getContext(), "Rute de inserat: " + ruteList.size(), Toast.LENGTH_SHORT).show();

            for (int i = 0; i < ruteList.size(); i++) {
                HashMap<String, String> ruta = ruteList.get(i);

                statement.clearBindings();

                int idNou = getLastId() + 1;
                int nrOrdineNou = getLastNrOrdine(Integer.valueOf(ruta.get(RuteModel.COL_ID_ZI))) + 1;

                statement.bindString(1, String.valueOf(idNou));
                statement.bindString(2, String.valueOf(ruta.get(RuteModel.COL_ID_ZI)));
                statement.bindString(3, String.valueOf(ruta.get(RuteModel.COL_ID_LOCATIE)));
                statement.bindString(4, String.valueOf(nrOrdineNou) );

                // A rejected row is only logged, so the loop goes on and the transaction still
                // commits every row that did insert.
                try {
                    statement.executeInsert();
                } catch (Exception e) {
                    Log.e("Eroare inserare rute", e.getMessage());
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele de test în tabela " + RuteModel.TABLE + " !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
            Toast.makeText(MainApplication.getContext(), "Rute inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Citeste datele de test (sample data) dintr-un fisierul JSON
     *
     * Se apeleaza in methoda  insertBulkSampleDataFromJSON()
     *
     * @param file nume fisierul JSON
     * @return JSON data
     */
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {

            InputStream is = MainApplication.getContext().getAssets().open(file);

            // The whole asset is read with one read() into a buffer sized by available(), and the
            // bytes are decoded as UTF-8. Any failure returns null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Determina codul unic din baza de date locală a aparatului cu care se lucreaza
     * @param idRuta int id-ul rutei meridian
     * @return codAparat int
     */
    public int getCodAparatFromRuta(int idRuta){
        int codAparat = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The join goes rute → locatii → aparate through the location id. If a location has
        // several machines, LIMIT 1 without ORDER BY returns one of them with no fixed choice. The
        // loop below runs at most once because of the limit, and 0 is returned when nothing
        // matches.
        String selectSQL = "SELECT DISTINCT cod"
                +" FROM "+ RuteModel.TABLE +" r "
                +" INNER JOIN locatii l ON r."+RuteModel.COL_ID_LOCATIE+"=l._id"
                +" INNER JOIN aparate a ON l._id=a.id_locatie"
                +" WHERE r._id="+idRuta
                +" LIMIT 1" ;

        Cursor c = db.rawQuery(selectSQL, null );

        if (c.moveToFirst()) {
            do{
                codAparat = c.getInt(0);
            } while(c.moveToNext());
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();
        return codAparat;
    }

    /**
     * Determina serie aparatului cu care se lucreaza
     * @param idRuta int id-ul rutei meridian
     * @return serieAparat int
     */
    public int getSerieAparatFromRuta(int idRuta){
        int serieAparat = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Same join and limit as getCodAparatFromRuta. Returns 0 when the route id, its location
        // or a machine at that location is not found.
        String selectSQL = "SELECT DISTINCT serie"
                +" FROM "+ RuteModel.TABLE +" r "
                +" INNER JOIN locatii l ON r."+RuteModel.COL_ID_LOCATIE+"=l._id"
                +" INNER JOIN aparate a ON l._id=a.id_locatie"
                +" WHERE r._id="+idRuta
                +" LIMIT 1" ;

        Cursor c = db.rawQuery(selectSQL, null );

        if (c.moveToFirst()) {
            do{
                serieAparat = c.getInt(0);
            } while(c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return serieAparat;
    }

    /**
     * Determina numele locatiei cu care se lucreaza
     * @param idRuta int id-ul rutei meridian
     * @return numeLocatie String
     */
    public String getLocatieFromRuta(int idRuta){
        // Stays empty when the route id has no matching location.
        String numeLocatie = "";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT nume"
                +" FROM "+ RuteModel.TABLE +" r "
                +" INNER JOIN locatii l ON r."+RuteModel.COL_ID_LOCATIE+"=l._id"
                +" WHERE r._id="+idRuta
                +" LIMIT 1" ;

        Cursor c = db.rawQuery(selectSQL, null );

        if (c.moveToFirst()) {
            do{
                numeLocatie = c.getString(0);
            } while(c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return numeLocatie;
    }

    /**
     * Determina localitatea in care se afla aparatul cu care se lucreaza
     * @param idRuta int id-ul rutei meridian
     * @return localitate String
     */
    public String getLocalitateFromRuta(int idRuta){
        // The default is a single space, not an empty string as in getLocatieFromRuta, so a caller
        // testing for an empty result sees a non-empty value here.
        String localitate = " ";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT DISTINCT localitate"
                +" FROM "+ RuteModel.TABLE +" r "
                +" INNER JOIN locatii l ON r."+RuteModel.COL_ID_LOCATIE+"=l._id"
                +" WHERE r._id="+idRuta
                +" LIMIT 1" ;

        Cursor c = db.rawQuery(selectSQL, null );

        if (c.moveToFirst()) {
            do{
                localitate = c.getString(0);
            } while(c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return localitate;
    }

    /**
     * Verifica daca o locatie se gaseste in ruta unui filler pentru o anumita zi
     *
     * @param idZi id-ul zilei pentru care se verifica daca exista ruta
     * @param idLocatie id-ul locatiei cu care se verifica
     * @return true - locatia exista in ruta pentru acea zi; false - nu exista
     */
    public boolean existaLocatieInRuta(int idZi, int idLocatie) {

        int recNo = 0;
        boolean exist = false;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT("+RuteModel.COL_ID+")"
                +" FROM " + RuteModel.TABLE
                +" WHERE "+ RuteModel.COL_ID_ZI +"="+ idZi
                +" AND "+ RuteModel.COL_ID_LOCATIE +"="+ idLocatie
                +"; ";
        Cursor c = db.rawQuery(sql, null);

        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        // Any positive count means present. The pair (id_zi, id_locatie) has no unique constraint,
        // so the same location can appear more than once on a day.
        if (recNo > 0)
            exist = true;

        return exist;
    }

    /**
     * Returneaza numarul de aparate ce se afla in ruta pentru ziua respectiva
     * @param idZi int - id-ul zilei pentru care se va returna nr aparate din ruta
     * @return recNo int - nr aparate
     */
    public int nrAparateInRuta(int idZi) {
        // Counts route rows for the day, not distinct machines, so a location listed twice on the
        // same day counts twice. An unknown day gives 0.
        int recNo = 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT COUNT("+ RuteModel.COL_ID+")"
                +" FROM " + RuteModel.TABLE
                +" WHERE "+ RuteModel.COL_ID_ZI +"="+ idZi
                +"; ";
        Cursor c = db.rawQuery(sql, null);

        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return recNo;
    }

    /**
     * Determina cel mai mare ID al tabelei rute
     *
     * @return ID maxim
     */
    public int getLastId() {


        int lastId = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlLastId = "SELECT MAX("+RuteModel.COL_ID+")"
                + " FROM " + RuteModel.TABLE
                +";";
        Cursor c = db.rawQuery(sqlLastId, null);

        if (c != null && c.moveToFirst()) {
            // On an empty table MAX returns NULL, which getInt reads as 0, so the first locally
            // generated _id is 0 + 1 = 1.
            lastId = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return lastId;
    }

    /**
     * Determina cel mai mare numar de ordine pentru ziua cu id_ruta
     *
     * @return NrOrdine max
     */
    public int getLastNrOrdine(int idZi) {


        int lastNrOrdine = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sqlLastId = "SELECT MAX("+RuteModel.COL_NR_ORDINE+")"
                + " FROM " + RuteModel.TABLE
                + " WHERE "+ RuteModel.COL_ID_ZI +"="+ idZi
                +"; ";
        Cursor c = db.rawQuery(sqlLastId, null);

        if (c != null && c.moveToFirst()) {
            // With no rows for the day MAX is NULL and getInt yields 0, so ordering for a day
            // without entries starts from 1.
            lastNrOrdine = c.getInt(0);
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return lastNrOrdine;
    }

    /**
     * Insereaza o nou aparat/ locatie in ruta curentă
     * @param idRuta id-ul ruta
     * @param idZi id-ul zi
     * @param idLocatie id-ul locație
     * @param nrOrdine numărul de ordine
     */
    public void newLocatie(int idRuta, int idZi, int idLocatie, int nrOrdine){

        SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
        String sql = "INSERT INTO " + RuteModel.TABLE + " VALUES (?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();

        try{
            statement.clearBindings();
            // The caller chooses _id and nr_ordine. An _id already in the table makes
            // executeInsert throw a constraint exception, which is rethrown as an Error after
            // endTransaction rolls back.
            statement.bindString(1, String.valueOf(idRuta));
            statement.bindString(2, String.valueOf(idZi));
            statement.bindString(3, String.valueOf(idLocatie));
            statement.bindString(4, String.valueOf(nrOrdine) );
            statement.executeInsert();

            db.setTransactionSuccessful();
            Toast.makeText(MainApplication.getContext(),
                    "Aparat/Locație adaăugat în ruta curentă ! ", Toast.LENGTH_SHORT).show();
        }catch (SQLException e) {
            throw new Error("Nu am putut adăuga Aparat/Locație în ruta curentă !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Preia rutele de pe server și le inserează în baza de date locală
     */
    public void getRuteFromServer() {
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        // Declared final so the anonymous getParams() below can capture it.
        final String idFiller = parametrii.getValoare("filler_id");
        String app = parametrii.getValoare("app_name");
        // The URL is plain concatenation of app_url, app_dir and app_name, so the stored values
        // must carry their own separators.
        String url = domeniu + dir + app;

        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The server answers with a bare JSON array. Wrapping it as {"rute":
                        // [...]} lets insertRuteFromServer read it with the same
                        // getJSONArray("rute") lookup used for the sample asset. The field must be
                        // set before that call, since it is the only input the insert reads.
                        ruteJSONAsString = "{\"rute\":" + response + "}";
                        insertRuteFromServer();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        System.out.println("Rute eroare preluare!");
                        error.printStackTrace();
                        Toast.makeText(MainApplication.getContext(),
                                "Eroare preluare rute de pe Server", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                // Sent as POST form fields. tabela and actiune name the table and the action
                // requested.
                Map<String, String> params = new HashMap<>();
                params.put("tipOperator", "filler");
                params.put("idOperator", idFiller);
                params.put("tabela", RuteModel.TABLE);
                params.put("actiune", "get");

                return params;
            }

        };

        // The first attempt times out after 10 s. There is one retry, and each retry adds timeout
        // × multiplier, so the retry waits 20 s. That is about 30 s in all before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, (float) 1.0)); //10000 == 10 sec

        // A new RequestQueue is created on every call and stopped once its answer or error arrives.
        requestQueue.add(stringRequest);
    }
}
