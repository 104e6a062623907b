/*
 * Holds one fill_master row as a plain bean and names that table and its columns. The
 * fill_ingrediente, fill_mentenante and fill_selectii tables point at COL_ID through their id_fill
 * foreign keys, so this _id is the key that groups all per-fill detail rows. The date and the
 * check-in and check-out times are held as strings with no parsing or checking here, so their
 * format is whatever the code that sets them uses.
 */
package ro.talsavia.vending.fillrepo.database;

public class FillMasterModel {
    public static final String TABLE = "fill_master";
    public static final String COL_ID = "_id";

    public static final String  COL_COD_APARAT= "cod_aparat";
    public static final String COL_DATA_FILL = "data_fill";
    public static final String COL_ORA_CHECKIN = "ora_checkin";
    public static final String COL_ORA_CHECKOUT = "ora_checkout";
    public static final String COL_OBSERVATII="observatii";


    private int ID;
    private int cod_aparat;
    private String data_fill;
    private String ora_checkin;
    private String ora_checkout;
    private String observatii;

    public FillMasterModel() {
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getCod_aparat() {
        return cod_aparat;
    }

    public void setCod_aparat(int cod_aparat) {
        this.cod_aparat = cod_aparat;
    }

    public String getData_fill() {
        return data_fill;
    }

    public void setData_fill(String data_fill) {
        this.data_fill = data_fill;
    }

    public String getOra_checkin() {
        return ora_checkin;
    }

    public void setOra_checkin(String ora_checkin) {
        this.ora_checkin = ora_checkin;
    }

    public String getOra_checkout() {
        return ora_checkout;
    }

    public void setOra_checkout(String ora_checkout) {
        this.ora_checkout = ora_checkout;
    }

    public String getObservatii() {
        return observatii;
    }

    public void setObservatii(String observatii) {
        this.observatii = observatii;
    }
}
