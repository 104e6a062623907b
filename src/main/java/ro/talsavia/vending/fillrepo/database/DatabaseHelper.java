package ro.talsavia.vending.fillrepo.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ro.talsavia.vending.fillrepo.MainApplication;

/**
 * Owns the FillRepo.db schema. Every table is rebuilt from the controllers' createTable() SQL.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG  = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME    = "FillRepo.db";
    /**
     * Raising this number runs onUpgrade, which drops every listed table, so all local data is
     * lost.
     */
    private static final int    DATABASE_VERSION = 6;

    public DatabaseHelper() {
        super(MainApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here makes onCreate or onUpgrade run when the helper is constructed, not at the
        // first query.
        getWritableDatabase();
    }

    /**
     * Creates all tables using the table definition SQL provided by each controller.
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Parametri Controller
        db.execSQL(ParametriiController.createTable());

        //Zile controller
        db.execSQL(ZileController.createTable());

        //Locatii Controller
        db.execSQL(LocatiiController.createTable());

        //Rute Controller
        db.execSQL(RuteController.createTable());

        //Tip Aparate Controller
        db.execSQL(AparateTipController.createTable());

        //Aparate Controller
        db.execSQL(AparateController.createTable());

        //Aparate Plin Controller
        db.execSQL(AparatePlinController.createTable());

        //Ingrediente Controller
        db.execSQL(IngredienteController.createTable());

        //Produse Controller
        db.execSQL(ProduseController.createTable());

        //Selectii Controller
        db.execSQL(SelectiiController.createTable());

        //Selectii Produse Controller
        db.execSQL(SelectiiProduseController.createTable());

        //Audit Controller
        db.execSQL(AuditController.createTable());

        //Mentenante Controller
        db.execSQL(MentenanteController.createTable());

        //Fill Master Controller
        db.execSQL(FillMasterController.createTable());

        //Fill Contoare Controller
        db.execSQL(FillContoareController.createTable());

        //Fill Ingrediente Controller
        db.execSQL(FillIngredienteController.createTable());

        //Fill Mentenante Controller
        db.execSQL(FillMentenanteController.createTable());

        //Fill Audit Controller
        db.execSQL(FillAuditController.createTable());

        //Fill Selectii Controller
        db.execSQL(FillSelectiiController.createTable());

        //Contoare Aparate Controller
        db.execSQL(ContoareAparateController.createTable());

        //Contoare Selectii Controller
        db.execSQL(ContoareSelectiiController.createTable());

    }

    /**
     * Foreign keys are off by default in SQLite. They must be switched on for every connection,
     * and this runs before onCreate and onUpgrade.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_ver, int crt_ver) {
        db.execSQL("DROP TABLE IF EXISTS parametrii;");
        db.execSQL("DROP TABLE IF EXISTS rute;");
        db.execSQL("DROP TABLE IF EXISTS zile;");
        db.execSQL("DROP TABLE IF EXISTS aparate_plin;");
        db.execSQL("DROP TABLE IF EXISTS ingrediente;");
        db.execSQL("DROP TABLE IF EXISTS produse;");
        db.execSQL("DROP TABLE IF EXISTS selectii;");
        db.execSQL("DROP TABLE IF EXISTS selectii_produse;");
        db.execSQL("DROP TABLE IF EXISTS audit;");
        db.execSQL("DROP TABLE IF EXISTS mentenante;");
        db.execSQL("DROP TABLE IF EXISTS fill_contoare;");
        db.execSQL("DROP TABLE IF EXISTS fill_ingrediente;");
        db.execSQL("DROP TABLE IF EXISTS fill_mentenante;");
        db.execSQL("DROP TABLE IF EXISTS fill_audit;");
        db.execSQL("DROP TABLE IF EXISTS fill_master;");
        db.execSQL("DROP TABLE IF EXISTS fill_selectii;");
        db.execSQL("DROP TABLE IF EXISTS contoare_aparate;");
        db.execSQL("DROP TABLE IF EXISTS contoare_selectii;");

        // aparate is dropped after the tables that reference it, such as contoare_selectii, and
        // aparate_tip after aparate. With foreign keys on, dropping a still-referenced parent
        // first fails.
        db.execSQL("DROP TABLE IF EXISTS aparate;");
        db.execSQL("DROP TABLE IF EXISTS aparate_tip;");

        db.execSQL("DROP TABLE IF EXISTS locatii;");

        onCreate(db);
    }

    public static String getDatabaseFileName() {
        return   DATABASE_NAME;
    }

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }
}
