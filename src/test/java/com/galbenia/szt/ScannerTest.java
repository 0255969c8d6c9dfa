/*
 * Checks Scanner, which passes Bluetooth LE scan results to its ScannerCallback while a scan runs
 * and reports the stop once. radioSees calls the adapter's registered LE scan callbacks directly,
 * so a result is heard only while Scanner has its callback registered. Each heard entry gives
 * address, RSSI and scan record length.
 */
package com.galbenia.szt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final List<String> heard = new ArrayList<>();
	private final Scanner scanner = new Scanner(RuntimeEnvironment.getApplication(), new ScannerCallback() {
		public void onReceiveScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
			heard.add(device.getAddress() + " " + rssi + " " + scanRecord.length);
		}

		public void onScanDeviceStopped() {
			heard.add("stopped");
		}
	});

	/** The host, standing in for the radio, reports a device to every registered scan. */
	private void radioSees(String address, int rssi) {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks())
			callback.onLeScan(adapter.getRemoteDevice(address), rssi, new byte[] {2, 1, 6});
	}

	@Test
	public void scanPassesResultsOnUntilStopped() {
		assertFalse(scanner.isScanning());
		scanner.startScan();
		radioSees("00:11:22:33:44:55", -40);
		assertTrue(scanner.isScanning());
		scanner.stopScan();
		assertFalse(scanner.isScanning());
		// stopScan has unregistered the callback, so this device goes unheard.
		radioSees("00:11:22:33:44:66", -50);
		assertEquals(List.of("00:11:22:33:44:55 -40 3", "stopped"), heard);
	}

	@Test
	public void timedScanStopsAfterItsPeriod() {
		// The period is in seconds here. Four seconds of main-looper time leave the scan running;
		// the fifth second stops it, reports "stopped" and unregisters the callback.
		scanner.startScan(5);
		radioSees("00:11:22:33:44:55", -60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(List.of("00:11:22:33:44:55 -60 3"), heard);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of("00:11:22:33:44:55 -60 3", "stopped"), heard);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}
