package ro.talsavia.vending.fillrepo.database;

/**
 * Un rand din tabela audit: codul si numele elementului de audit.
 */
public class AuditModel {

    private String cod;
    private String nume;

    public String getCod() {
        return cod;
    }

    public String getNume() {
        return nume;
    }
}
