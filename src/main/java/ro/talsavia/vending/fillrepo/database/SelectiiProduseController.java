/*
 * Creates, clears and fills the selectii_produse table, which pairs a machine code and a selection
 * code with a product code and a price. createTable only returns the DDL string, and some other
 * caller executes it. delete, insert and insertBulkSampleDataFromJSON each open the shared
 * database through DatabaseManager and close it again before returning. The bulk path reads a JSON
 * asset with loadJSONFromAsset, turns each record into a string map, then binds those maps into
 * one compiled INSERT inside a single transaction. A caught SQLException is rethrown as
 * java.lang.Error.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.talsavia.vending.fillrepo.MainApplication;

public class SelectiiProduseController {
    
	private SelectiiProduseModel selectiiProduse;
	
    private String selectiiProduseJSONAsString;
	
	public SelectiiProduseController() {
		selectiiProduse = new SelectiiProduseModel();
	}
    
    /**
     * _id is UNIQUE rather than PRIMARY KEY, so a duplicate _id makes the insert fail instead of
     * replacing the row. The three foreign keys point at the cod columns of aparate, selectii and
     * produse, and only the product key cascades updates and deletes.
     */
    public static String createTable(){
    	String sqlStatement = "CREATE TABLE IF NOT EXISTS `"+SelectiiProduseModel.TABLE+"`("
    		     + "`" + SelectiiProduseModel.COL_ID + "` INTEGER NOT NULL UNIQUE, "
    		     + "`" + SelectiiProduseModel.COL_COD_APARAT + "` INTEGER NOT NULL, "
    		     + "`" + SelectiiProduseModel.COL_COD_SELECTIE + "` TEXT NOT NULL, "
    		     + "`" + SelectiiProduseModel.COL_COD_PRODUS + "` TEXT NOT NULL , "
    		     + "`" + SelectiiProduseModel.COL_PRET + "` REAL, "
    		     + "FOREIGN KEY (`" + SelectiiProduseModel.COL_COD_APARAT + "`) REFERENCES `aparate`(`cod`), "
    		     + "FOREIGN KEY (`" + SelectiiProduseModel.COL_COD_SELECTIE + "`) REFERENCES `selectii`(`cod`), "
    		     + "FOREIGN KEY (`" + SelectiiProduseModel.COL_COD_PRODUS + "`) REFERENCES `produse`(`cod`) ON UPDATE CASCADE ON DELETE CASCADE);";
         return sqlStatement;	
    }
    
    
    /**
     * Passing a null where clause removes every row but leaves the table in place.
     */
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(SelectiiProduseModel.TABLE, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }
	
	
	/**
	 * Copies the five model fields into ContentValues and inserts them in a one-row transaction.
	 * The result is the row id from SQLiteDatabase.insert cast to int, or -1 when Android's insert
	 * reports a failure. The finally block ends the transaction and closes the database on both
	 * paths, so each openDatabase here is paired with one closeDatabase.
	 */
	public int insert(SelectiiProduseModel selectieProdus) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		ContentValues values = new ContentValues();
		values.put(SelectiiProduseModel.COL_ID, selectieProdus.getID());
		values.put(SelectiiProduseModel.COL_COD_APARAT, selectieProdus.getCod_aparat());
		values.put(SelectiiProduseModel.COL_COD_SELECTIE, selectieProdus.getCod_selectie());
		values.put(SelectiiProduseModel.COL_COD_PRODUS, selectieProdus.getCod_produs());
		values.put(SelectiiProduseModel.COL_PRET, selectieProdus.getPret());
		
		int selectieID;
		db.beginTransaction();
		try {
			selectieID = (int) db.insert(SelectiiProduseModel.TABLE, null, values);
			db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			throw new Error("Nu am putut insera datele în tabela selectii !");		
		}
		finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		
		return selectieID;
	}
    
    public void insertBulkSampleDataFromJSON(){
    	SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    	
    	// The positional placeholders must follow the column order of createTable: _id,
    	// cod_aparat, cod_selectie, cod_produs, pret.
    	String sqlInsertDummy = "INSERT INTO "+SelectiiProduseModel.TABLE+" VALUES (?,?,?,?,?);";
		SQLiteStatement statement = db.compileStatement(sqlInsertDummy);
		
		ArrayList<HashMap<String, String>> sampleSelectiiProduseList = new ArrayList<HashMap<String, String>>();
		
		// Read and parse failures are only printed. These include a null string from
		// loadJSONFromAsset and a record missing one of the five keys. The list keeps the records
		// parsed before the failure, and with none the transaction below inserts nothing.
		try {
			JSONObject obj = new JSONObject(loadJSONFromAsset("samples/selectii_produse_sample_data.json"));
			JSONArray jsonArray = obj.getJSONArray("selectii_produse");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objRec = jsonArray.getJSONObject(i);
				HashMap<String, String> record = new HashMap<String, String>();
				record.put("_id", objRec.getString("_id"));
				record.put("cod_aparat", objRec.getString("cod_aparat"));
				record.put("cod_selectie", objRec.getString("cod_selectie"));
				record.put("cod_produs", objRec.getString("cod_produs"));
				record.put("pret", objRec.getString("pret"));
				
				sampleSelectiiProduseList.add(record);
	 		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// All rows share one transaction, so one failing insert skips setTransactionSuccessful and
		// rolls back the whole batch.
		db.beginTransaction();
		try {
			for (int i = 0; i < sampleSelectiiProduseList.size(); i++) {
			    HashMap<String, String> selectieProdus = sampleSelectiiProduseList.get(i);
				
			    statement.clearBindings();
			    // Every value is bound as text. SQLite column affinity turns numeric text such as
			    // "12" or "3.5" into INTEGER or REAL for _id, cod_aparat and pret.
			    statement.bindString(1, String.valueOf(selectieProdus.get("_id")));
				statement.bindString(2, String.valueOf(selectieProdus.get("cod_aparat")));
			    statement.bindString(3, selectieProdus.get("cod_selectie"));
			    statement.bindString(4, String.valueOf(selectieProdus.get("cod_produs")));
			    statement.bindString(5, String.valueOf(selectieProdus.get("pret")));
				statement.executeInsert();
			}
			db.setTransactionSuccessful();
		} 
		catch (SQLException e) {
			throw new Error("Nu am putut insera datele de test în tabela selecții !");
		}
		finally {
			db.endTransaction();
			statement.close();
			DatabaseManager.getInstance().closeDatabase();
			// This runs in finally, so the toast appears after a rollback as well as after a
			// commit.
			Toast.makeText(MainApplication.getContext(), "Selecții - Produse inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
		}
		
    }
    
    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. Any
     * exception is printed and null is returned.
     */
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {
            InputStream myInput = MainApplication.getContext().getAssets().open(file);
            int size = myInput.available();
            byte[] buffer = new byte[size];
            myInput.read(buffer);
            myInput.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;

    }
}
