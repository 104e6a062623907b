package ro.talsavia.vending.fillrepo.database;

/**
 * Un rand din tabela aparate_tip: codul si numele tipului de aparat.
 */
public class AparateTipModel {

    private String cod;
    private String nume;

    public String getCod() {
        return cod;
    }

    public String getNume() {
        return nume;
    }
}
