/*
 * STAND-IN, not main code: the reader's native driver library (usb1.0 and reader.art) together
 * with the reader it drives and the card on that reader. Neither can be had here. Robolectric
 * routes RFIDReader's native methods here (robolectric.properties lists this shadow and
 * instruments RFIDReader).
 */
package standin;

import com.bit.rfid.RFIDReader;
import com.bit.rfid.Ulitily;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * One simulated reader, shared by every RFIDReader instance as the native library is. Its link is
 * up between requests 0x20 and 0x21 (for comType "bluetooth" through RFIDReader's own
 * bluetoothUartOpen and bluetoothUartClose); every other request fails with -1 while it is down.
 * Each call leaves the reply in RFIDReader's buffer field (empty when there is none) and the
 * result's code, or 0, in its error field.
 */
@Implements(RFIDReader.class)
public class ShadowRFIDReader {
	static final int LINK_DOWN = -1, LINK_FAILED = -2, APDU = -120;

	/** The reader's serial number (request 45) and battery level (request 42). */
	public static String serial;
	public static int battery;
	/** Whether the reader answers request 53, several APDUs in one. */
	public static boolean multiApdu;

	private static boolean connected;
	private static Card card;
	private static boolean cardOpen;
	private static final Set<String> addresses = new HashSet<>();

	@RealObject
	private RFIDReader reader;

	static {
		reset();
	}

	/** Powers the reader off and on again, with no card on it; tests call it before each test. */
	public static void reset() {
		serial = "BR20261215";
		battery = 85;
		multiApdu = true;
		connected = false;
		card = null;
		cardOpen = false;
		addresses.clear();
	}

	/** Puts a card on the reader, or takes the card off with null. */
	public static void putCard(Card newCard) {
		card = newCard;
		cardOpen = false;
	}

	/** Makes the reader answer over Bluetooth at this address. */
	public static void placeAt(String address) {
		addresses.add(address);
	}

	static boolean isAt(String address) {
		return addresses.contains(address);
	}

	private int done(int rv) {
		ReflectionHelpers.setField(reader, "error", rv < 0 ? rv : 0);
		return rv;
	}

	private int reply(int rv, byte[] data) {
		ReflectionHelpers.setField(reader, "buffer", rv < 0 || data == null ? new byte[0] : data);
		return done(rv);
	}

	/** 0 with the link up and a card selected, else the failure's code. */
	private static int selected() {
		return !connected ? LINK_DOWN : cardOpen ? 0 : Card.NO_CARD;
	}

	private static int memory() {
		int rv = selected();
		return rv == 0 && !card.hasMemory() ? Card.NO_CARD : rv;
	}

	@Implementation
	protected static int system_init() {
		return 0;
	}

	@Implementation
	protected int picc_open(String type, int mode) {
		if (!connected)
			return done(LINK_DOWN);
		if (type.equals("id_sam"))
			return done(0);
		cardOpen = card != null && card.answers(type);
		if (cardOpen)
			card.select();
		return done(cardOpen ? 0 : Card.NO_CARD);
	}

	@Implementation
	protected int picc_close() {
		cardOpen = false;
		return done(connected ? 0 : LINK_DOWN);
	}

