package ro.talsavia.vending.fillrepo.database;

/**
 * Un rand din tabela selectii: codul de selectie.
 */
public class SelectiiModel {

    private String cod;

    public String getCod() {
        return cod;
    }
}
