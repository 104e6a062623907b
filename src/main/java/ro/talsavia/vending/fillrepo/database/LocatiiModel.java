/*
 * Read-only view of one locations row: name, locality and coordinates, with the coordinates kept
 * as strings.
 */
package ro.talsavia.vending.fillrepo.database;

/**
 * Un rand din tabela locatii: nume, localitate si coordonate.
 */
public class LocatiiModel {

    private String nume;
    private String localitate;
    private String latitudine;
    private String longitudine;

    public String getNume() {
        return nume;
    }

    /**
     * Returns the locality field.
     */
    public String getLocaliate() {
        return localitate;
    }

    public String getLatitudine() {
        return latitudine;
    }

    public String getLongitudine() {
        return longitudine;
    }
}
