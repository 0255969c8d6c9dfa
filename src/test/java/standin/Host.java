/*
 * Helpers for the Robolectric tests. bond sets the adapter's bonded devices and places
 * ShadowRFIDReader at the first of them. await lets main-looper work, such as broadcasts and
 * handler messages, run while a test waits on a result from another thread.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.bit.rfid.RFIDReader;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The host's part in the tests: bonded Bluetooth devices and waiting for the main looper. */
public class Host {
	public static final String READER = "00:11:22:33:44:55";

	/** Bonds devices by address and name; the stand-in reader answers at the first. */
	public static void bond(String... addressesAndNames) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<>();
		// Arguments come in address, name pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the missing name.
		for (int i = 0; i < addressesAndNames.length; i += 2) {
			BluetoothDevice device = adapter.getRemoteDevice(addressesAndNames[i]);
			((ShadowBluetoothDevice) Shadow.extract(device)).setName(addressesAndNames[i + 1]);
			bonded.add(device);
		}
		shadowOf(adapter).setBondedDevices(bonded);
		ShadowRFIDReader.placeAt(addressesAndNames[0]);
		// Clears any address or name a previous test set, so that no earlier choice carries over.
		RFIDReader.setBluetoothDeviceAddr(null);
		RFIDReader.setBluetoothDeviceName(null);
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of 10 ms each. On timeout it returns without failing, leaving the
		// caller's next assertion to report it.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
