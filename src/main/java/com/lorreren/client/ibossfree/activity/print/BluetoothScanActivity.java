/*
 * Lists Bluetooth devices for the caller to choose from. onCreate adds bonded devices first, then
 * registers a receiver for ACTION_FOUND and starts discovery, so nearby devices are appended as
 * they are reported. Each row's address is kept in a parallel list, and tapping a row stops
 * discovery and returns that address with RESULT_OK. onDestroy stops discovery and unregisters the
 * receiver.
 */
package com.lorreren.client.ibossfree.activity.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.toast.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Set;

/**
 * 蓝牙设备列表：列出已配对和搜索到的设备，选中后把地址返回给BluetoothPrintActivity
 */
public class BluetoothScanActivity extends BaseActivity {

	/**
	 * Key under which the chosen address is returned in the result intent.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.bluetooth_scan_listview)
	private ListView listView;

	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter<String> adapter;
	// 与列表行一一对应的设备地址
	private ArrayList<String> addresses = new ArrayList<String>();
	/**
	 * True only once the receiver is registered. onDestroy relies on it because unregisterReceiver
	 * throws for a receiver that was never registered, which is the case when the device has no
	 * adapter.
	 */
	private boolean registered;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored; the filter registered in onCreate admits only
			// ACTION_FOUND.
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					addDevice(device);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.bluetooth_scan_device_list);
		ViewUtils.inject(this);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (bluetoothAdapter != null) {
					// Discovery is stopped before returning, so the scan does not keep running
					// while the caller connects.
					bluetoothAdapter.cancelDiscovery();
				}
				Intent intent = new Intent();
				// position indexes addresses directly, because addDevice appends to addresses and
				// to the adapter together.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			ToastUtil.showShortMsg("本机没有蓝牙设备");
			// Returns before registering the receiver, leaving the list empty and registered
			// false.
			return;
		}

		Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
		if (bonded != null) {
			for (BluetoothDevice device : bonded) {
				addDevice(device);
			}
		}

		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		registered = true;
		// Cancelling a scan already in progress lets startDiscovery begin a fresh one.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	private void addDevice(BluetoothDevice device) {
		String address = device.getAddress();
		// A device reported both as bonded and by discovery, or found twice, is listed once, keyed
		// by its address.
		if (addresses.contains(address)) {
			return;
		}
		String name = device.getName();
		if (name == null || name.length() == 0) {
			name = "未知设备";
		}
		addresses.add(address);
		// The row shows the name above the address; a device reporting no name shows "未知设备" on the
		// first line.
		adapter.add(name + "\n" + address);
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		if (registered) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