	@Implementation
	protected int picc_read(byte[] into, int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.read(into, block));
	}

	@Implementation
	protected int picc_write(byte[] data, int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.write(data, block));
	}

	@Implementation
	protected int picc_readdata(int address, int length, byte[] into) {
		int rv = memory();
		return done(rv < 0 ? rv : card.readData(address, into, length, null));
	}

	@Implementation
	protected int picc_writedata(int address, int length, byte[] data) {
		int rv = memory();
		return done(rv < 0 ? rv : card.writeData(address, data, length, null));
	}

	/** The encrypted transfers scramble the data with the reader's own key, its serial number. */
	@Implementation
	protected int picc_readdata_enc(int address, int length, byte[] into) {
		int rv = memory();
		return done(rv < 0 ? rv : card.readData(address, into, length, serial.getBytes(StandardCharsets.UTF_8)));
	}

	@Implementation
	protected int picc_writedata_enc(int address, int length, byte[] data) {
		int rv = memory();
		return done(rv < 0 ? rv : card.writeData(address, data, length, serial.getBytes(StandardCharsets.UTF_8)));
	}

	@Implementation
	protected int picc_lock(int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.lock(block));
	}

	/** The value itself, which may be negative; a failure's code is told apart by the error field. */
	@Implementation
	protected int picc_rdval(int block) {
		int[] code = {memory()};
		Integer value = code[0] < 0 ? null : card.readValue(block, code);
		done(code[0]);
		return value != null ? value : code[0];
	}

	@Implementation
	protected int picc_wrval(int value, int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.writeValue(value, block));
	}

	@Implementation
	protected int picc_incval(int value, int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.load(block, value));
	}

	@Implementation
	protected int picc_decval(int value, int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.load(block, -value));
	}

	@Implementation
	protected int picc_load(int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.load(block, 0));
	}

	@Implementation
	protected int picc_transfer(int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.transfer(block));
	}

	@Implementation
	protected int picc_auth(byte[] key, int keyType, int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.auth(key, keyType, block));
	}

	@Implementation
	protected int picc_chpw(byte[] newKey, int keyType, int block) {
		int rv = memory();
		return done(rv < 0 ? rv : card.changeKey(newKey, keyType, block));
	}

	/** 1 while a card is selected, 0 when none is. */
	@Implementation
	protected int picc_status() {
		return done(!connected ? LINK_DOWN : cardOpen ? 1 : 0);
	}

	/** Fills the array with the card's signature of its UID and gives its length. */
	@Implementation
	protected int picc_sign(byte[] into) {
		int rv = selected();
		if (rv == 0) {
			byte[] signature = Card.code("sign".getBytes(StandardCharsets.UTF_8), card.uid, into.length);
			System.arraycopy(signature, 0, into, 0, into.length);
			rv = into.length;
		}
		return done(rv);
	}

	@Implementation
	protected int picc_getcid() {
		int rv = selected();
		return done(rv < 0 ? rv : card.cid);
	}

	private int copy(byte[] value, byte[] into) {
		int rv = selected();
		if (rv < 0)
			return done(rv);
		if (into.length < value.length)
			return done(Card.PARAMETER);
		System.arraycopy(value, 0, into, 0, value.length);
		return done(value.length);
	}

	@Implementation
	protected int picc_getuid(byte[] into) {
		return copy(cardOpen ? card.uid : null, into);
	}

	@Implementation
	protected int picc_getatqa(byte[] into) {
		return copy(cardOpen ? card.atqa : null, into);
	}

	@Implementation
	protected int picc_getsak(byte[] into) {
		return copy(cardOpen ? card.sak : null, into);
	}

	@Implementation
	protected int picc_getats(byte[] into) {
		return copy(cardOpen ? card.ats : null, into);
	}

	/** The lengths are 0 while no card is selected. */
	@Implementation
	protected int picc_uidlen() {
		return selected() < 0 ? 0 : card.uid.length;
	}

	@Implementation
	protected int picc_atslen() {
		return selected() < 0 ? 0 : card.ats.length;
	}

	@Implementation
	protected int picc_blklen(int block) {
		int rv = memory();
		return rv < 0 ? rv : block < 0 || block >= Card.BLOCKS ? Card.PARAMETER : Card.BLOCK_SIZE;
	}

	@Implementation
	protected int picc_blkcnt() {
		int rv = memory();
		return rv < 0 ? rv : Card.BLOCKS;
	}

	@Implementation
	protected int picc_seccnt() {
		int rv = memory();
		return rv < 0 ? rv : Card.BLOCKS / Card.SECTOR_BLOCKS;
	}

	@Implementation
	protected int picc_secblk(int sector) {
		int rv = memory();
		return rv < 0 ? rv : sector < 0 || sector >= Card.BLOCKS / Card.SECTOR_BLOCKS ? Card.PARAMETER : Card.SECTOR_BLOCKS;
	}

	@Implementation
	protected String picc_type() {
		return selected() < 0 ? null : card.kind;
	}

	@Implementation
	protected String picc_vendor() {
		return selected() < 0 ? null : card.vendor;
	}

	@Implementation
	protected String picc_protocol() {
		return selected() < 0 ? null : card.protocol;
	}

	@Implementation
	protected int picc_ctrl(int command, int... parameter) {
		return request(command, new byte[0]);
	}

	@Implementation
	protected int picc_ctrl_ex1(int command, byte[] input) {
		return request(command, input);
	}

	@Implementation
	protected int picc_ctrl_ex2(int command, byte[] input, int... lens) {
		return request(command, input);
	}

	/**
	 * The reader's requests: 0x19 link state, 0x20 and 0x21 link up and down, 38 echo ("020f" and
	 * text) and internal auth ("0403" and a hex random), 39 frames (02 0F echo, 09 0F random,
	 * 01 settings), 40 an APDU as hex text, 41 a raw APDU, 42 battery, 45 serial number, 53 APDUs
	 * as hex text separated by commas, 70 an ID-card file by name, 73 the ID card's text and photo,
	 * 0x50 buzzer settings (accepted).
	 */
	private int request(int command, byte[] input) {
		String text = new String(input, StandardCharsets.UTF_8);
		if (command == 0x19)
			return reply(connected ? RFIDReader.COM_ON : RFIDReader.COM_OFF, null);
		if (command == 0x20) {
			connected = !isBluetooth() || reader.bluetoothUartOpen() == 0;
			return reply(connected ? 0 : LINK_FAILED, null);
		}
		if (command == 0x21) {
			if (isBluetooth())
				reader.bluetoothUartClose();
			connected = cardOpen = false;
			return reply(0, null);
		}
		if (!connected)
			return reply(LINK_DOWN, null);
		switch (command) {
			case 38:
				if (text.startsWith("020f"))
					return reply(0, text.substring(4).getBytes(StandardCharsets.UTF_8));
				if (text.startsWith("0403"))
					return reply(0, Ulitily.byteArrayToHexString(internalAuth(serial, Ulitily.hexStringToByteArray(text.substring(4))))
							.getBytes(StandardCharsets.UTF_8));
				break;
			case 39:
				if (input.length >= 2 && input[0] == 0x02 && input[1] == 0x0F)
					return reply(0, input);
				if (input.length >= 2 && input[0] == 0x09 && input[1] == 0x0F)
					return reply(0, Card.random(8));
				if (input.length >= 1 && input[0] == 0x01)
					return reply(0, null);
				break;
			case 40:
				return selected() < 0 ? reply(APDU, null)
						: reply(0, Ulitily.byteArrayToHexString(card.apdu(Ulitily.hexStringToByteArray(text))).getBytes(StandardCharsets.UTF_8));
			case 41:
				return selected() < 0 ? reply(APDU, null) : reply(0, card.apdu(input));
			case 42:
				return reply(battery, null);
			case 45:
				return reply(0, serial.getBytes(StandardCharsets.UTF_8));
			case 53:
				if (!multiApdu || selected() < 0)
					break;
				StringBuilder answers = new StringBuilder();
				for (String apdu : text.split(","))
					answers.append(answers.length() > 0 ? "," : "").append(Ulitily.byteArrayToHexString(card.apdu(Ulitily.hexStringToByteArray(apdu))));
				return reply(0, answers.toString().getBytes(StandardCharsets.UTF_8));
			case 70:
				if (selected() < 0)
					return reply(Card.NO_CARD, null);
				String file = card.file(text);
				return reply(file == null ? Card.READ : 0, file == null ? null : file.getBytes(StandardCharsets.UTF_8));
			case 73:
				if (card == null || card.files == null)
					return reply(Card.NO_CARD, null);
				return reply(0, (card.files.get("6011") + card.files.get("6012")).getBytes(StandardCharsets.UTF_8));
			case 0x50:
				return reply(0, null);
		}
		return reply(Card.COMMAND, null);
	}

	private boolean isBluetooth() {
		return "bluetooth".equals(ReflectionHelpers.getField(reader, "comType"));
	}

	/** The reader's answer to the crypto server's random, keyed by its serial number. */
	static byte[] internalAuth(String serialNumber, byte[] random) {
		return Card.code(Card.code("reader".getBytes(StandardCharsets.UTF_8), serialNumber.getBytes(StandardCharsets.UTF_8), 16), random, 8);
	}
}
