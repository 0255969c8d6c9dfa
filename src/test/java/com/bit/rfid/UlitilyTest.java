/*
 * Checks Ulitily's hex conversions both ways: they write upper-case and read either case, an empty
 * or null array gives an empty string, and byte2String returns ASCII reply text unchanged.
 */
package com.bit.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UlitilyTest {

	@Test
	public void hexBothWays() {
		byte[] data = {0x00, 0x0F, (byte) 0x90, (byte) 0xAB, 0x7F, (byte) 0xFF};
		assertEquals("000F90AB7FFF", Ulitily.byteArrayToHexString(data));
		assertArrayEquals(data, Ulitily.hexStringToByteArray("000F90AB7FFF"));
		assertArrayEquals(data, Ulitily.hexStringToByteArray("000f90ab7fff"));
		assertEquals("", Ulitily.byteArrayToHexString(new byte[0]));
	}

	@Test
	public void nullArrayLogsAsEmpty() {
		assertEquals("", Ulitily.byteArrayToHexString(null));
	}

	@Test
	public void readerTextReplies() {
		assertEquals("12345678909000", Ulitily.byte2String("12345678909000".getBytes()));
	}
}
