/*
 * Carries one fill_audit row in memory and names the table and its columns, which the controller
 * concatenates into its SQL. The four fields mirror the four columns; ID defaults to 0 and is
 * written as _id by the controller's insert.
 */
package ro.talsavia.vending.fillrepo.database;

public class FillAuditModel {

    public static final String TABLE = "fill_audit";

    public static final String COL_ID = "_id";
    public static final String COL_ID_FILL = "id_fill";
    public static final String COL_COD_AUDIT = "cod_audit";
    public static final String COL_POZA = "poza";

    private int ID;
    private int id_fill;
    private String cod_audit;
    private String poza;

    public int getID() {
        return ID;
    }
    public void setID(int ID) {
        this.ID = ID;
    }
    public int getId_fill() {
        return id_fill;
    }
    public void setId_fill(int id_fill) {
        this.id_fill = id_fill;
    }
    public String getCod_audit() {
        return cod_audit;
    }
    public void setCod_audit(String cod_audit) {
        this.cod_audit = cod_audit;
    }
    public String getPoza() {
        return poza;
    }
    public void setPoza(String poza) {
        this.poza = poza;
    }
}
