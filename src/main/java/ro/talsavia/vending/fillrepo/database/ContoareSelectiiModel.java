/*
 * Holds one counter reading for a machine selection. Its static constants give the table and
 * column names that ContoareSelectiiController uses in SQL and as most JSON keys. The machine code
 * and counter are ints, and the selection code and reading date are strings, matching the INTEGER
 * and TEXT columns.
 */
package ro.talsavia.vending.fillrepo.database;

public class ContoareSelectiiModel {

    public static final String TABLE = "contoare_selectii";

    public static final String COL_COD_APARAT  = "cod_aparat";
    public static final String COL_COD_SELECTIE =  "cod_selectie";
    public static final String COL_DATA_CITIRE = "data_citire";
    public static final String COL_CONTOR      = "contor";

    private int cod_aparat;
    private String cod_selectie;
    private String data_citire;
    private int contor;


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


    public String getCod_selectie() {
        return cod_selectie;
    }

    public void setCod_selectie(String cod_selectie) {
        this.cod_selectie = cod_selectie;
    }


    public int getContor() {
        return contor;
    }

    public void setContor(int contor) {
        this.contor = contor;
    }

}
