/*
 * Shows one text block with the app name, the build's version name and the local database version,
 * one per line.
 */
package ro.talsavia.vending.fillrepo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import ro.talsavia.vending.fillrepo.BuildConfig;
import ro.talsavia.vending.fillrepo.R;
import ro.talsavia.vending.fillrepo.database.DatabaseHelper;

/**
 * Activitatea despre aplicatie: nume, versiune si versiunea bazei de date
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView textDespre = (TextView) findViewById(R.id.textDespre);
        // With app name "X", version name "1.2" and database version 3, the text has three lines:
        // "X", "Versiunea 1.2" and "Versiunea bazei de date 3".
        String despre = getResources().getString(R.string.app_name)
                + "\nVersiunea " + BuildConfig.VERSION_NAME
                + "\nVersiunea bazei de date " + DatabaseHelper.getDatabaseVersion();
        textDespre.setText(despre);
    }
}
