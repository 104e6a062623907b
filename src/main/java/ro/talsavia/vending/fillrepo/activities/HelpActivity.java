package ro.talsavia.vending.fillrepo.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ro.talsavia.vending.fillrepo.R;

/**
 * Activitatea de ajutor: textul de ajutor pentru ecranele aplicatiei
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
