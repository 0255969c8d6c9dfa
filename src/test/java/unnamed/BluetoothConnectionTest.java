/*
 * Checks BluetoothConnection against the bonded reader. connect() must post STATE_CONNECTED to the
 * status handler, the connection's stream must reach the reader, read back through RFIDReader's
 * bt2Uart calls, and disconnect() must post STATE_DISCONNECTED. The status handler runs on the
 * main looper and records each message's arg1, so Host.await is needed to let it run. The socket
 * shadow makes writes before connect() fail. A second test checks that, with no reader bonded,
 * nothing throws on any thread and no state is posted.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.bit.rfid.RFIDReader;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.Host;
import standin.ShadowRFIDReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothConnectionTest.ShadowPlatformSocket.class)
public class BluetoothConnectionTest {
	private final List<Integer> states = new ArrayList<>();
	private final Handler status = new Handler(Looper.getMainLooper(), message -> states.add(message.arg1));

	/** The host's socket as Android has it: a write before connect() fails. */
	@Implements(BluetoothSocket.class)
	public static class ShadowPlatformSocket extends ShadowBluetoothSocket {
		@Implementation
		@Override
		protected OutputStream getOutputStream() {
			// Bytes reach the shadow's own stream only after the connection check; write(int)
			// forwards to the array form, so both paths are checked.
			OutputStream out = super.getOutputStream();
			return new OutputStream() {
				public void write(int b) throws IOException {
					write(new byte[] {(byte) b}, 0, 1);
				}

				public void write(byte[] b, int off, int len) throws IOException {
					if (!isConnected())
						throw new IOException("socket not connected");
					out.write(b, off, len);
				}

				public void flush() throws IOException {
					out.flush();
				}
			};
		}
	}

	@Test
	public void connectsTheBondedReaderAndHandsItsStreamsOn() throws Exception {
		ShadowRFIDReader.reset();
		Host.bond(Host.READER, "HC-02", "00:11:22:33:44:77", "phone");
		RFIDReader reader = RFIDReader.getInstance(RuntimeEnvironment.getApplication(), "bluetooth");
		// The reader's own Bluetooth link is closed first, leaving the device to the connection
		// made below.
		reader.bluetoothUartClose();
		BluetoothConnection connection = new BluetoothConnection(RuntimeEnvironment.getApplication(), status, null);
		connection.connect();
		Host.await(() -> !states.isEmpty());
		assertEquals(List.of(BluetoothConnection.STATE_CONNECTED), states);

		byte[] frame = {0x02, 0x0F, 0x01};
		// A frame written through the reader's bt2 calls comes back unchanged, and text written by
		// the connection is read there as its bytes.
		assertEquals(0, reader.bt2UartWrite(frame, frame.length));
		byte[] back = new byte[3];
		assertEquals(3, reader.bt2UartRead(back, 3));
		assertArrayEquals(frame, back);
		connection.write("hello");
		back = new byte[5];
		assertEquals(5, reader.bt2UartRead(back, 5));
		assertEquals("hello", new String(back));

		connection.disconnect();
		Host.await(() -> states.size() > 1);
		// Exactly one message per change, in order.
		assertEquals(List.of(BluetoothConnection.STATE_CONNECTED, BluetoothConnection.STATE_DISCONNECTED), states);
	}

	@Test
	public void noBondedReaderIsNoCrash() throws Exception {
		// The only bonded device is named "phone". connect() must then give up without an uncaught
		// exception and post no state.
		Host.bond("00:11:22:33:44:88", "phone");
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		// Replaces the default handler, so that an exception escaping any thread the connection
		// starts is collected rather than lost; finally restores the original handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			new BluetoothConnection(RuntimeEnvironment.getApplication(), status, null).connect();
			// A fixed wait that gives the connection's thread time to fail.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(host);
		}
		assertEquals(List.of(), crashes);
		assertEquals(List.of(), states);
	}
}
