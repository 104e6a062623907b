/*
 * Holds one counter reading of a machine, together with the table and column names that the
 * controller uses. Those constants serve at once as SQL identifiers, ContentValues keys and the
 * JSON field names expected in the server reply and in the sample file.
 */
package ro.talsavia.vending.fillrepo.database;

public class ContoareAparateModel {

    /**
     * Must match the name in createTable's DDL and the JSON key used to wrap the server reply.
     */
    public static final String TABLE = "contoare_aparate";

    public static final String COL_COD_APARAT = "cod_aparat";
    public static final String COL_DATA_CITIRE = "data_citire";
    public static final String COL_CONTOR_GENERAL = "contor_general";
    public static final String COL_CONTOR_BANI_TOTAL = "contor_bani_total";
    public static final String COL_CONTOR_BANI_PARTIAL = "contor_bani_partial";
    public static final String COL_CONTOR_REST = "contor_rest";
    public static final String COL_CONTOR_TESTE = "contor_teste";

    /**
     * The Java types follow the columns: the integer counters map to INTEGER columns, the money
     * counters to REAL, and the reading date is kept as plain text.
     */
    private int cod_aparat;
    private String data_citire;
    private int contor_general;
    private double contor_bani_total;
    private double contor_bani_partial;
    private double contor_rest;
    private int contor_teste;


    public int getCod_aparat() {
        return cod_aparat;
    }

    public void setCod_aparat(int cod_aparat) {
        this.cod_aparat = cod_aparat;
    }

    public String getData_citire() {
        return data_citire;
    }

    public void setData_citire(String data_citire) {
        this.data_citire = data_citire;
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
