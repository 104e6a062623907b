package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.talsavia.vending.fillrepo.MainApplication;

/**
 * Reads and writes fill_master through the shared DatabaseManager. Every method pairs one
 * openDatabase with one closeDatabase.
 */
public class FillMasterController {

    private FillMasterModel fill = new FillMasterModel();

    private String fillJSONAsString;

    /**
     * Constructor
     */
    public FillMasterController() {
    }

    /**
     * Creem tabela Fill
     */
    public static String createTable() {
        // Deleting or renumbering a machine in aparate cascades to its fills. SQLite applies this
        // only on connections with foreign_keys enabled.
        return "CREATE TABLE IF NOT EXISTS `fill_master`(" +
                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`cod_aparat` INTEGER NOT NULL, " +
                "`data_fill` TEXT, " +
                "`ora_checkin` TEXT, " +
                "`ora_checkout` TEXT, " +
                "`observatii` TEXT, " +
                "FOREIGN KEY (`cod_aparat`) REFERENCES `aparate`(`cod`) ON UPDATE CASCADE ON DELETE CASCADE" +
                ");";
    }



    /**
     * Stergem toate datele din tabela 'fill'
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // A null where clause removes every row. The AUTOINCREMENT counter is not reset, so new
        // ids continue above the old maximum.
        db.delete("fill_master", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }



    /**
     * Inseram date în tabela fill
     *
     * @param fill
     * @return
     */
    public int insert(FillMasterModel fill) {

        int fillID = 0;

        // Open/Create the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("_id", fill.getID());
        values.put("cod_aparat", fill.getCod_aparat());
        values.put("data_fill", fill.getData_fill());
        values.put("ora_checkin", fill.getOra_checkin());
        values.put("ora_checkout", fill.getOra_checkout());
        values.put("observatii", fill.getObservatii());

        db.beginTransaction();
        try {
            // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected.
            // Callers must treat -1 as failure. The long row id is narrowed to int.
            fillID = (int) db.insert("fill_master", null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut insera datele în tabela fill !");
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls the insert back.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return fillID;
    }



    /**
     * Returnam datele unui fill
     * @param id
     * @return
     */
    public HashMap<String, String> getFill(int id) {
        // The map is empty when no row has this id. Otherwise it holds the keys id, cod_aparat,
        // data_fill, ora_checkin, ora_checkout and observatii, with text values.
        HashMap<String, String> fillR = new HashMap<String, String>();

        // Open/Create the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Cream SQL Select
        String selectSQL = "SELECT DISTINCT fill_master._id, cod_aparat, data_fill, ora_checkin, ora_checkout, observatii " +
                "FROM fill_master " +
                "WHERE fill_master._id = " + id + " LIMIT 1;";
        // Executăm SQL Select
        Cursor c = db.rawQuery(selectSQL, null);

        // LIMIT 1 means this loop runs at most once.
        if (c.moveToFirst()) {
            do {
                // ID
                fillR.put("id", Integer.toString(c.getInt(0)));
                fillR.put("cod_aparat", Integer.toString(c.getInt(1)));
                fillR.put("data_fill", c.getString(2));
                fillR.put("ora_checkin", c.getString(3));
                fillR.put("ora_checkout", c.getString(4));
                fillR.put("observatii", c.getString(5));
            } while (c.moveToNext());
        }
        c.close();

        //Closing the db connection
        DatabaseManager.getInstance().closeDatabase();

        return fillR;
    }




    /**
     * Return last _id
     * @return
     */
    public int getLastId() {
        int lastId = 0;

        // Deschidem conexiunea la baza de date
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // MAX yields one row even on an empty table, holding NULL.
        String sqlLastId = "SELECT MAX(_id) FROM fill_master;";

        Cursor c = db.rawQuery(sqlLastId, null);

        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
        }
        c.close();

        DatabaseManager.getInstance().closeDatabase();

        return lastId;
    }



    /**
     * Verificăm dacă există un fill pt un aparat la o anumită dată
     *
     * @return boolean
     */
    public boolean exist(int codAparat, String dataFill) {
        int recNo = 0;
        // Deschidem conexiunea la baza de date
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The method returns true when at least one fill exists for the machine on that date.
        // Duplicates still give true.
        String sql = "SELECT COUNT(_id) FROM fill_master WHERE cod_aparat=" + codAparat + " AND data_fill=?; ";

        // String.valueOf on a null String gives the text "null". A null dataFill therefore matches
        // rows holding that text, never rows whose data_fill is NULL. The date must be spelled
        // exactly as stored.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(dataFill)});
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0); // 0 este indexul coloanei,
            // pentru ca avem doar 1 coloana
        }
        c.close();

