/*
 * The README's example: the library used as an app would use it. Robolectric plays the host
 * (Android); the reader and the crypto server are the stand-ins in stubs/. It asserts nothing and
 * is not part of the test run; run it with
 *   mvn -B -q test -Dtest=ReaderExample
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.bit.rfid.AuthenPara;
import com.bit.rfid.Authentication;
import com.bit.rfid.Ulitily;
import com.galbenia.szt.DeviceManager;
import com.galbenia.szt.DeviceManagerCallback;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.Card;
import standin.CryptoServer;
import standin.ShadowRFIDReader;

/**
 * Runs under Robolectric so the Android classes the library calls (Bluetooth adapter, Context,
 * permissions) work on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

	@Test
	public void run() throws Exception {
		// The host's part: a Context and a bonded reader at an address.
		Application context = RuntimeEnvironment.getApplication();
		String address = "00:11:22:33:44:55";
		// The default adapter and the device it returns are Robolectric shadows; the shadow
		// setters below change what the library sees when it queries them.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		((ShadowBluetoothDevice) Shadow.extract(device)).setName("galbenia reader");
		// Lists the device as bonded, so a lookup among bonded devices finds it at this address.
		shadowOf(adapter).setBondedDevices(Set.of(device));
		// Granted up front because the read path may ask for phone identity; AuthenticationTest
		// checks that the device id reaches the server.
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		// The stand-ins: the reader at that address with a CPU card on it, and the crypto server.
		ShadowRFIDReader.reset();
		// Ties the reader to the same address that requestConnectBleDevice is given below.
		ShadowRFIDReader.placeAt(address);
		ShadowRFIDReader.putCard(Card.cpu(new byte[] {0x04, 0x5A, 0x11, 0x22}, new byte[] {0x05, 0x78, (byte) 0x80, 0x70, 0x02}));
		// Port 0 lets the OS pick a free port; crypto.port carries the chosen one into AuthenPara.
		CryptoServer crypto = CryptoServer.start(0);

		// DeviceManager: connect, search the card, send GET CHALLENGE, close.
		DeviceManager manager = new DeviceManager(context);
		// Set before any request, since each request reports its outcome through these callbacks,
		// which print bytes as hex via Ulitily.
		manager.setCallBack(new DeviceManagerCallback() {
			public void onReceiveConnectBtDevice(Boolean result) {
				System.out.println("connected: " + result);
			}

			public void onReceiveDisConnectDevice(boolean result) {
				System.out.println("disconnected: " + result);
			}

			public void onReceiveRfmSearchCard(Boolean result, byte[] uid, byte[] ats) {
				System.out.println("card found: " + result + ", uid " + Ulitily.byteArrayToHexString(uid) + ", ats " + Ulitily.byteArrayToHexString(ats));
			}

			public void onReceiveRfmSentApduCmd(byte[] response) {
				System.out.println("apdu response: " + Ulitily.byteArrayToHexString(response));
			}

			public void onReceiveRfmClose(boolean result) {
				System.out.println("card closed: " + result);
			}
		});
		// The calls run in the order a session needs: connect, search a card, send an APDU to it,
		// then close it.
		manager.requestConnectBleDevice(address);
		manager.requestRfmSearchCard((byte) 0x00);
		manager.requestRfmSentApduCmd(new byte[] {0x00, 0x05, 0x00, (byte) 0x84, 0x00, 0x00, 0x08});
		manager.requestRfmClose();

		// Authentication: read an ID card through the reader and the crypto server.
		ShadowRFIDReader.putCard(Card.idCard(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, Map.of("6002", "CERT-110101198001010011",
				"6011", "李四|女|汉|19800101|北京市东城区", "6012", "photo", "6013", "fingerprint", "6021", "北京市公安局")));
		AuthenPara para = new AuthenPara();
		para.comType = "bluetooth";
		para.ipAddr = "127.0.0.1";
		// Must match the server started above; a port with no listener makes the online read fail,
		// as AuthenticationTest shows.
		para.svrListenPort = crypto.port;
		para.authRetryCnt = 3;
		para.testServer = false;
		// Prints the decoded ID information, or throws if the server or card step fails.
		System.out.println("ID card: " + new Authentication(context, para).getIDInfoString());
		// Stopped last so the server outlives the read that used it.
		crypto.stop();
	}
}
