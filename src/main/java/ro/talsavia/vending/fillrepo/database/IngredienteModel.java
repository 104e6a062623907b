/*
 * Read-only view of one ingredients row: code, name, description, unit of measure and a
 * subdivision count, exposed only through getters.
 */
package ro.talsavia.vending.fillrepo.database;

/**
 * Un rand din tabela ingrediente.
 */
public class IngredienteModel {

    private String cod;
    private String nume;
    private String descriere;
    private String UM;
    private int subdiviziuni;

    public String getCod() {
        return cod;
    }

    public String getNume() {
        return nume;
    }

    public String getDescriere() {
        return descriere;
    }

    public String getUM() {
        return UM;
    }

    public int getSubdiviziuni() {
        return subdiviziuni;
    }
}
