/*
 * Manages the zile table, which maps an integer _id to a name. It supplies the DDL, clears and
 * inserts rows, checks whether an id exists, looks up a name by id and loads sample rows from a
 * JSON asset. Each method opens the database through DatabaseManager and closes it before
 * returning. The bulk load works as an upsert: for each parsed record it calls exist and then runs
 * either a compiled UPDATE or a compiled INSERT, all inside one transaction.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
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

public class ZileController {
    
	private ZileModel zile;
	
    private String zileJSONAsString;
	
	public ZileController() {
		zile = new ZileModel();
	}
    
    /**
     * _id is INTEGER PRIMARY KEY, so it becomes the rowid, and inserting an id that already exists
     * fails instead of adding a second row.
     */
    public static String createTable(){
    	String sqlStatement = "CREATE TABLE IF NOT EXISTS `zile`("
			    		     + "`_id` INTEGER PRIMARY KEY, "
			    		     + "`nume` TEXT); ;";
        return sqlStatement;	
    }
    
    
    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete("zile", null, null);
        DatabaseManager.getInstance().closeDatabase();
    }
	
	
	/**
	 * Inserts one row in its own transaction and returns the row id cast to int, or -1 when
	 * Android's insert reports a failure. The database is closed in finally, and a toast follows
	 * every call.
	 */
	public int insert(ZileModel zile) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		ContentValues values = new ContentValues();
		values.put("_id", zile.getID());
		values.put("nume", zile.getNume());
		
		int zileID;
		db.beginTransaction();
		try {
			zileID = (int) db.insert("zile", null, values);
			db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			throw new Error("Nu am putut insera datele în tabela zile !");		
		}
		finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
			Toast.makeText(MainApplication.getContext(), "Zile inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
		}
		
		return zileID;
	}
	
	/**
	 * COUNT always yields one row, so recNo is the number of rows with this id: 0 gives false and
	 * 1 gives true. idZi goes into the SQL text as an int literal.
	 */
	public boolean exist(int idZi) {
		int recNo = 0;
		boolean exist = false;
		
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String sql = "SELECT COUNT(_id) FROM zile WHERE _id="+idZi+"; ";

		Cursor c = db.rawQuery(sql, null);
		if (c!= null && c.moveToFirst()) {
			recNo = c.getInt(0);
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();

		if (recNo > 0) exist = true;
		return exist;
	}
    
    public void insertBulkSampleDataFromJSON(){
    	SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    	
    	String sqlInsert = "INSERT INTO zile VALUES (?,?);";
    	// The update binds the name first and the id second, the reverse of the insert's order.
    	String sqlUpdate = "UPDATE zile SET nume=? "
 			   		       +" WHERE _id=? ;";
    	
		SQLiteStatement statementInsert = db.compileStatement(sqlInsert);
		SQLiteStatement statementUpdate = db.compileStatement(sqlUpdate);
		
		ArrayList<HashMap<String, String>> sampleZileList = new ArrayList<HashMap<String, String>>();
		
		// Parse failures are only printed and leave the list with the records read so far.
		try {
			JSONObject obj = new JSONObject(loadJSONFromAsset("samples/zile_sample_data.json"));
			JSONArray jsonArray = obj.getJSONArray("zile");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objRec = jsonArray.getJSONObject(i);
				HashMap<String, String> record = new HashMap<String, String>();
				record.put("_id", objRec.getString("_id"));
				record.put("nume", objRec.getString("nume"));
				
				sampleZileList.add(record);
	 		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		db.beginTransaction();
		try {
			for (int i = 0; i < sampleZileList.size(); i++) {
			    HashMap<String, String> ziua = sampleZileList.get(i);
				// Both statements are cleared on each pass because only one of them is bound
				// below. Clearing stops the previous record's values from carrying over.
				statementInsert.clearBindings();
				statementUpdate.clearBindings();
				
				// The parsed id decides between UPDATE and INSERT. A non-numeric _id throws
				// NumberFormatException, and that exception leaves the method after finally runs
				// because only SQLException is caught.
				int idZi = Integer.parseInt(String.valueOf(ziua.get("_id")));
			    
				// Running the load again with the same asset therefore updates the names of
				// existing ids instead of failing on the primary key.
				if (exist(idZi)) {
					statementUpdate.bindString(1, ziua.get("nume"));
					statementUpdate.bindString(2, String.valueOf(ziua.get("_id")));
					statementUpdate.execute();
				}
				else {
					statementInsert.bindString(1, String.valueOf(ziua.get("_id")));
					statementInsert.bindString(2, ziua.get("nume"));
					statementInsert.executeInsert();
				}
			}
			db.setTransactionSuccessful();
		} 
		catch (SQLException e) {
			throw new Error("Nu am putut insera datele de test în tabela zile !");
		}
		finally {
			db.endTransaction();
			statementInsert.close();
			statementUpdate.close();
			DatabaseManager.getInstance().closeDatabase();
			Toast.makeText(MainApplication.getContext(), "Zile inserate în baza de date locală ", Toast.LENGTH_SHORT).show();
		}
		
    }
    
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

	/**
	 * Returns the name for one id, or an empty string when no row matches. Because of LIMIT 1 the
	 * loop body runs at most once.
	 */
	public String getZiNume(int zi) {
		String ziua = "";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String selectSQL = "SELECT DISTINCT nume"+
					 " FROM zile"+
					 " WHERE _id="+zi+
					 " LIMIT 1";

		Cursor c = db.rawQuery(selectSQL, null);    
		if (c.moveToFirst()) {
			do{				
				ziua = c.getString(0);
			} while (c.moveToNext());
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();
		return ziua;
	}
}
