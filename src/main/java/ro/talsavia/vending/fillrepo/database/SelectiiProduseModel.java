/*
 * Holds one selectii_produse row in memory and publishes the table and column names the controller
 * uses for SQL text and ContentValues keys. The getters and setters only store and return values.
 */
package ro.talsavia.vending.fillrepo.database;

public class SelectiiProduseModel {

    public static final String TABLE = "selectii_produse";
    public static final String COL_ID = "_id";
	public static final String COL_COD_APARAT = "cod_aparat";
	public static final String COL_COD_SELECTIE = "cod_selectie";
    public static final String COL_COD_PRODUS = "cod_produs";
    public static final String COL_PRET = "pret";
    
    /**
     * Maps to _id. cod_aparat is an int while cod_selectie and cod_produs are strings, matching
     * the INTEGER and TEXT columns.
     */
    private int ID;
    private int cod_aparat;
    private String cod_selectie;
    private String cod_produs;
    /**
     * Kept as float, which ContentValues.put writes into the REAL pret column.
     */
    private float pret;
    
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getCod_aparat() {
		return cod_aparat;
	}
	public void setCod_aparat(int cod_aparat) {
		this.cod_aparat = cod_aparat;
	}
	public String getCod_selectie() {
		return cod_selectie;
	}
	public void setCod_selectie(String cod_selectie) {
		this.cod_selectie = cod_selectie;
	}
	public String getCod_produs() {
		return cod_produs;
	}
	public void setCod_produs(String cod_produs) {
		this.cod_produs = cod_produs;
	}
	public float getPret() {
		return pret;
	}
	public void setPret(float pret) {
		this.pret = pret;
	}
	
	

}
