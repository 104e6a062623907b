/*
 * Holds one fill_mentenante row as a plain bean and names the table and its columns.
 * FillMentenanteController's insert reads ID, id_fill and the code through getCod_mentenata, which
 * writes the COL_COD_MENTENANTA column.
 */
package ro.talsavia.vending.fillrepo.database;

public class FillMentenanteModel {
    public static final String  TABLE="fill_mentenante" ;
    public static final String COL_ID="_id";
    public static final String COL_ID_FILL="id_fill";
    public static final String COL_COD_MENTENANTA="cod_mentenanta";

    private int ID;
    private int id_fill;
    private String cod_mentenata;

    public FillMentenanteModel() {

    }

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

    public String getCod_mentenata() {
        return cod_mentenata;
    }

    public void setCod_mentenata(String cod_mentenata) {
        this.cod_mentenata = cod_mentenata;
    }
}
