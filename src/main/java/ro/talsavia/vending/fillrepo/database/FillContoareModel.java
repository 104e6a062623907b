/*
 * Holds one fill_contoare row in memory and names the table and its columns for the controller's
 * SQL. The fields mirror the seven columns: the general counter and the test count are ints, and
 * the three money counters are doubles. FillContoareController.insert reads every getter and
 * writes ID as _id, so the default ID of 0 becomes a real row id unless it is set first. A freshly
 * constructed object carries 0 in every field, so a NULL money column cannot be expressed through
 * it.
 */
package ro.talsavia.vending.fillrepo.database;

public class FillContoareModel {

    public static final String TABLE = "fill_contoare";

    public static final String COL_ID = "_id";
    public static final String COL_ID_FILL = "id_fill";
    public static final String COL_CONTOR_GENERAL = "contor_general";
    public static final String COL_CONTOR_BANI_TOTAL = "contor_bani_total";
    public static final String COL_CONTOR_BANI_PARTIAL = "contor_bani_partial";
    public static final String COL_CONTOR_REST = "contor_rest";
    public static final String COL_CONTOR_TESTE = "contor_teste";

    private int ID;
    private int id_fill;
    /**
     * An int here, although addFillContoare takes a double for the same column and
     * updateFillContoare takes an int.
     */
    private int contor_general;
    private double contor_bani_total;
    private double contor_bani_partial;
    private double contor_rest;
    private int contor_teste;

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
    public int getContor_general() {
        return contor_general;
    }
    public void setContor_general(int contor_general) {
        this.contor_general = contor_general;
    }
    public double getContor_bani_total() {
        return contor_bani_total;
    }
    public void setContor_bani_total(double contor_bani_total) {
        this.contor_bani_total = contor_bani_total;
    }
    public double getContor_bani_partial() {
        return contor_bani_partial;
    }
    public void setContor_bani_partial(double contor_bani_partial) {
        this.contor_bani_partial = contor_bani_partial;
    }
    public double getContor_rest() {
        return contor_rest;
    }
    public void setContor_rest(double contor_rest) {
        this.contor_rest = contor_rest;
    }
    public int getContor_teste() {
        return contor_teste;
    }
    public void setContor_teste(int contor_teste) {
        this.contor_teste = contor_teste;
    }
}
