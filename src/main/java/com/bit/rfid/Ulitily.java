/*
 * Static helpers that turn reader bytes into upper-case hex text and back, and reader replies into
 * a String.
 */
package com.bit.rfid;

/**
 * Conversions between the reader's bytes and text.
 */
public class Ulitily
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Two upper-case hex digits a byte; a null array gives an empty string.
	 */
	public static String byteArrayToHexString(byte[] data)
	{
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder(data.length * 2);
		// Masking both nibbles handles negative bytes: (byte) 0x80 shifts to 0xF8, and & 0x0F
		// keeps 8, giving "80".
		for (byte b : data)
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		return sb.toString();
	}

	/**
	 * Reads two hex digits, of either case, a byte.
	 */
	public static byte[] hexStringToByteArray(String hex)
	{
		// Length is halved rounding down, so an odd trailing digit is ignored; "FF" parses to 255
		// and the cast makes it -1.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	/**
	 * The reader's text replies, such as "…9000", as a String.
	 */
	public static String byte2String(byte[] data)
	{
		// Decodes with the platform default charset.
		return new String(data);
	}
}
