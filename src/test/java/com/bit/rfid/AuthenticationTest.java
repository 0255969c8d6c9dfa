/*
 * Drives Authentication end to end against ShadowRFIDReader and a CryptoServer started for each
 * test. The @Before method puts an ID card holding FILES on a freshly reset reader, starts a
 * server on a free port and points para at it. Each test builds readers through authentication(),
 * which logs every ReadListener call into heard, then checks the returned text, the heard sequence
 * or the server's last recorded values.
 */
package com.bit.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bit.listener.ReadListener;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Card;
import standin.CryptoServer;
import standin.ShadowRFIDReader;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
	/**
	 * Card files keyed by file id; the online result joins 6011, 6012, 6013 and 6021 with '&' and
	 * leaves 6002 out, as INFO shows.
	 */
	private static final Map<String, String> FILES = Map.of("6002", "CERT-310101199001011234", "6011", "张三|男|汉|19900101",
			"6012", "photo-bytes", "6013", "fingerprint", "6021", "上海市公安局");
	private static final String INFO = "张三|男|汉|19900101&photo-bytes&fingerprint&上海市公安局";

	private final Application context = RuntimeEnvironment.getApplication();
	private final List<String> heard = new ArrayList<>();
	private final AuthenPara para = new AuthenPara();
	private CryptoServer server;

	@Before
	public void readerServerAndCard() throws Exception {
		// Reset first so that reader state from an earlier test does not carry over.
		ShadowRFIDReader.reset();
		ShadowRFIDReader.putCard(Card.idCard(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, FILES));
		server = CryptoServer.start(0);
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// This device id is what clientUidIsTheDeviceIdOrElseAndroidId expects the server to
		// receive.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		para.comType = "sound";
		para.uartComName = "/dev/ttyS1";
		para.ipAddr = "127.0.0.1";
		para.svrListenPort = server.port;
		para.cardOpenTimeout = 1000;
		para.authRetryCnt = 2;
		para.testServer = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Builds a new Authentication per read, each reporting into the shared heard list, so a test
	 * that reads twice sees the events of both reads.
	 */
	private Authentication authentication() {
		Authentication authentication = new Authentication(context, para);
		authentication.setReadListener(new ReadListener() {
			public void readStatus(int status) {
				heard.add("status " + status);
			}

			public void readPoverNum(int power) {
				heard.add("power " + power);
			}

			public void readMsn(String msn) {
				heard.add("msn " + msn);
			}
		});
		return authentication;
	}

	@Test
	public void onlineReadReturnsTheCardsInformation() throws Exception {
		assertEquals(INFO, authentication().getIDInfoString());
		// An online read reports statuses 1, 4 and 5 in that order and nothing else.
		assertEquals(List.of("status 1", "status 4", "status 5"), heard);
		// The data the server last decrypted must be 16 hex digits followed by 9000.
		assertTrue(server.lastDecryptData, String.valueOf(server.lastDecryptData).matches("[0-9A-F]{16}9000"));
		// Turning multiApdu off must not change the result.
		ShadowRFIDReader.multiApdu = false;
		assertEquals(INFO, authentication().getIDInfoString());
	}

	/** A card that refuses external authentication (three failures block it) is not read. */
	@Test
	public void cardThatRefusesExternalAuthenticationIsNotRead() throws Exception {
		// Drives the reader directly, without the crypto server, to use up the card's tries.
		RFIDReader reader = RFIDReader.getInstance(context, "sound");
		reader.connect();
		reader.open("cid_card");
		for (int i = 0; i < 3; i++) {
			reader.apdu("0084000008");
			assertEquals("6300", reader.apdu("00820000080000000000000000"));
		}
		// Both the online read and test point 0 fail at the same stage, with the same message
		// prefix.
		Exception online = assertThrows(Exception.class, () -> authentication().getIDInfoString());
		assertTrue(online.getMessage(), online.getMessage().startsWith("解析卡内容出错1:CardEAuth"));
		Exception numbered = assertThrows(Exception.class, () -> authentication().getIDInfoString(0));
		assertTrue(numbered.getMessage(), numbered.getMessage().startsWith("解析卡内容出错1:CardEAuth"));
	}

	@Test
	public void onlineReadFailuresTellTheirStage() throws Exception {
		// Binding port 0 and then closing the socket yields a port with nothing listening, so the
		// connection fails.
		server.stop();
		try (ServerSocket free = new ServerSocket(0)) {
			para.svrListenPort = free.getLocalPort();
		}
		Exception noServer = assertThrows(Exception.class, () -> authentication().getIDInfoString());
		assertTrue(noServer.getMessage(), noServer.getMessage().startsWith("服务器连接出错"));

		server = CryptoServer.start(0);
		para.svrListenPort = server.port;
		// With the server back, a missing card fails at the card search stage instead.
		ShadowRFIDReader.putCard(null);
		Exception noCard = assertThrows(Exception.class, () -> authentication().getIDInfoString());
		assertTrue(noCard.getMessage(), noCard.getMessage().startsWith("寻卡出错"));
	}

	@Test
	public void localReadGivesTextAndPhotoOrMifareUid() throws Exception {
		// The local read returns the hex of the UTF-8 bytes of files 6011 and 6012 joined with
		// nothing between.
		String textPhoto = Ulitily.byteArrayToHexString((FILES.get("6011") + FILES.get("6012")).getBytes(StandardCharsets.UTF_8));
		assertEquals(textPhoto, authentication().getIDInfoString("BT-reader"));
		// The local read reports status 1, the reader's serial as hex, then power 85.
		assertEquals(List.of("status 1", "msn " + Ulitily.byteArrayToHexString(ShadowRFIDReader.serial.getBytes()), "power 85"), heard);

		ShadowRFIDReader.putCard(Card.mifareS50(new byte[] {0x12, 0x34, 0x56, 0x78}));
		// A Mifare S50 card yields just its UID in hex.
		assertEquals("12345678", authentication().getIDInfoString("BT-reader"));
	}

	@Test
	public void testPointsStopTheReadOnTheirStage() throws Exception {
		for (int num = 1; num <= 5; num++) {
			int point = num;
			// Each point from 1 to 5 ends the read with a message carrying its number; point 0
			// runs the read to the end.
			Exception stop = assertThrows(Exception.class, () -> authentication().getIDInfoString(point));
			assertEquals("测试点  " + num + "  退出", stop.getMessage());
		}
		assertEquals(INFO, authentication().getIDInfoString(0));
	}

	@Test
	public void clientUidIsTheDeviceIdOrElseAndroidId() throws Exception {
		authentication().getIDInfoString();
		assertEquals("860000000000001", server.lastClientUID);
		// With no device id the client UID falls back to ANDROID_ID.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
		authentication().getIDInfoString();
		assertEquals("a1b2c3d4e5f6", server.lastClientUID);
	}
}
