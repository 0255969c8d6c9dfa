/*
 * STAND-IN, not main code: a contactless card lying on the stand-in reader (see
 * ShadowRFIDReader), for tests and the example. It plays a MIFARE S50 card, a CPU card or an ID
 * card; a real card can't be had here.
 */
package standin;

import com.bit.rfid.Ulitily;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

/**
 * A card: its identity (UID, ATS, ATQA, SAK, type, vendor, protocol), a MIFARE S50 memory of 16
 * sectors of 4 blocks of 16 bytes with keys A and B per sector, a small APDU command set and, for
 * an ID card, its files. Operations return the reader library's codes (see CException).
 */
public class Card {
	static final int BLOCKS = 64, BLOCK_SIZE = 16, SECTOR_BLOCKS = 4;
	static final int PARAMETER = -20, COMMAND = -30, NO_CARD = -60, AUTH = -70, KEY = -90, READ = -100, WRITE = -110;
	private static final SecureRandom RANDOM = new SecureRandom();

	final String kind;
	final byte[] uid, ats, atqa, sak;
	final String vendor, protocol;
	final int cid = 0;

	private byte[][] blocks;
	private byte[][] keyA, keyB;
	private boolean[] locked;
	private int authSector = -1;
	private Integer transferValue;

	/** The key of the internal and external authenticate commands; only an ID card has one. */
	private byte[] key;
	private byte[] challenge;
	/** Failed EXTERNAL AUTHENTICATEs in a row; after three the card refuses it (6983). */
	private int externalFailures;
	final Map<String, String> files;

	private Card(String kind, byte[] uid, byte[] ats, byte[] atqa, byte[] sak, String vendor, String protocol, Map<String, String> files) {
		this.kind = kind;
		this.uid = uid;
		this.ats = ats;
		this.atqa = atqa;
		this.sak = sak;
		this.vendor = vendor;
		this.protocol = protocol;
		this.files = files;
	}

	/** A MIFARE S50 card: zeroed memory, and FF FF FF FF FF FF as both keys of every sector. */
	public static Card mifareS50(byte[] uid) {
		Card card = new Card("mifare_s50", uid, new byte[0], new byte[] {0x04, 0x00}, new byte[] {0x08}, "NXP", "ISO14443A", null);
		// Keys are kept apart from the blocks here, so all 64 blocks start zeroed and take any
		// data, including block 0 and the last block of each sector. On a real MIFARE Classic 1K,
		// block 0 holds the maker's data with the UID, and the last block of each sector is its
		// trailer, holding key A, the access bits and key B.
		card.blocks = new byte[BLOCKS][BLOCK_SIZE];
		card.locked = new boolean[BLOCKS];
		card.keyA = new byte[BLOCKS / SECTOR_BLOCKS][];
		card.keyB = new byte[BLOCKS / SECTOR_BLOCKS][];
		byte[] transport = new byte[6];
		Arrays.fill(transport, (byte) 0xFF);
		Arrays.fill(card.keyA, transport);
		Arrays.fill(card.keyB, transport);
		return card;
	}

	/** An ISO 14443-4 CPU card that answers APDUs. */
	public static Card cpu(byte[] uid, byte[] ats) {
		return new Card("cpu_card", uid, ats, new byte[] {0x08, 0x00}, new byte[] {0x20}, "FMSH", "ISO14443A", null);
	}

	/**
	 * An ID card (ISO 14443 B) with its files by name: 6002 is its certificate, 6011 its text,
	 * 6012 its photo, 6013 and 6021 the rest. Its authentication key follows from the certificate.
	 */
	public static Card idCard(byte[] uid, Map<String, String> files) {
		Card card = new Card("cid_card", uid, new byte[0], new byte[] {0x50, 0x00}, new byte[] {0x00}, "CIDC", "ISO14443B", files);
		card.key = cardKey(files.get("6002").getBytes(StandardCharsets.UTF_8));
		return card;
	}

	/** The key of an ID card with this certificate, as the card and the crypto server know it. */
	static byte[] cardKey(byte[] certificate) {
		return code("card".getBytes(StandardCharsets.UTF_8), certificate, 16);
	}