        // Închidem conexiunea la baza de date
        DatabaseManager.getInstance().closeDatabase();

        return (recNo > 0);
    }




    /**
     * returnam numarul de aparate care au facut checkout
     *
     * @return
     */
    public int finalizate(String dataFill) {
        int recNo = 0;

        // Deschidem conexiunea la baza de date
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Cream SQL Select
        String sql = "SELECT COUNT(_id) FROM fill_master" +
                " WHERE data_fill=? AND ora_checkin!=\"\" AND ora_checkout!=\"\"; ";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(dataFill)});
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0); // 0 este indexul coloanei,
            // pentru ca avem doar 1 coloana
        }
        c.close();

        // Închidem conexiunea la baza de date
        DatabaseManager.getInstance().closeDatabase();

        return recNo;
    }




    /**
     * returnam numarul de aparate care asteapta checkout
     *
     * @return
     */
    public int nefinalizate(String dataFill) {
        int recNo = 0;

        // Deschidem conexiunea la baza de date
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Cream SQL Select
        String sql = "SELECT COUNT(_id) FROM fill_master" +
                " WHERE data_fill=? AND ora_checkin!=\"\" AND ora_checkout=\"\"; ";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(dataFill)});
        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0); // 0 este indexul coloanei,
            // pentru ca avem doar 1 coloana
        }
        c.close();

        // Închidem conexiunea la baza de date
        DatabaseManager.getInstance().closeDatabase();

        return recNo;
    }






    /**
     * Return if are inregistrari in tabela fill_contoare
     * @param idFill
     * @return
     */
    public boolean existFillContoare(int idFill) {
        Boolean exist = false;

        // Open/Create the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Any one matching counter row is enough, so the query stops at the first.
        String selectSQL = "SELECT DISTINCT _id " +
                "FROM fill_contoare" +
                " WHERE id_fill=" + idFill + "  LIMIT 1";

        Cursor c = db.rawQuery(selectSQL, null);
        // Daca exista intrari
        if (c.moveToFirst()) { exist = true; }

        c.close();

        //Closing the db connection
        DatabaseManager.getInstance().closeDatabase();

        return exist;
    }




    /**
     * Returnam dacă fill-ul a fost facut complet (cu checkOut)
     *
     * @return
     */
    public boolean existCheckOut(int idFill) {
        int recNo = 0;

        // Deschidem conexiunea la baza de date
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The method returns false both for an unknown id and for a fill whose check-out is still
        // empty or NULL.
        String sql = "SELECT COUNT(_id) FROM fill_master WHERE _id=" + idFill + " AND ora_checkout!=\"\";";
        Cursor c = db.rawQuery(sql, null);

        if (c != null && c.moveToFirst()) {
            recNo = c.getInt(0); // 0 este indexul coloanei,
            // pentru ca avem doar 1 coloana
        }
        c.close();

        // Închidem conexiunea la baza de date
        DatabaseManager.getInstance().closeDatabase();

        return (recNo > 0);
    }



    /**
     * Returnam id-ul ultimului fill pentru un aparat la o anumită dată
     * @param codAparat
     * @param dataFill
     * @return
     */
    public int getIdFill(int codAparat, String dataFill) {
        // AUTOINCREMENT ids only grow, so the highest _id is the newest fill for that machine and
        // date. The method returns 0 when there is none.
        int idFill = 0;

        // Open/Create the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT _id FROM fill_master" +
                " WHERE cod_aparat=" + codAparat + " AND data_fill=?" +
                " ORDER BY _id DESC LIMIT 1 ; ";

        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(dataFill)});
        if (c != null && c.moveToFirst()) {
            idFill = c.getInt(0); // 0 este indexul coloanei
        }
        c.close();

        //Closing the db connection
        DatabaseManager.getInstance().closeDatabase();

        return idFill;
    }



    /**
     * Returnam data fillului
     * @param idFill
     * @return
     */
    public Date getDataFill(int idFill) {
        // The method returns null when the id is unknown or the text does not parse. parse reads
        // only the leading yyyy-MM-dd part in the default time zone, so trailing text after the
        // date is ignored.
        Date dataFill = null;

        // Open/Create the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT data_fill FROM fill_master WHERE _id=" + idFill + "; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            String strData = c.getString(0);

            // Convertim strData in Date
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dataFill = format.parse(strData);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        c.close();

        //Closing the db connection
        DatabaseManager.getInstance().closeDatabase();

        return dataFill;
    }



    /**
     * Returnam ora de check-in a fillului
     * @param idFill
     * @return
     */
    public String getOraCheckIn(int idFill) {
        // The method returns null when no fill has this id.
        String oraCheckIn = null;

        // Open/Create the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT ora_checkin FROM fill_master WHERE _id=" + idFill + "; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            oraCheckIn = c.getString(0);
        }
        c.close();

        //Closing the db connection
        DatabaseManager.getInstance().closeDatabase();

        return oraCheckIn;
    }



    /**
     * Returnam ora de check-out a fillului
     * @param idFill
     * @return
     */
    public String getOraCheckOut(int idFill) {
        String oraCheckOut = null;

        // Open/Create the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT ora_checkout FROM fill_master WHERE _id=" + idFill + " LIMIT 1; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            oraCheckOut = c.getString(0);
        }
        c.close();

        //Closing the db connection
        DatabaseManager.getInstance().closeDatabase();

        return oraCheckOut;
    }





    /**
     * Return texte observatii fill
     * @param idFill
     * @return
     */
    public String getObsFill(int idFill) {
        String obs = null;

        // Open/Create the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT observatii FROM fill_master " +
                "WHERE _id=" + idFill + " LIMIT 1; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            obs = c.getString(0);
        }
        c.close();

        //Closing the db connection
        DatabaseManager.getInstance().closeDatabase();

        return obs;
    }




    /**
     * Return codul de aparat
     * @param idFill
     * @return
     */
    public int getCodAparat(int idFill) {
        // The method returns 0 when no fill has this id.
        int codAparat = 0;

        // Open/Create the database
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String sql = "SELECT cod_aparat FROM fill_master WHERE _id=" + idFill + " ; ";

        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            codAparat = c.getInt(0); // 0 este indexul coloanei,
            // pentru ca avem doar 1 coloana
        }
        c.close();

        //Closing the db connection
        DatabaseManager.getInstance().closeDatabase();


        return codAparat;
    }




    /**
     * Inseram un nou fill
     *
     * @param idFill
     * @param codAparat
     * @param dataFill
     * @param oraCheckIn
     */
    public void newFill(int idFill, int codAparat, String dataFill, String oraCheckIn) {
        // Both ora_checkout and observatii start as an empty string, not NULL. That is why a fresh
        // fill counts in nefinalizate and is skipped by postFillToServer until updateCheckOut
        // stores a non-empty time.
        String txt = "";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The positional VALUES list depends on the CREATE TABLE column order: _id, cod_aparat,
        // data_fill, ora_checkin, ora_checkout, observatii. Adding or reordering a column breaks
        // this insert.
        String sql = "INSERT INTO fill_master VALUES (?,?,?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            statement.clearBindings();
            // Every value is bound as text. INTEGER affinity turns numeric text like "12" back
            // into the integer 12. An idFill already in use fails the primary key and surfaces as
            // the Error below.
            statement.bindString(1, String.valueOf(idFill));
            statement.bindString(2, String.valueOf(codAparat));
            // bindString rejects null with IllegalArgumentException, so dataFill and oraCheckIn
            // must be non-null.
            statement.bindString(3, dataFill);
            statement.bindString(4, oraCheckIn);
            statement.bindString(5, txt);
            statement.bindString(6, txt);

            statement.executeInsert();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new Error("Nu am putut creea Fill nou !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();

            // Toast notification
            Toast pText = Toast.makeText(MainApplication.getContext(), "Fill nou creat ", Toast.LENGTH_SHORT);
            pText.show();
        }
    }



    /**
     * Update Fill Observatii
     * @param idFill
     * @param obs
     */
    public void updateObservatii(int idFill, String obs ) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase ();

        // obs must be non-null because bindString rejects null. An unknown id leaves the table
        // unchanged.
        String sqlUpdate = "UPDATE fill_master SET  "
                + "observatii=?  WHERE _id=? ;";

        SQLiteStatement statement = db.compileStatement(sqlUpdate);
        db.beginTransaction ();
        try {
            statement.clearBindings();
            statement.bindString(1, obs);
            statement.bindString(2, String.valueOf(idFill));

            statement.executeInsert();
            db.setTransactionSuccessful ();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza observațiile fill curent !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }




    /**
     * Updateaza ora de checkOut în tabela fill
     * @param idFill
     * @param oraCheckOut
     */
    public void updateCheckOut(int idFill, String oraCheckOut ) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase ();

        // Storing a non-empty time here is what moves the fill into finalizate and into the next
        // postFillToServer payload.
        String sqlUpdate = "UPDATE fill_master SET  "
                + "ora_checkout=?  WHERE _id=? ;";

        SQLiteStatement statement = db.compileStatement(sqlUpdate);
        db.beginTransaction ();
        try {
            statement.clearBindings();
            statement.bindString(1, oraCheckOut);
            statement.bindString(2, String.valueOf(idFill));

            statement.executeInsert();
            db.setTransactionSuccessful ();
        } catch (SQLException e) {
            throw new Error("Nu am putut actualiza ora Check Out fill curent !");
        } finally {
            db.endTransaction();
            statement.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }



    /**
     * Transmitem task-ul fill catre server
     */

    public void postFillToServer() {
        // Every fill with a non-empty check-out is sent, whatever its date, ordered by machine,
        // with its child rows nested. Rows are not removed here, so each call sends all
        // checked-out fills again.
        JSONArray jsonFill = new JSONArray();

        ParametriiController parametrii = new ParametriiController();

        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String idFiller = parametrii.getValoare("filler_id");
        String app = parametrii.getValoare("app_name");
        parametrii.getValoare("app_img-audit");
        // The three values are joined with no separator added, so each stored value must carry its
        // own slashes.
        String url = domeniu + dir + app;

        // SQL statement to fill_master
        String sqlFillMaster = "SELECT _id, cod_aparat, "
                + "data_fill, ora_checkin, ora_checkout"
                + ", observatii FROM fill_master WHERE "
                + "ora_checkout!=\"\" ORDER BY cod_aparat;";

        // SQL statement to fill_contoare
        String sqlFillContoare = "SELECT contor_general, "
                + "contor_bani_total, contor_bani_partial, "
                + "contor_rest, contor_teste FROM "
                + "fill_contoare WHERE id_fill=? LIMIT 1;";

        // SQL statement to fill_selectii
        String sqlFillSelectii = "SELECT cod_selectie, contor_selectie FROM "
                + "fill_selectii WHERE id_fill= ? ;";

        // SQL statement to fill_ingredient
        String sqlFillIngrediente = "SELECT cod_ingredient, "
                + "cantitate FROM fill_ingrediente WHERE "
                + "id_fill=? ";

        // SQL statement to fill_mentenante
        String sqlFillMentenante = "SELECT cod_mentenanta FROM " +
                "fill_mentenante WHERE id_fill=? ;";

        // SQL statement to fill_audit
        String sqlFillAudit = "SELECT cod_audit, poza FROM " +
                "fill_audit WHERE id_fill=? ;";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursorFillMaster = db.rawQuery(sqlFillMaster, null);
        if (cursorFillMaster != null && cursorFillMaster.moveToFirst()) {
            do {
                JSONArray jsonFillContoare = new JSONArray();
                JSONObject jsonContoareAparat = new JSONObject();

                JSONArray jsonFillIngrediente = new JSONArray();
                JSONArray jsonFillMentenante = new JSONArray();
                JSONArray jsonFillAudit = new JSONArray();
                JSONArray jsonFillSelectii = new JSONArray();

                int mID = cursorFillMaster.getInt(0);
                long mCodAparat = cursorFillMaster.getLong(1);
                String mDataFill = cursorFillMaster.getString(2);
                String mOraCheckIn = cursorFillMaster.getString(3);
                String mOraCheckOut = cursorFillMaster.getString(4);
                String mObservatii = cursorFillMaster.getString(5);

                // Verificam dacă user-ul nu avut observații
                if (mObservatii.isEmpty()) { mObservatii = "*"; }

                /**
                 * Facem colectia de date tabela fill_contoare
                 */
                try {
                    // Executam SQL Select
                    Cursor cursorFillContoare = db.rawQuery(sqlFillContoare, new String[]{String.valueOf(mID)});
                    // The query has LIMIT 1, so at most one counter object goes into the array. It
                    // is still sent as an array.
                    if (cursorFillContoare != null && cursorFillContoare.moveToFirst()) {
                        // Cream un nou JSON object si punem contoarele aparatului
                        do {
                            jsonContoareAparat = new JSONObject();

                            // General and test counters go out as whole numbers. The money
                            // counters go out as decimals.
                            jsonContoareAparat.put("contor_general", cursorFillContoare.getLong(0));
                            jsonContoareAparat.put("contor_bani_total", cursorFillContoare.getDouble(1));
                            jsonContoareAparat.put("contor_bani_partial", cursorFillContoare.getDouble(2));
                            jsonContoareAparat.put("contor_rest", cursorFillContoare.getDouble(3));
                            jsonContoareAparat.put("contor_teste", cursorFillContoare.getLong(4));

                            jsonFillContoare.put(jsonContoareAparat);

                        } while (cursorFillContoare.moveToNext());
                    }
                    cursorFillContoare.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare generare JSON Fill Contoare", Toast.LENGTH_LONG).show();
                }

                /**
                 * Facem colectia de date tabela fill_selectii
                 */
                try {
                    // Executam SQL Select
                    Cursor cursorFillSelectii = db.rawQuery(sqlFillSelectii, new String[]{String.valueOf(mID)});

                    if (cursorFillSelectii != null && cursorFillSelectii.moveToFirst()) {
                        // Cream un nou JSON object si punem contoarele selectiilor
                        do {
                            JSONObject jsonSelectiiFillAparat = new JSONObject();

                            jsonSelectiiFillAparat.put("cod_selectie", cursorFillSelectii.getString(0));
                            jsonSelectiiFillAparat.put("contor_selectie", cursorFillSelectii.getLong(1));

                            jsonFillSelectii.put(jsonSelectiiFillAparat);

                        } while (cursorFillSelectii.moveToNext());
                    }
                    cursorFillSelectii.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare generare JSON Fill Selectii", Toast.LENGTH_LONG).show();
                }

                /**
                 * Facem colectia de date tabela fill_ingrediente
                 */

                 try {
                    // Executam SQL Select
                    Cursor cursorFillIngrediente = db.rawQuery(sqlFillIngrediente, new String[]{String.valueOf(mID)});

                    if (cursorFillIngrediente != null && cursorFillIngrediente.moveToFirst()) {
                        // Cream un nou JSON object si punem ingredientele
                        do {
                            JSONObject jsonIngredienteFillAparat = new JSONObject();

                            jsonIngredienteFillAparat.put("cod_ingredient", cursorFillIngrediente.getString(0));
                            jsonIngredienteFillAparat.put("cantitate", cursorFillIngrediente.getDouble(1));

                            jsonFillIngrediente.put(jsonIngredienteFillAparat);

                        } while (cursorFillIngrediente.moveToNext());
                    }
                    cursorFillIngrediente.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare generare JSON Fill Ingrediente", Toast.LENGTH_LONG).show();
                }


                /**
                 * Facem colectia de date tabela fill_mentenante
                 */

                try {
                    // Executam SQL Select
                    Cursor cursorFillMentenante = db.rawQuery(sqlFillMentenante, new String[]{String.valueOf(mID)});

                    if (cursorFillMentenante != null && cursorFillMentenante.moveToFirst()) {
                        // Cream un nou JSON object si punem mentenantele
                        do {
                            JSONObject jsonMentenanteFillAparat = new JSONObject();

                            jsonMentenanteFillAparat.put("cod_mentenanta", cursorFillMentenante.getString(0));

                            jsonFillMentenante.put(jsonMentenanteFillAparat);

                        } while (cursorFillMentenante.moveToNext());
                    }
                    cursorFillMentenante.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare generare JSON Fill Mentenanțe", Toast.LENGTH_LONG).show();
                }

                /**
                 * Facem colectia de date tabela fill_audit
                 */
                 try {
                    // Executam SQL Select
                    Cursor cursorFillAudit = db.rawQuery(sqlFillAudit, new String[]{String.valueOf(mID)});

                    if (cursorFillAudit != null && cursorFillAudit.moveToFirst()) {
                        // Cream un nou JSON object si punem datele de audit
                        do {
                            JSONObject jsonAuditFillAparat = new JSONObject();

                            jsonAuditFillAparat.put("cod_audit", cursorFillAudit.getString(0));
                            jsonAuditFillAparat.put("poza", cursorFillAudit.getString(1));

                            jsonFillAudit.put(jsonAuditFillAparat);

                        } while (cursorFillAudit.moveToNext());
                    }
                    cursorFillAudit.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(), "Eroare generare JSON Fill Audit", Toast.LENGTH_LONG).show();
                }

                /**
                 * Cream JSON object pentru tabela fill_master si îi adaugăm JSONArray-uri
                 */
                try {
                    JSONObject jsonFillMaster = new JSONObject();

                    jsonFillMaster.put("id", mID);
                    jsonFillMaster.put("cod_aparat", mCodAparat);
                    jsonFillMaster.put("data_fill", mDataFill);
                    jsonFillMaster.put("ora_checkin", mOraCheckIn);
                    jsonFillMaster.put("ora_checkout", mOraCheckOut);
                    jsonFillMaster.put("observatii", mObservatii);

                    // Adaugăm datele adunate mai sus: fill_contoare, fill_selectii, fill_ingrediente, fill_mentenante, fill_audit
                    if (jsonFillContoare.length() > 0) {
                        try {
                            jsonFillMaster.put("contoare", jsonFillContoare);
                        } catch (Exception e) {
                            // Nu facem nimic
                        }
                    }

                    if (jsonFillSelectii.length() > 0) {
                        try {
                            jsonFillMaster.put("selectii", jsonFillSelectii);
                        } catch (Exception e) {
                            // Nu facem nimic
                        }
                    }

                    if (jsonFillIngrediente.length() > 0) {
                        try {
                            jsonFillMaster.put("ingrediente", jsonFillIngrediente);
                        } catch (Exception e) {
                            // Nu facem nimic
                        }
                    }

                    if (jsonFillMentenante.length() > 0) {
                        try {
                            jsonFillMaster.put("mentenante", jsonFillMentenante);
                        } catch (Exception e) {
                            // Nu facem nimic
                        }
                    }

                    if (jsonFillAudit.length() > 0) {
                        try {
                            jsonFillMaster.put("audit", jsonFillAudit);
                        } catch (Exception e) {
                            // Nu facem nimic
                        }
                    }

                    // Adaugăm jsonFillMaster la colectia de taskuri fill
                    jsonFill.put(jsonFillMaster);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursorFillMaster.moveToNext());
        }
        // The master cursor stays open while the child queries run on the same connection. It is
        // closed only after the last fill is built.
        cursorFillMaster.close();

        // Closing the db connection
        DatabaseManager.getInstance().closeDatabase();

        /**
         * Instantiate the RequestQueue and request
         */
        RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());

        // Url adresa serverului
        String url1 = url + "?tipOperator=filler&idOperator=" + idFiller + "&tabela=fill_master&actiune=set";

        // Facem request-ul Json POST
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, url1, jsonFill,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        requestQueue.stop();
                        Toast.makeText(MainApplication.getContext(), "Fill finalizat. Verifică în CMM!", Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(MainApplication.getContext(), "Eroare încărcare Fill pe Server", Toast.LENGTH_LONG).show();
            }
        });

        // Adăugam request-ul la requestQueue
        requestQueue.add(jsonArrayRequest);

        Log.d("JSON", jsonFill.toString());
    }

}
