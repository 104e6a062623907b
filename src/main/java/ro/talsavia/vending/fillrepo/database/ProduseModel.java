package ro.talsavia.vending.fillrepo.database;

/**
 * Un rand din tabela produse: cod, nume si pret.
 */
public class ProduseModel {

    private String cod;
    private String nume;
    private String pret;

    public String getCod() {
        return cod;
    }

    public String getNume() {
        return nume;
    }

    public String getPret() {
        return pret;
    }
}
