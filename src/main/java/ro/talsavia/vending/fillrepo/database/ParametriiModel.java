/*
 * Plain holder for one parameters row (cod, valoare, descriere) with getters and setters. Its
 * public constants name the table and its columns, and ParametriiController builds its SQL,
 * ContentValues and JSON keys from them.
 */
package ro.talsavia.vending.fillrepo.database;

public class ParametriiModel {
    public static final String TABLE = "parametrii";
    public static final String COL_COD = "cod";
    public static final String COL_VALOARE = "valoare";
    public static final String COL_DESCRIERE = "descriere";
    private String cod;
    private String valoare;
    private String descriere;

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getValoare() {
        return valoare;
    }

    public void setValoare(String valoare) {
        this.valoare = valoare;
    }

    public String getDescriere() {
        return descriere;
    }

    public void setDescriere(String descriere) {
        this.descriere = descriere;
    }
}
