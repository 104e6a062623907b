package ro.talsavia.vending.fillrepo;

import android.app.Application;
import android.content.Context;

import ro.talsavia.vending.fillrepo.database.DatabaseHelper;
import ro.talsavia.vending.fillrepo.database.DatabaseManager;

/**
 * Pornirea aplicatiei: pastreaza contextul aplicatiei si initializeaza baza de date locala
 * inaintea oricarui controller.
 */
public class MainApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // DatabaseHelper reads getContext(), so the context is kept first.
        DatabaseManager.initializeInstance(new DatabaseHelper());
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Admin access (editing parameters) is the debug build.
     */
    public static boolean isAdminAcces() {
        return BuildConfig.DEBUG;
    }
}
