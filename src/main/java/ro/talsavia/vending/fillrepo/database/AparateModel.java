/*
 * Holds one row of the aparate table, plus the table and column names that AparateController uses
 * both to build SQL and as keys when reading JSON records.
 */
package ro.talsavia.vending.fillrepo.database;

public class AparateModel {
    /**
     * The column constants are also the JSON field names, so renaming one changes the SQL and the
     * expected server and sample keys together.
     */
    public static final String TABLE = "aparate";
    public static final String COL_COD = "cod";
    public static final String COL_SERIE = "serie";
    public static final String COL_TIP_APARAT = "tip_aparat";
    public static final String COL_ID_LOCATIE = "id_locatie";
    public static final String COL_ALOCAT = "alocat";
    public static final String COL_AUDIT = "audit";

    /**
     * Instance fields mirror the six columns; alocat and audit are plain ints that
     * AparateController.insert stores as given.
     */
    private int cod;
    private String serie;
    private String tip_aparat;
    private int id_locatie;
    private int alocat;
    private int audit;


    public int getCod() {
        return cod;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getTip_aparat() {
        return tip_aparat;
    }

    public void setTip_aparat(String tip_aparat) {
        this.tip_aparat = tip_aparat;
    }

    public int getId_locatie() {
        return id_locatie;
    }

    public void setId_locatie(int id_locatie) {
        this.id_locatie = id_locatie;
    }

    public int getAlocat() {
        return alocat;
    }

    public void setAlocat(int alocat) {
        this.alocat = alocat;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }
}
