package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.bit.rfid.RFIDReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.ShadowRFIDReader;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest {

	@Test
	public void connectsTheBondedReaderAndHandsItsStreamsOn() throws Exception {
		ShadowRFIDReader.reset();
		Host.bond(Host.READER, "HC-02", "00:11:22:33:44:77", "phone");
		List<Integer> states = new ArrayList<>();
		Handler status = new Handler(Looper.getMainLooper(), message -> states.add(message.arg1));
		BluetoothConnection connection = new BluetoothConnection(RuntimeEnvironment.getApplication(), status, null);
		connection.connect();
		Host.await(() -> !states.isEmpty());
		assertEquals(List.of(BluetoothConnection.STATE_CONNECTED), states);

		RFIDReader reader = RFIDReader.getInstance(RuntimeEnvironment.getApplication(), "bluetooth");
		byte[] frame = {0x02, 0x0F, 0x01};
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
		assertEquals(List.of(BluetoothConnection.STATE_CONNECTED, BluetoothConnection.STATE_DISCONNECTED), states);
	}
}
