/*
 * Drives DeviceManager against ShadowRFIDReader and records each DeviceManagerCallback call in
 * heard, in order. Link and close results are stored as strings, and a search as a list of result,
 * UID and ATS. Setup bonds the reader and connects to it, so heard always starts with "connect
 * true". A card must be searched before an APDU reaches it, and close ends that session.
 */
package com.galbenia.szt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bit.rfid.Ulitily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Card;
import standin.Host;
import standin.ShadowRFIDReader;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	private static final byte[] UID = {0x0A, 0x0B, 0x0C, 0x0D};
	private static final byte[] ATS = {0x05, 0x72, (byte) 0x80, 0x40, 0x02};
	/**
	 * The 5-byte APDU 00 84 00 00 08 behind a 2-byte prefix whose second byte, 05, equals the
	 * length of what follows.
	 */
	private static final byte[] GET_CHALLENGE = {0x00, 0x05, 0x00, (byte) 0x84, 0x00, 0x00, 0x08};

	private final List<Object> heard = new ArrayList<>();
	private DeviceManager manager;

	@Before
	public void connect() {
		ShadowRFIDReader.reset();
		Host.bond(Host.READER, "galbenia R1");
		manager = new DeviceManager(RuntimeEnvironment.getApplication());
		manager.setCallBack(new DeviceManagerCallback() {
			public void onReceiveConnectBtDevice(Boolean result) {
				heard.add("connect " + result);
			}

			public void onReceiveDisConnectDevice(boolean result) {
				heard.add("disconnect " + result);
			}

			public void onReceiveRfmSearchCard(Boolean result, byte[] uid, byte[] ats) {
				heard.add(Arrays.asList(result, uid, ats));
			}

			public void onReceiveRfmSentApduCmd(byte[] response) {
				heard.add(response);
			}

			public void onReceiveRfmClose(boolean result) {
				heard.add("close " + result);
			}
		});
		manager.requestConnectBleDevice(Host.READER);
	}

	@Test
	public void linkToTheReaderAtAnAddress() {
		manager.requestConnectionStatus();
		manager.requestDisConnectDevice();
		manager.requestConnectionStatus();
		manager.requestConnectBleDevice("20:00:00:00:00:02");
		// A status request reports the link like a connect result. After disconnect it reports
		// false, and connecting to an address where no reader answers also gives false.
		assertEquals(Arrays.asList("connect true", "connect true", "disconnect true", "connect false", "connect false"), heard);
		assertTrue(manager.connect(Host.READER));
	}

	@Test
	public void searchCardByType() {
		ShadowRFIDReader.putCard(Card.cpu(UID, ATS));
		manager.requestRfmSearchCard((byte) 0x00);
		ShadowRFIDReader.putCard(Card.mifareS50(UID));
		// With the S50 card now on the reader, type 0x03 finds it without an ATS, and type 0x00 no
		// longer finds a card.
		manager.requestRfmSearchCard((byte) 0x03);
		manager.requestRfmSearchCard((byte) 0x00);
		assertEquals(4, heard.size());
		// Index 0 holds the setup's connect; the three searches follow in order.
		List<?> cpu = (List<?>) heard.get(1), mifare = (List<?>) heard.get(2), none = (List<?>) heard.get(3);
		assertEquals(true, cpu.get(0));
		assertArrayEquals(UID, (byte[]) cpu.get(1));
		assertArrayEquals(ATS, (byte[]) cpu.get(2));
		assertEquals(true, mifare.get(0));
		assertArrayEquals(UID, (byte[]) mifare.get(1));
		assertNull(mifare.get(2));
		assertEquals(false, none.get(0));
		assertFalse(manager.isCardConnected());
	}

	@Test
	public void apduReachesTheFoundCardOnly() {
		ShadowRFIDReader.putCard(Card.cpu(UID, ATS));
		// After close, an APDU gets no callback at all.
		manager.requestRfmClose();
		heard.clear();
		manager.requestRfmSentApduCmd(GET_CHALLENGE);
		assertTrue(heard.isEmpty());

		manager.requestRfmSearchCard((byte) 0x00);
		heard.clear();
		// Of these three commands, only the padded copy can be answered. The 6-byte copy is one
		// byte short of its length field, and tooLong promises 6 bytes where only 5 follow. The
		// single response therefore shows that extra trailing bytes are ignored.
		manager.requestRfmSentApduCmd(Arrays.copyOf(GET_CHALLENGE, 9));
		manager.requestRfmSentApduCmd(Arrays.copyOf(GET_CHALLENGE, 6));
		byte[] tooLong = GET_CHALLENGE.clone();
		tooLong[1] = 0x06;
		manager.requestRfmSentApduCmd(tooLong);
		assertEquals(1, heard.size());
		// The 16 hex digits and 9000 are the 8 challenge bytes plus the success status.
		assertTrue(Ulitily.byteArrayToHexString((byte[]) heard.get(0)).matches("[0-9A-F]{16}9000"));
	}

	@Test
	public void closeEndsTheCardSession() {
		ShadowRFIDReader.putCard(Card.cpu(UID, ATS));
		manager.requestRfmSearchCard((byte) 0x00);
		manager.requestRfmClose();
		manager.requestRfmSentApduCmd(GET_CHALLENGE);
		// The APDU after close gets no callback, so close's result stays last.
		assertEquals("close true", heard.get(heard.size() - 1));
		assertFalse(manager.isCardConnected());
	}

	@Test
	public void echoComesBackFromTheReader() {
		assertEquals("ping 42", manager.echo("ping 42"));
	}
}
