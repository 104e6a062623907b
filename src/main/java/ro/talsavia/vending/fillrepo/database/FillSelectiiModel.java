/*
 * Holds one row of the fill_selectii table: the static constants give the table and column names,
 * and the private fields with their getters and setters carry one row's values with no checks or
 * conversion.
 */
package ro.talsavia.vending.fillrepo.database;

public class FillSelectiiModel {

    public static final String TABLE = "fill_selectii";

    public static final String COL_ID = "_id";
    public static final String COL_ID_FILL = "id_fill";
    public static final String COL_COD_SELECTIE = "cod_selectie";
    public static final String COL_CONTOR_SELECTIE = "contor_selectie";

    /**
     * The constants only name columns and nothing in this class maps them to these fields, so
     * renaming a column means updating both by hand.
     */
    private int ID;
    private int id_fill;
    private String cod_selectie;
    private int contor_selectie;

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

    public String getCod_selectie() {
        return cod_selectie;
    }

    public void setCod_selectie(String cod_selectie) {
        this.cod_selectie = cod_selectie;
    }

    public int getContor_selectie() {
        return contor_selectie;
    }

    public void setContor_selectie(int contor_selectie) {
        this.contor_selectie = contor_selectie;
    }
}
