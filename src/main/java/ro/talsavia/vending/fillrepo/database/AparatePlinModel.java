/*
 * Names the aparate_plin table and its four columns, and carries one row as a plain bean: integer
 * id, machine-type code, ingredient code and capacity.
 */
package ro.talsavia.vending.fillrepo.database;

public class AparatePlinModel {

    // table name
    public static final String TABLE = "aparate_plin";

    // table column names
    public static final String COL_ID = "_id";
    public static final String COL_TIP_APARAT = "tip_aparat";
    public static final String COL_COD_INGREDIENT = "cod_ingredient";
    public static final String COL_CAPACITATE = "capacitate";

    private int ID;
    private String tip_aparat;
    private String cod_ingredient;
    private double capacitate;

    public AparatePlinModel() {
        // Empty constructor
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTip_aparat() {
        return tip_aparat;
    }

    public void setTip_aparat(String tip_aparat) {
        this.tip_aparat = tip_aparat;
    }

    public String getCod_ingredient() {
        return cod_ingredient;
    }

    public void setCod_ingredient(String cod_ingredient) {
        this.cod_ingredient = cod_ingredient;
    }

    public double getCapacitate() {
        return capacitate;
    }

    /**
     * Takes a float, which is widened into the double field, so a capacity read back keeps only
     * float precision.
     */
    public void setCapacitate(float capacitate) {
        this.capacitate = capacitate;
    }

}
