/*
 * Runs RFIDReader under Robolectric against ShadowRFIDReader, which answers for the reader and
 * holds the cards put on it with putCard. Every test starts from a reset shadow and the connected
 * "sound" reader. A card must therefore be put and opened before card calls, and a MIFARE sector
 * authenticated before block calls. The tests cover getInstance per link type, opening and
 * permitting USB devices, a card's identity, memory, keys and value blocks, APDUs and raw frames,
 * the link going down and up, and a Bluetooth link to a bonded reader.
 */
package com.bit.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;

import com.bit.listener.ReaderStatusListener;
import com.bit.rfid.SubExceptions.COMException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Card;
import standin.Host;
import standin.ShadowRFIDReader;
import unnamed.ApduException;
import unnamed.AuthException;
import unnamed.CardException;
import unnamed.ConnectionException;
import unnamed.ParameterException;
import unnamed.ReadException;
import unnamed.UsbPermissions;
import unnamed.WriteException;

@RunWith(RobolectricTestRunner.class)
public class RFIDReaderTest {
	/**
	 * getUidS gives these bytes as upper-case hex, "11223344".
	 */
	private static final byte[] UID = {0x11, 0x22, 0x33, 0x44};
	/**
	 * Six 0xFF bytes, the key that Card.mifareS50 gives as both key A and key B of every sector.
	 */
	private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};
	private final Application context = RuntimeEnvironment.getApplication();
	private RFIDReader reader;

	@Before
	public void connectSoundReader() throws Exception {
		ShadowRFIDReader.reset();
		reader = RFIDReader.getInstance(context, "sound");
		assertEquals(0, reader.connect());
	}

	private RFIDReader mifare() throws Exception {
		// Each call puts a fresh card with zeroed memory, so no test sees another test's writes.
		ShadowRFIDReader.putCard(Card.mifareS50(UID));
		reader.open("mifare_s50");
		return reader;
	}

	@Test
	public void getInstanceSetsUpEachLink() throws Exception {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume is set to zero first, so the next assertion proves that getInstance for "sound"
		// raises music volume to its maximum.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// getInstance keeps one reader per link type: later calls for "sound", with or without a
		// context, give back the same object.
		assertSame(reader, RFIDReader.getInstance(context, "sound"));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertSame(reader, RFIDReader.getInstance("sound"));
		assertSame(reader, RFIDReader.getInstance());

		RFIDReader.getInstance(context, "bluetooth");
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertNotEquals(reader, RFIDReader.getInstance(context, "uart"));
		// Built at run time, so this is not the interned literal; the assertion shows types are
		// matched by content.
		String uart = new StringBuilder("ua").append("rt").toString();
		assertSame(RFIDReader.getInstance(context, "uart"), RFIDReader.getInstance(context, uart));
		assertSame(reader, RFIDReader.getInstance(new String("sound")));

		// An unknown type is refused with ParameterException -24.
		ParameterException unknown = assertThrows(ParameterException.class, () -> RFIDReader.getInstance(context, "serial"));
		assertEquals(-24, unknown.getError());
		// The overload without a context refuses "usb" the same way.
		assertEquals(-24, assertThrows(ParameterException.class, () -> RFIDReader.getInstance("usb")).getError());
	}

	@Test
	public void usbTypesOpenTheirDeviceAndCloseItOnDisconnect() throws Exception {
		// With no USB device attached, "usb" fails to connect with -87.
		assertEquals(-87, assertThrows(ConnectionException.class, () -> RFIDReader.getInstance(context, "usb")).getError());
		UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// Each row is a USB link type with the vendor and product id, in decimal, that its device
		// must have.
		String[][] types = {{"usb", "264", "256"}, {"ch9326", "6790", "57360"}, {"pdiusbd12", "1137", "41234"}};
		for (String[] type : types) {
			UsbDevice device = usbDevice(type[0], Integer.parseInt(type[1]), Integer.parseInt(type[2]));
			// Permission is granted up front, so getInstance opens the device without asking.
			shadowOf(usb).addOrUpdateUsbDevice(device, true);
			RFIDReader usbReader = RFIDReader.getInstance(context, new String(type[0]));
			// usbFd and usbpath are private statics read by reflection. usbFd is 0 once the device
			// is open, and usbpath holds the device's name.
			assertEquals(0, (int) ReflectionHelpers.getStaticField(RFIDReader.class, "usbFd"));
			assertEquals(device.getDeviceName(), ReflectionHelpers.getStaticField(RFIDReader.class, "usbpath"));
			assertEquals(0, usbReader.disconnect());
			// disconnect() closes the device and sets usbFd back to -1.
			assertEquals(-1, (int) ReflectionHelpers.getStaticField(RFIDReader.class, "usbFd"));
			// Removed so that the next row's type cannot find this device.
			shadowOf(usb).removeUsbDevice(device);
		}
	}

	private static UsbDevice usbDevice(String name, int vendorId, int productId) {
		// The path ends in the type name, so each row's device gets its own path.
		return new UsbDevice.Builder("/dev/bus/usb/001/" + name, vendorId, productId, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
	}

	/** The host answers the permission request; usbReceiver records the answer. */
	@Test
	public void usbPermissionIsAskedForAndItsAnswerRecorded() throws Exception {
		UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// The same ids as the "usb" row (0x108 = 264, 0x100 = 256), added without permission so
		// that getInstance must ask for it.
		UsbDevice device = usbDevice("usb", 0x108, 0x100);
		shadowOf(usb).addOrUpdateUsbDevice(device, false);
		for (boolean granted : new boolean[] {false, true}) {
			int receivers = shadowOf(context).getRegisteredReceivers().size();
			AtomicReference<Object> result = new AtomicReference<>();
			// getInstance waits for the permission answer, so it runs on its own thread while this
			// one answers. The thread stores either the reader or the exception it threw.
			new Thread(() -> {
				try {
					result.set(RFIDReader.getInstance(context, "usb"));
				} catch (Exception e) {
					result.set(e);
				}
			}).start();
			// The count is taken afresh each pass, so this waits for the two receivers registered
			// by this pass's getInstance, that is, until the request is pending.
			Host.await(() -> shadowOf(context).getRegisteredReceivers().size() >= receivers + 2);
			// The manager's grant is set before the broadcast, so it agrees with the answer the
			// broadcast carries.
			shadowOf(usb).addOrUpdateUsbDevice(device, granted);
			context.sendBroadcast(new Intent(UsbPermissions.ACTION_USB_PERMISSION).setPackage(context.getPackageName())
					.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
			Host.await(() -> result.get() != null);
			// usbPermission records the answer: 1 for granted, -1 for refused. A refusal makes
			// getInstance throw, so result then holds an exception.
			assertEquals(granted ? 1 : -1, (int) ReflectionHelpers.getStaticField(RFIDReader.class, "usbPermission"));
			assertEquals(granted, result.get() instanceof RFIDReader);
		}
		// After the granted pass the device is open (usbFd 0), and disconnect succeeds.
		assertEquals(0, (int) ReflectionHelpers.getStaticField(RFIDReader.class, "usbFd"));
		assertEquals(0, RFIDReader.getInstance(context, "usb").disconnect());
	}

	@Test
	public void cardSession() throws Exception {
		// With no card on the reader, open fails with CardException -60.
		assertEquals(-60, assertThrows(CardException.class, () -> reader.open("cpu_card")).getError());
		byte[] ats = {0x05, 0x78, (byte) 0x80, 0x70, 0x02};
		ShadowRFIDReader.putCard(Card.cpu(UID, ats));
		// A CPU card does not answer an open for another type; Card.answers accepts only its own
		// kind or "iso14443A_card".
		assertThrows(CardException.class, () -> reader.open("mifare_s50"));
		reader.open("cpu_card");
		assertArrayEquals(UID, reader.getUid());
		assertEquals("11223344", reader.getUidS());
		assertArrayEquals(ats, reader.getAts());
		// ATQA, SAK, CID, type, vendor and protocol all come from Card.cpu.
		assertArrayEquals(new byte[] {0x08, 0x00}, reader.getAtqa());
		assertArrayEquals(new byte[] {0x20}, reader.getSak());
		assertEquals(0, reader.getCid());
		assertEquals("cpu_card", reader.type());
		assertEquals("FMSH", reader.vendor());
		assertEquals("ISO14443A", reader.protocol());
		// close() ends the session, so identity calls throw until a card is selected again;
		// search() does that without naming a type.
		reader.close();
		assertThrows(CardException.class, reader::getUid);
		reader.search();
		assertEquals("11223344", reader.getUidS());
	}

	@Test
	public void memoryReadsBackWhatWasWritten() throws Exception {
		mifare();
		// The sector is not authenticated yet. Card.access gives -71, which still maps to
		// AuthException.
		assertThrows(AuthException.class, () -> reader.readBlock(4));
		reader.authBlockWithKeyA(4, KEY);
		byte[] block = "sixteen bytes!!!".getBytes();
		reader.writeBlock(4, block);
		assertArrayEquals(block, reader.readBlock(4));
		// Byte address 4*16+3 = 67 is byte 3 of block 4, so 7 bytes from there are bytes 3 to 9 of
		// the block.
		assertArrayEquals(Arrays.copyOfRange(block, 3, 10), reader.readData(4 * 16 + 3, 7));

		// readData and writeData address bytes across the whole memory and need no sector
		// authentication.
		reader.writeData(100, 5, "hello".getBytes());
		assertArrayEquals("hello".getBytes(), reader.readData(100, 5));
		// The encrypted pair scrambles bytes on the way in and unscrambles them on the way out, so
		// a plain read of the same bytes gives other data.
		reader.writeDataEnc(200, 6, "secret".getBytes());
		assertArrayEquals("secret".getBytes(), reader.readDataEnc(200, 6));
		assertFalse(Arrays.equals("secret".getBytes(), reader.readData(200, 6)));

		reader.lockBlock(5);
		// A locked block refuses writes with WriteException -110.
		assertEquals(-110, assertThrows(WriteException.class, () -> reader.writeBlock(5, block)).getError());
		// Address 5*16+15 = 95 is the last byte of locked block 5, so this 2-byte write spanning
		// blocks 5 and 6 fails as a whole. Card.writeData checks the block of every byte before
		// writing any.
		assertThrows(WriteException.class, () -> reader.writeData(5 * 16 + 15, 2, new byte[2]));
		// S50 geometry: 64 blocks of 16 bytes, in 16 sectors of 4 blocks.
		assertEquals(16, reader.blockLength(4));
		assertEquals(64, reader.blockCount());
		assertEquals(16, reader.sectorCount());
		assertEquals(4, reader.sectorBlocks(0));
	}

	@Test
	public void keysAuthenticateAndChange() throws Exception {
		mifare();
		byte[] wrong = {1, 2, 3, 4, 5, 6};
		// Blocks 8 to 11 form sector 2, whose keys this test changes. Block 12, in sector 3, keeps
		// the default keys throughout.
		assertThrows(AuthException.class, () -> reader.authBlockWithKeyA(8, wrong));
		reader.authBlock(8, KEY, RFIDReader.PICC_KEY_B);
		// changeKeyA needs the sector authenticated, here through key B; key B stays all FF.
		reader.changeKeyA(8, wrong);
		// Block 9 is in sector 2 too, so the old key A now fails.
		assertThrows(AuthException.class, () -> reader.authBlockWithKeyA(9, KEY));
		reader.authBlockWithKeyA(9, wrong);
		reader.changeKeyB(9, wrong);
		reader.authBlockWithKeyB(10, wrong);
		// PICC_KEY_AB sets both keys back to KEY, as the two checks that follow show.
		reader.changeKey(10, KEY, RFIDReader.PICC_KEY_AB);
		reader.authBlockWithKeyA(11, KEY);
		reader.authBlockWithKeyB(11, KEY);
		assertThrows(AuthException.class, () -> reader.authBlockWithKeyA(12, wrong));
	}

	@Test
	public void valueBlocksCount() throws Exception {
		mifare();
		reader.authBlockWithKeyA(8, KEY);
		// A zeroed block is not a valid value block. Value 0 needs inverse bytes FF FF FF FF, but
		// they read 0, and ~0 = -1 ≠ 0, so the read fails with -100.
		assertEquals(-100, assertThrows(ReadException.class, () -> reader.readValue(8)).getError());
		reader.writeValue(8, 100);
		// increment only loads 105 into the transfer buffer; transfer(8) writes it.
		reader.increment(8, 5);
		reader.transfer(8);
		assertEquals(105, reader.readValue(8));
		// Block 8 holds 105, so decrement puts 95 into the buffer, which is then written to block
		// 9.
		reader.decrement(8, 10);
		reader.transfer(9);
		assertEquals(95, reader.readValue(9));
		// restore loads the value of block 8 unchanged, so transfer copies 105 to block 10.
		reader.restore(8);
		reader.transfer(10);
		assertEquals(105, reader.readValue(10));
		// Negative values round-trip through the four little-endian bytes.
		reader.writeValue(10, -7);
		assertEquals(-7, reader.readValue(10));

		// status() is 1 while a card is open and 0 after close.
		assertEquals(1, reader.status());
		assertEquals(8, reader.signature(new byte[8]));
		reader.close();
		assertEquals(0, reader.status());
	}

	@Test
	public void apdusAndRawFrames() throws Exception {
		// An APDU sent before any card is open fails with ApduException -120.
		assertEquals(-120, assertThrows(ApduException.class, () -> reader.apdu("0084000008")).getError());
		ShadowRFIDReader.putCard(Card.cpu(UID, new byte[] {0x05}));
		reader.open("cpu_card");
		// GET CHALLENGE for 8 bytes returns the 8 random bytes plus status 90 00, 10 bytes in all.
		byte[] challenge = reader.apdu(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x08});
		assertEquals(10, challenge.length);
		assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(challenge, 8, 10));
		// Each challenge is fresh random data, so two in a row differ.
		assertFalse(Arrays.equals(challenge, reader.apdu(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x08})));
		// The string overload takes and gives upper-case hex.
		String text = reader.apdu("0084000008");
		assertTrue(text, text.matches("[0-9A-F]{16}9000"));
		// A command the card does not know gives only its status word, 6D00.
		assertEquals("6D00", reader.apdu("00B0000010"));
		// These frames come back as sent, as bytes or as hex; lower-case hex in gives upper-case
		// hex out.
		assertArrayEquals(new byte[] {0x02, 0x0F, 0x41}, reader.transceive(new byte[] {0x02, 0x0F, 0x41}));
		assertEquals("020F1122", reader.transceive("020f1122"));
		assertEquals(8, reader.transceive(new byte[] {0x09, 0x0F}).length);
	}

	@Test
	public void linkUpAndDown() throws Exception {
		assertTrue(reader.isConnected());
		reader.ping();
		assertEquals("hello reader", reader.echo("hello reader"));
		assertEquals(0, reader.configBuzz(true, false, 100, true));
		assertEquals(0, reader.disconnect());
		assertFalse(reader.isConnected());
		// Once disconnected, ping throws COMException -1, while configBuzz returns -1 instead of
		// throwing.
		assertEquals(-1, assertThrows(COMException.class, reader::ping).getError());
		assertEquals(-1, reader.configBuzz(true, false, 100, true));
		// open() reconnects a dropped link, even with an empty type.
		reader.open("");
		assertTrue(reader.isConnected());
	}

	/**
	 * The count that available() reports for the stream from GetBluetoothWriteIO, polled by the
	 * split-answer check; -1 if that throws.
	 */
	private static int available(RFIDReader bt) {
		try {
			return bt.GetBluetoothWriteIO().available();
		} catch (IOException e) {
			return -1;
		}
	}

	@Test
	public void bluetoothLinkReachesTheReaderAtItsAddress() throws Exception {
		// The reader answers at the first bonded address. A phone is bonded too, so connect has
		// more than one device to choose from.
		Host.bond(Host.READER, "HC-05", "20:00:00:00:00:01", "phone");
		RFIDReader bt = RFIDReader.getInstance(context, "bluetooth");
		List<String> heard = new ArrayList<>();
		// The listener hears each link change once: "connected" on connect and "disconnected"
		// after disconnect().
		bt.setReadListener(new ReaderStatusListener() {
			public void readerConnectted() {
				heard.add("connected");
			}

			public void readerDisconnected() {
				heard.add("disconnected");
			}
		});
		assertEquals(0, bt.connect());
		assertTrue(bt.isConnected());
		assertEquals(Arrays.asList("connected"), heard);

		byte[] frame = {0x02, 0x0F, 0x55, 0x66};
		// Written frames come back unchanged, for the blocking read and the async read alike.
		assertEquals(0, bt.bluetoothUartWrite(frame, frame.length));
		byte[] back = new byte[4];
		assertEquals(4, bt.bluetoothUartRead(back, 4));
		assertArrayEquals(frame, back);
		bt.bluetoothUartWrite(frame, frame.length);
		assertEquals(4, bt.bluetoothUartReadAsync(back, 4));
		assertArrayEquals(frame, back);
		// the answer comes in two pieces: the second is sent once the first has been read
		bt.bluetoothUartWrite(frame, 2);
		Host.await(() -> available(bt) == 2);
		new Thread(() -> {
			while (available(bt) > 0)
				Thread.yield();
			bt.bluetoothUartWrite(Arrays.copyOfRange(frame, 2, 4), 2);
		}).start();
		assertEquals(4, bt.bluetoothUartReadAsync(back, 4));
		assertArrayEquals(frame, back);

		assertEquals(0, bt.disconnect());
		assertEquals(Arrays.asList("connected", "disconnected"), heard);
		// With the link down, a read returns -1.
		assertEquals(-1, bt.bluetoothUartRead(back, 4));

		// With the reader's own address set, connect returns 1 and the link stays down. Clearing
		// the address and setting the name instead connects again, and the address still reads
		// null afterwards.
		RFIDReader.setBluetoothDeviceAddr("20:00:00:00:00:01");
		assertEquals(1, bt.connect());
		assertFalse(bt.isConnected());
		RFIDReader.setBluetoothDeviceAddr(null);
		RFIDReader.setBluetoothDeviceName("HC-05");
		assertEquals(0, bt.connect());
		assertNull(RFIDReader.getBluetoothDeviceAddr());
	}
}
