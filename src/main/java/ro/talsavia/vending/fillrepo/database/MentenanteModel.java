package ro.talsavia.vending.fillrepo.database;

/**
 * Un rand din tabela mentenante: codul si numele operatiei de mentenanta.
 */
public class MentenanteModel {

    private String cod;
    private String nume;

    public String getCod() {
        return cod;
    }

    public String getNume() {
        return nume;
    }
}
