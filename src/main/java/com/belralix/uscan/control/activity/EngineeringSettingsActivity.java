/*
 * Shows an engineering list whose rows come from ConnectionManager.toggleUseAnyBrand. A tap
 * switches the connection manager between accepting any VCI brand and only the app's own brand.
 * onCreate looks up the list view, and setListAdapter binds the rows to it once called. The click
 * listener writes the choice both to ConnectionManager and to the "simulatedBrands" shared
 * preferences, then starts SplashActivity.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.connection.ConnectionManager;

import java.util.List;

public class EngineeringSettingsActivity extends UScanDeviceListActivityBase {

    protected List<Brand> brandDevices;
    protected List<String>
            toggleAnyBrand;
    protected ArrayAdapter<String> toggleAnyBrandAdapter;
    protected ArrayAdapter<Brand> brandDeviceAdapter;

    private DeviceListItemClickListener deviceClickListener;
    private TextView deviceTxtView = null;
    private Button buttonConfirm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class may already have finished this activity during its own onCreate, and
        // returning here skips building a layout for a screen that is going away.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_device_list);

        deviceClickListener = new DeviceListItemClickListener();

        deviceList = (ListView) findViewById(R.id.device_list_uscan_list);
        deviceList.setOnItemClickListener(deviceClickListener);
        deviceTxtView = (TextView) findViewById(R.id.list_item_settings_uscan_name);
        buttonConfirm = (Button) findViewById(R.id.device_list_pair_uscan);
        // The shared device list layout carries a pair button that is never wired on this screen,
        // so it is hidden; INVISIBLE still keeps its space in the layout.
        buttonConfirm.setVisibility(View.INVISIBLE);

    }


    /**
     * Builds the adapter through setListAdapter when devices is null; otherwise it refreshes the
     * existing adapter's connected device and last selected address, then redraws.
     */
    private void updateListAdapter() {
        if (devices == null) {
            setListAdapter();
        } else {
            deviceAdapter.setConnectedDevice(connectionManager.getActiveDevice());
            deviceAdapter.setSelectedDeviceAddress(prefsStore.getLastDeviceAddress());
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListAdapter() {

        toggleAnyBrand = ConnectionManager.toggleUseAnyBrand;
        // Each row inflates list_item_configure_device and writes its string into
        // list_item_settings_uscan_name. The backing list is the static ConnectionManager field
        // itself, so the row order and row positions follow that list.
        toggleAnyBrandAdapter = new ArrayAdapter<String>(this, R.layout.list_item_configure_device, R.id.list_item_settings_uscan_name, toggleAnyBrand);

        deviceList.setAdapter(toggleAnyBrandAdapter);

    }


    private class DeviceListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Mode 0 is MODE_PRIVATE, which opens an app-private preference file.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("simulatedBrands", 0);
            SharedPreferences.Editor editor = pref.edit();

            // Row 0 enables any brand and row 1 reverts; any other row writes nothing. commit()
            // writes synchronously, so the flag is stored before SplashActivity starts.
            if (position == 0) {
                Toast.makeText(getApplicationContext(), "You enabled use with any VCI Brand: true", Toast.LENGTH_LONG).show();
                ConnectionManager.isSimulatedDevice(true);
                editor.putBoolean("isSimulatedDevice", true);
                editor.commit();
            } else if (position == 1) {
                ConnectionManager.isSimulatedDevice(false);
                Toast.makeText(getApplicationContext(), "You reverted back to use with app specific VCI Brand: false", Toast.LENGTH_LONG).show();
                editor.putBoolean("isSimulatedDevice", false);
                editor.commit();

            }

            // SplashActivity is started on every tap, including rows past 1, so the app runs its
            // start path again with the current setting.
            Intent startIntent = new Intent(getApplicationContext(), SplashActivity.class);
            startActivity(startIntent);

        }
    }
}
