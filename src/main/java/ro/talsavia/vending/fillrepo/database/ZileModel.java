package ro.talsavia.vending.fillrepo.database;

/**
 * Un rand din tabela zile: id-ul zilei (0 duminica ... 6 sambata) si numele ei.
 */
public class ZileModel {

    private int ID;
    private String nume;

    public int getID() {
        return ID;
    }

    public String getNume() {
        return nume;
    }
}
