/*
 * Runs a Bluetooth LE scan through the default BluetoothAdapter and forwards each result to
 * ScannerCallback.onReceiveScanDevice. initBluetooth runs at every start and builds the LE
 * callback once, so stopLeScan always receives the same object startLeScan did. startScan(long)
 * also posts a timed stop on a Handler, and both stop paths end in onScanDeviceStopped.
 */
package com.galbenia.szt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class Scanner {

	private String TAG = "Scanner";
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
	private ScannerCallback _listener;
	private boolean leScanning = false;
	
	public Scanner(Context context, ScannerCallback callBack) {
		Log.i(TAG, "Scanner...");
		_listener = callBack;
	}
	
	@SuppressLint("NewApi")
	private void initBluetooth() {
		Log.i(TAG, "bleScanInit...");
		// Fetched again on each start, so stopBleScan and isScanning see no adapter until the
		// first start.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Init LE scan callback
		if (mLeScanCallback == null) {
			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device,
						final int rssi, final byte[] scanRecord) {
					Log.i(TAG, "onLeScan...");
					if (_listener != null) {
						_listener.onReceiveScanDevice(device, rssi, scanRecord);
					}
				}
			};
		}
	}
	
	
	@SuppressLint("NewApi")
	private void stopBleScan() {
		Log.i(TAG, "bleStopScan...");
		// Before any start the adapter is null, so stopping does nothing and makes no callback.
		if(mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			leScanning = false;
			// Also cancels classic discovery, which isScanning counts as scanning.
			mBluetoothAdapter.cancelDiscovery();		
			if (_listener != null) {
				_listener.onScanDeviceStopped();
			}
		}
	}
	
	
	@SuppressLint("NewApi")
	public void startScan() {
		Log.i(TAG, "startScan...");
		
		initBluetooth();
		// Assumes the device has a default adapter; leScanning records whether startLeScan
		// accepted the scan.
		leScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
	}
	
	@SuppressLint("NewApi")
	public void startScan(long scanPeriod) {
		Log.i(TAG, "startScan: " + scanPeriod);
		// 初始化蓝牙设备
		initBluetooth();
		leScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
		
		// Stops scanning after a pre-defined scan period.
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				Log.i(TAG, "Runnable...");
				try {
					stopBleScan();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception...");
				}
			}
		};
		// scanPeriod is in seconds: 10 gives 10000 ms. stopScan does not remove this runnable, so
		// it still calls stopBleScan and onScanDeviceStopped when the period ends.
		handler.postDelayed(runnable, scanPeriod * 1000);
	}
	
	
	@SuppressLint("NewApi")
	public void stopScan() {
		stopBleScan();
	}
	
	
	/**
	 * Returns false until a scan has initialised the adapter. Otherwise it returns whether this
	 * scanner's LE scan runs or the adapter isDiscovering().
	 */
	public boolean isScanning() {
		Log.i(TAG, "isScanning...");
		if (mBluetoothAdapter != null) {
			return leScanning || mBluetoothAdapter.isDiscovering();
		}
		return false;
	}
}
