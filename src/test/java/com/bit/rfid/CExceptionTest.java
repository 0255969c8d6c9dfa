/*
 * Checks CException.throwException, which turns a library return code into an exception. Zero and
 * positive codes return without throwing. Each run of ten negative codes from -1 to -129 throws
 * its own BasicException subclass, which keeps the code in getError().
 */
package com.bit.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.bit.rfid.SubExceptions.COMException;

import org.junit.Test;

import unnamed.ApduException;
import unnamed.AuthException;
import unnamed.CardException;
import unnamed.ChecksumException;
import unnamed.CommandException;
import unnamed.ConnectionException;
import unnamed.InitException;
import unnamed.KeyException;
import unnamed.ParameterException;
import unnamed.ReadException;
import unnamed.ResponseException;
import unnamed.WriteException;

public class CExceptionTest {

	@Test
	public void nonNegativeCodesPass() throws Exception {
		CException.throwException(0);
		CException.throwException(0x33);
	}

	/** Both ends of every range throw its type, carrying the code. */
	@Test
	public void eachRangeThrowsItsType() {
		Class<?>[] types = {COMException.class, InitException.class, ParameterException.class, CommandException.class,
				ResponseException.class, ChecksumException.class, CardException.class, AuthException.class,
				ConnectionException.class, KeyException.class, ReadException.class, WriteException.class, ApduException.class};
		for (int range = 0; range < types.length; range++) {
			// Range r spans -r*10 down to -(r*10+9), and both ends are tried. Range 0 starts at -1
			// because 0 passes, hence max(1, …). E.g. r = 12 tries -120 and -129, both
			// ApduException.
			for (int rv : new int[] {-Math.max(1, range * 10), -(range * 10 + 9)}) {
				BasicException e = assertThrows(BasicException.class, () -> CException.throwException(rv));
				assertSame("code " + rv, types[range], e.getClass());
				assertEquals(rv, e.getError());
			}
		}
		// -130 lies past the last range, so the exact class must be the base class, not a
		// subclass.
		assertSame(BasicException.class, assertThrows(BasicException.class, () -> CException.throwException(-130)).getClass());
	}

	/** COMException, the link's failure, is a ConnectionException. */
	@Test
	public void linkFailuresAreConnectionExceptions() {
		// Passes only while COMException extends ConnectionException, since assertThrows also
		// accepts subclasses.
		assertThrows(ConnectionException.class, () -> CException.throwException(-1));
	}
}
