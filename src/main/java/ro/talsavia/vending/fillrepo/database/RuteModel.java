package ro.talsavia.vending.fillrepo.database;

/**
 * Reprezentarea datelor din tabela rute Meridian
 */
public class RuteModel {
    /**
     * These names are used by createTable, by the SQL in RuteController and as the JSON keys when
     * parsing records. Renaming one changes all three.
     */
    public static final String TABLE = "rute";
    public static final String COL_ID = "_id";
    public static final String COL_ID_ZI = "id_zi";
    public static final String COL_ID_LOCATIE = "id_locatie";
    public static final String COL_NR_ORDINE = "nr_ordine";

    private int ID; // primary key
    private int id_zi; //id-ul zi din tabela zile - FOREIGN KEY zile._id
    private int id_locatie; //id-ul locatiei (de tip aparat) din tabela locatii - FOREIGN KEY locatii._id
    /**
     * Position of the location within its day's route.
     */
    private int nr_ordine;


    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getId_zi() {
        return id_zi;
    }

    public void setId_zi(int id_zi) {
        this.id_zi = id_zi;
    }

    public int getId_locatie() {
        return id_locatie;
    }

    public void setId_locatie(int id_locatie) {
        this.id_locatie = id_locatie;
    }

    public int getNr_ordine() {
        return nr_ordine;
    }

    public void setNr_ordine(int nr_ordine) {
        this.nr_ordine = nr_ordine;
    }
}
