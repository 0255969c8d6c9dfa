/*
 * Receives each LE scan hit with its RSSI and advertising record, then the scan's end.
 */
package com.galbenia.szt;

import android.bluetooth.BluetoothDevice;

/**
 * Hears Scanner's LE scan results and the end of a scan.
 */
public interface ScannerCallback {

	void onReceiveScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

	void onScanDeviceStopped();
}
