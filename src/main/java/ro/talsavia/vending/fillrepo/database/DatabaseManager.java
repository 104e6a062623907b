/*
 * Shares one SQLiteDatabase across the app through a reference count. openDatabase opens it from
 * the helper on the first call and returns the same object on later calls; closeDatabase closes it
 * only when the count drops back to zero. initializeInstance must run before getInstance, and
 * later calls to it are ignored. Every open needs exactly one close: open, open, close leaves the
 * database open, and the second close shuts it.
 */
package ro.talsavia.vending.fillrepo.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {

    private Integer openCounter = 0; // Integer in order to act as a counter
    private static DatabaseManager instance;
    private static SQLiteOpenHelper dbHelper;
    private SQLiteDatabase db;

    public static synchronized void initializeInstance(SQLiteOpenHelper sqliteHelper) {
        if (instance == null) {
            instance = new DatabaseManager();
            dbHelper = sqliteHelper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " Clasă neinițializată, apelează întâi metoda initializeInstance().");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if(openCounter == 1) {
            // Opening new database
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        openCounter--;
        if(openCounter == 0) {
            // Closing database
            db.close();
        }
    }
}
