/*
 * onCreate reads the three string extras once and shows the name and coordinates as text. The
 * click listener captures those same final values, so the map intent always uses the coordinates
 * on screen. Back simply finishes.
 */
package com.selrelix.fastlane.wallet.map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelix.fastlane.wallet.R;
import com.selrelix.fastlane.wallet.utils.ConstantDeclaration;

/**
 * One pump's position (extras MarkerName, MarkerLat, MarkerLong) as text; the map button hands a
 * geo: URI with the pump as the marker to whatever maps app the phone has.
 */
public class MapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pump_map);
        final String name = getIntent().getStringExtra("MarkerName");
        final String lat = getIntent().getStringExtra("MarkerLat");
        final String lng = getIntent().getStringExtra("MarkerLong");
        ((TextView) findViewById(R.id.tvMarkerName)).setText(name);
        ((TextView) findViewById(R.id.tvMarkerLatLong)).setText(lat + ", " + lng);
        findViewById(R.id.btnOpenMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a URI such as geo:12.5,77.6?q=12.5,77.6(Pump%20A): the geo point
                    // centres the map and the q part places a labelled marker. The name is
                    // percent-encoded so that spaces or parentheses in it cannot break the URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")")));
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed app handles the geo: intent; a dialog is shown
                    // instead of a crash.
                    ConstantDeclaration.showMessageDialog(MapsActivity.this, "No maps application found.");
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
