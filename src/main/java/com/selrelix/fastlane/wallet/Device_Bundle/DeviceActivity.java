/*
 * Builds a picker over the adapter's bonded devices. onCreate fills two lists in step: one text
 * row per device for the ListView, and the bare address in mAddresses. Because of this, a tapped
 * row's position indexes its address directly. The result is set to cancelled before anything
 * else, so every exit other than a row tap reports RESULT_CANCELED, including the early finish
 * when there is no adapter.
 */
package com.selrelix.fastlane.wallet.Device_Bundle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelix.fastlane.wallet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the bonded Bluetooth devices. A tap returns RESULT_OK with the device's address in extra
 * "address"; Back returns RESULT_CANCELED.
 */
public class DeviceActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to the ListView's rows: entry i is the address shown in row i. It is filled only in
     * onCreate and only read after that.
     */
    private final List<String> mAddresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that the early finish below, or leaving by Back, gives the caller a
        // cancelled result instead of no result.
        setResult(RESULT_CANCELED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Same as LoyaltyMainActivity: without an adapter there is nothing to pick.
            Toast.makeText(this, R.string.msg_bluetooth_is_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.device_bundle_device_list);

        List<String> rows = new ArrayList<>();
        Set<BluetoothDevice> devices = null;
        try {
            devices = adapter.getBondedDevices();
        } catch (SecurityException e) {
            // Without the Bluetooth permission the list stays empty.
        }
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                String name = null;
                try {
                    name = device.getName();
                } catch (SecurityException e) {
                    // The address alone is shown.
                }
                // A device with a name shows as two lines, the name and then the address; a device
                // without a name shows only the address.
                rows.add((name != null ? name + "\n" : "") + device.getAddress());
                mAddresses.add(device.getAddress());
            }
        }
        ListView lvDevices = (ListView) findViewById(R.id.lvDevices);
        // While rows is empty, because nothing is bonded or the permission is missing, the list
        // shows tvNoDevices instead.
        lvDevices.setEmptyView(findViewById(R.id.tvNoDevices));
        lvDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lvDevices.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // position indexes the adapter built from rows, which has the same order and size as
        // mAddresses.
        data.putExtra("address", mAddresses.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
