/*
 * STAND-IN, not main code: the far end of an RFCOMM link, that is the stand-in reader's
 * Bluetooth module (a device that can't be had here). It extends Robolectric's own
 * ShadowBluetoothDevice, so the host's Bluetooth stays as Robolectric makes it, and it is listed
 * in robolectric.properties.
 */
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Every RFCOMM socket gets a far end. Where the stand-in reader is placed (see
 * ShadowRFIDReader.placeAt) it answers the 9-byte probe 02 02 03 00 08 01 'A' 20 'b' with 7
 * bytes and echoes anything else. Elsewhere nobody answers: the far end only lets the 200 ms
 * that the app waits for an answer pass on Robolectric's paused clock.
 */
@Implements(BluetoothDevice.class)
public class ShadowReaderDevice extends ShadowBluetoothDevice {
	private static final byte[] PROBE = {0x02, 0x02, 0x03, 0x00, 0x08, 0x01, 'A', 0x20, 'b'};
	private static final Set<BluetoothSocket> served = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return serve(reflector(DeviceReflector.class, device).createInsecureRfcommSocketToServiceRecord(uuid));
	}

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return serve(super.createRfcommSocketToServiceRecord(uuid));
	}

	private BluetoothSocket serve(final BluetoothSocket socket) {
		if (!served.add(socket))
			return socket;
		final ShadowBluetoothSocket link = Shadow.extract(socket);
		final boolean reader = ShadowRFIDReader.isAt(device.getAddress());
		// Robolectric's own shadow socket leaves what the app writes unread, and its input empty
		// until a test feeds it; here this thread reads the app's writes and answers them by
		// itself.
		Thread farEnd = new Thread(() -> {
			byte[] chunk = new byte[1024];
			boolean wasConnected = false;
			try {
				// Polls rather than blocks: a piped stream wakes a waiting reader only once a second.
				while (!(wasConnected && !socket.isConnected())) {
					wasConnected |= socket.isConnected();
					int n = link.getOutputStreamSink().available();
					if (n == 0) {
						Thread.sleep(5);
						continue;
					}
					byte[] heard = Arrays.copyOf(chunk, link.getOutputStreamSink().read(chunk, 0, Math.min(n, chunk.length)));
					if (!reader) {
						SystemClock.sleep(200);
						continue;
					}
					link.getInputStreamFeeder().write(Arrays.equals(heard, PROBE) ? probeAnswer(heard) : heard);
					link.getInputStreamFeeder().flush();
				}
			} catch (IOException | InterruptedException e) {
				// the app's end of the link is gone
			}
		}, "far end of " + device.getAddress());
		farEnd.setDaemon(true);
		farEnd.start();
		return socket;
	}

	/** STX, the probe's command bytes, length 2, status 0 and the XOR of the probe. */
	private static byte[] probeAnswer(byte[] probe) {
		byte check = 0;
		for (byte b : probe)
			check ^= b;
		return new byte[] {0x02, probe[1], probe[2], 0x00, 0x02, 0x00, check};
	}

	@ForType(BluetoothDevice.class)
	interface DeviceReflector {
		@Direct
		BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException;
	}
}
