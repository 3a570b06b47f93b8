/*
 * Lets the user pick a Bluetooth device and hands its MAC address back as the activity result.
 * onCreate lists bonded devices in one list and registers a receiver. The scan button starts
 * discovery, and the receiver adds each found device to a second list until the finished broadcast
 * arrives. Both lists share one click listener, which reads the address back from the row text, so
 * rows must keep the name, newline, address form built here.
 */
package com.pelvotix.gpro.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvotix.gpro.R;

import java.util.Set;

/**
 * Lists paired and discovered devices; a tap returns the device address to the caller.
 */
@SuppressWarnings("deprecation")
public class DeviceListActivity extends Activity {
	private static final String TAG = "4GXDeviceListActivity";
	private static final boolean D = true;

	// Return Intent extra
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * This is null when the device has no Bluetooth, and each use checks for that.
	 */
	private BluetoothAdapter mBtAdapter;
	/**
	 * Only the discovered list is a field, since both the receiver and doDiscovery change it.
	 */
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	// A tap on a row returns its address
	private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Any running scan is stopped as soon as a row is tapped, whether or not the row holds
			// an address.
			if (mBtAdapter != null) mBtAdapter.cancelDiscovery();

			// The row ends with the 17-character MAC address
			String info = ((TextView) v).getText().toString();
			// A shorter row can't hold an address and would make substring throw.
			if (info.length() < 17) return;
			// The address is the last 17 characters: six groups of two hex digits joined by
			// colons.
			String address = info.substring(info.length() - 17);
			// Rows such as "none paired" carry no address
			if (!BluetoothAdapter.checkBluetoothAddress(address)) return;
			if (D) Log.d(TAG, "Selected: " + address);

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	// Collects discovered devices and notes the end of a scan
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are already listed
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					String row = device.getName() + "\n" + device.getAddress();
					// getPosition compares whole rows with equals, so a device reported twice is
					// listed once, but the same device under a changed name gets a new row.
					if (mNewDevicesArrayAdapter.getPosition(row) < 0)
						mNewDevicesArrayAdapter.add(row);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Puts back the title that doDiscovery replaced with the scanning text.
				setTitle(R.string.select_device);
				// An empty scan leaves one placeholder row, which the click listener ignores
				// because it fails the address check.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					mNewDevicesArrayAdapter.add(getResources().getText(R.string.none_found).toString());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D) Log.i(TAG, "ON CREATE");

		setContentView(R.layout.activity_device_list);

		// Canceled unless a device is picked
		setResult(Activity.RESULT_CANCELED);

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
			}
		});

		ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// Register for discovered devices and the end of discovery
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The receiver is registered after mNewDevicesArrayAdapter is created and is unregistered
		// in onDestroy, so the adapter it writes to exists whenever it runs.
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// List paired devices
		Set<BluetoothDevice> pairedDevices = mBtAdapter != null ? mBtAdapter.getBondedDevices() : null;
		if (pairedDevices != null && pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			pairedDevicesArrayAdapter.add(getResources().getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (D) Log.i(TAG, "ON DESTROY");

		// Any scan still running is cancelled before the receiver is removed.
		if (mBtAdapter != null) mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		if (D) Log.d(TAG, "doDiscovery()");

		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// Earlier results are cleared first. With no adapter the list stays empty, no scan starts,
		// and the scanning title remains.
		mNewDevicesArrayAdapter.clear();

		if (mBtAdapter == null) return;
		// A scan already running is cancelled so that startDiscovery begins a fresh one.
		if (mBtAdapter.isDiscovering()) mBtAdapter.cancelDiscovery();
		mBtAdapter.startDiscovery();
	}
}
