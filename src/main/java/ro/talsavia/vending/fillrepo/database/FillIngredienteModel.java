/*
 * Holds one fill_ingrediente row as a plain bean and names the table and its columns.
 * FillIngredienteController builds its SQL and ContentValues from these constants, and its insert
 * reads every field, including ID as the _id value.
 */
package ro.talsavia.vending.fillrepo.database;

public class FillIngredienteModel {
    public static final String  TABLE="fill_ingrediente" ;
    /**
     * These names must match the column names written in FillIngredienteController.createTable, or
     * the built queries refer to columns that do not exist.
     */
    public static final String COL_ID="_id";
    public static final String COL_ID_FILL="id_fill";
    public static final String COL_COD_INGREDIENT="cod_ingredient";
    public static final String COL_CANTITATE="cantitate";

    private int ID;
    private int id_fill;
    private String cod_ingredient;
    private double cantitate;

    public FillIngredienteModel() {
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

    public String getCod_ingredient() {
        return cod_ingredient;
    }

    public void setCod_ingredient(String cod_ingredient) {
        this.cod_ingredient = cod_ingredient;
    }

    public double getCantitate() {
        return cantitate;
    }

    public void setCantitate(double cantitate) {
        this.cantitate = cantitate;
    }
}
