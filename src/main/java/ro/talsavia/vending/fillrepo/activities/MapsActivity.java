package ro.talsavia.vending.fillrepo.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ro.talsavia.vending.fillrepo.R;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private String latitudine;
    private String longitudine;
    private String numeLocatie;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map callback runs on the main thread. It cannot run before this onCreate has read
        // the extras below.
        mapFragment.getMapAsync(this);

        // Se primesc date din activitea apelanta - coordonate locatie
        Bundle b = getIntent().getExtras(); //Link to the bundle passed via intent
        if(b != null) {
            latitudine = b.getString("latitudine");
            longitudine = b.getString("longitudine");
            numeLocatie = b.getString("numeLocatie");
        }
    }

    /**
     * Manipulez harta dupa preluare
     * Setez markerul si zoom pe locatie
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The coordinates arrive as strings. A missing bundle or extra gives null, so parseDouble
        // throws NullPointerException. Non-numeric text throws NumberFormatException.
        double latDest = Double.parseDouble(latitudine);
        double lngDest = Double.parseDouble(longitudine);
        LatLng destinatie = new LatLng(latDest, lngDest);
        float zoomLevel = 14;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.addMarker(new MarkerOptions().position(destinatie).title(numeLocatie));
        // The camera jumps to the marker at this zoom without animation.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destinatie, zoomLevel));
    }
}