	/** The first n bytes of SHA-256 over key and data: the stand-ins' authentication code. */
	static byte[] code(byte[] key, byte[] data, int n) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(key);
			return Arrays.copyOf(digest.digest(data), n);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] random(int n) {
		byte[] data = new byte[n];
		RANDOM.nextBytes(data);
		return data;
	}

	/** open() with "iso14443A_card" takes any type A card; other types take only their own kind. */
	boolean answers(String openType) {
		return openType.equals(kind) || openType.equals("iso14443A_card") && protocol.equals("ISO14443A");
	}

	/** A new selection forgets the authenticated sector. */
	void select() {
		authSector = -1;
		transferValue = null;
	}

	// ---- MIFARE memory ----

	boolean hasMemory() {
		return blocks != null;
	}

	/** 0 when the block exists and its sector is authenticated, else the failure's code. */
	private int access(int block) {
		if (block < 0 || block >= BLOCKS)
			return PARAMETER;
		return authSector == block / SECTOR_BLOCKS ? 0 : AUTH - 1;
	}

	int auth(byte[] given, int keyType, int block) {
		if (block < 0 || block >= BLOCKS)
			return PARAMETER;
		int sector = block / SECTOR_BLOCKS;
		byte[] expected = keyType == 0x60 ? keyA[sector] : keyType == 0x61 ? keyB[sector] : null;
		authSector = expected != null && Arrays.equals(expected, given) ? sector : -1;
		return authSector == sector ? 0 : AUTH;
	}

	/** Key type 0x60 changes key A, 0x61 key B and 0x62 both, of an authenticated sector. */
	int changeKey(byte[] newKey, int keyType, int block) {
		int rv = access(block);
		if (rv < 0)
			return rv;
		if (newKey.length != 6 || keyType < 0x60 || keyType > 0x62)
			return KEY;
		if (keyType != 0x61)
			keyA[block / SECTOR_BLOCKS] = newKey.clone();
		if (keyType != 0x60)
			keyB[block / SECTOR_BLOCKS] = newKey.clone();
		return 0;
	}

	int read(byte[] into, int block) {
		int rv = access(block);
		if (rv == 0)
			System.arraycopy(blocks[block], 0, into, 0, BLOCK_SIZE);
		return rv;
	}

	int write(byte[] data, int block) {
		int rv = access(block);
		if (rv < 0)
			return rv;
		if (data.length != BLOCK_SIZE)
			return PARAMETER;
		if (locked[block])
			return WRITE;
		blocks[block] = data.clone();
		return 0;
	}

	int lock(int block) {
		int rv = access(block);
		if (rv == 0)
			locked[block] = true;
		return rv;
	}

	/**
	 * Bytes of the memory from a byte address on, as the reader reads them with the keys it
	 * holds: no sector authentication is needed. key, when given, scrambles them (the reader's
	 * encrypted transfer); it is its own inverse.
	 */
	int readData(int address, byte[] into, int length, byte[] key) {
		if (address < 0 || length < 0 || address + length > BLOCKS * BLOCK_SIZE || into.length < length)
			return PARAMETER;
		for (int i = 0; i < length; i++)
			into[i] = scramble(blocks[(address + i) / BLOCK_SIZE][(address + i) % BLOCK_SIZE], address + i, key);
		return 0;
	}

	int writeData(int address, byte[] data, int length, byte[] key) {
		if (address < 0 || length < 0 || address + length > BLOCKS * BLOCK_SIZE || data.length < length)
			return PARAMETER;
		for (int i = 0; i < length; i++)
			if (locked[(address + i) / BLOCK_SIZE])
				return WRITE;
		for (int i = 0; i < length; i++)
			blocks[(address + i) / BLOCK_SIZE][(address + i) % BLOCK_SIZE] = scramble(data[i], address + i, key);
		return 0;
	}

	private static byte scramble(byte b, int address, byte[] key) {
		return key == null ? b : (byte) (b ^ key[address % key.length] ^ address);
	}

	// ---- value blocks: value, ~value, value as little-endian ints, then addr, ~addr, addr, ~addr ----

	int writeValue(int value, int block) {
		byte[] data = new byte[BLOCK_SIZE];
		for (int i = 0; i < 4; i++) {
			data[i] = data[8 + i] = (byte) (value >> (8 * i));
			data[4 + i] = (byte) ~data[i];
		}
		data[12] = data[14] = (byte) block;
		data[13] = data[15] = (byte) ~block;
		return write(data, block);
	}

	/** The value of a value block; null with the failure's code in code[0]. */
	Integer readValue(int block, int[] code) {
		code[0] = access(block);
		if (code[0] < 0)
			return null;
		byte[] d = blocks[block];
		int value = 0, inverse = 0, copy = 0;
		for (int i = 3; i >= 0; i--) {
			value = value << 8 | d[i] & 0xFF;
			inverse = inverse << 8 | d[4 + i] & 0xFF;
			copy = copy << 8 | d[8 + i] & 0xFF;
		}
		if (value != copy || value != ~inverse) {
			code[0] = READ;
			return null;
		}
		return value;
	}

	/** Increment, decrement and restore load the transfer buffer; transfer writes it to a block. */
	int load(int block, int delta) {
		int[] code = new int[1];
		Integer value = readValue(block, code);
		if (value != null)
			transferValue = value + delta;
		return code[0];
	}

	int transfer(int block) {
		return transferValue == null ? COMMAND : writeValue(transferValue, block);
	}

	// ---- APDUs ----

	/**
	 * GET CHALLENGE (00 84) gives fresh random bytes; an ID card also answers INTERNAL
	 * AUTHENTICATE (00 88) with its code of the data and checks EXTERNAL AUTHENTICATE (00 82)
	 * against its code of its last challenge, until three have failed in a row. Anything else
	 * gives its ISO status word.
	 */
	byte[] apdu(byte[] command) {
		if (command.length < 5)
			return new byte[] {0x67, 0x00};
		if (command[0] != 0x00)
			return new byte[] {0x6E, 0x00};
		byte[] data = Arrays.copyOfRange(command, 5, Math.min(command.length, 5 + (command[4] & 0xFF)));
		switch (command[1] & 0xFF) {
			case 0x84:
				challenge = random(command[4] & 0xFF);
				return withStatus(challenge, 0x90);
			case 0x88:
				if (key != null)
					return withStatus(code(key, data, 10), 0x90);
				break;
			case 0x82:
				if (key != null) {
					if (externalFailures >= 3)
						return new byte[] {0x69, (byte) 0x83};
					boolean passed = challenge != null && Arrays.equals(data, code(key, challenge, 8));
					challenge = null;
					externalFailures = passed ? 0 : externalFailures + 1;
					return new byte[] {(byte) (passed ? 0x90 : 0x63), 0x00};
				}
				break;
		}
		return new byte[] {0x6D, 0x00};
	}

	private static byte[] withStatus(byte[] data, int sw1) {
		byte[] response = Arrays.copyOf(data, data.length + 2);
		response[data.length] = (byte) sw1;
		return response;
	}

	/** A file of an ID card as the reader sends it: hex text of its contents. */
	String file(String name) {
		String content = files == null ? null : files.get(name);
		return content == null ? null : Ulitily.byteArrayToHexString(content.getBytes(StandardCharsets.UTF_8));
	}
}
