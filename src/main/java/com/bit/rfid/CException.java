/*
 * Maps a negative result code from the reader library to an exception whose type is chosen by the
 * code's tens digit, so callers can catch a whole family of failures by class. Zero and positive
 * codes pass through without effect. Each exception keeps the original code, readable through
 * BasicException.getError.
 */
package com.bit.rfid;

import com.bit.rfid.SubExceptions.COMException;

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

/**
 * Turns the reader library's result codes into exceptions. Each exception type owns a range of
 * ten codes:
 * -1 to -9 COMException (the link to the reader), -10 to -19 InitException (-10: driver library
 * not loaded), -20 to -29 ParameterException (-24: invalid comType), -30 to -39 CommandException,
 * -40 to -49 ResponseException, -50 to -59 ChecksumException, -60 to -69 CardException, -70 to
 * -79 AuthException, -80 to -89 ConnectionException (-86: no UsbManager, -87: no matching USB
 * device), -90 to -99 KeyException, -100 to -109 ReadException, -110 to -119 WriteException and
 * -120 to -129 ApduException. Lower codes throw a plain BasicException.
 */
public class CException
{
	public static void throwException(int rv) throws BasicException
	{
		// Zero and positive codes are success values and return without throwing.
		if (rv >= 0)
			return;
		// Negating then integer-dividing picks the range: -24 gives 24/10 = 2, ParameterException;
		// -5 gives 0, COMException; -130 gives 13, the default. Integer.MIN_VALUE stays negative
		// after negation, so it also lands in default.
		switch (-rv / 10) {
			case 0:
				throw new COMException(rv, "reader link error " + rv);
			case 1:
				throw new InitException(rv, "init error " + rv);
			case 2:
				throw new ParameterException(rv, "parameter error " + rv);
			case 3:
				throw new CommandException(rv, "command error " + rv);
			case 4:
				throw new ResponseException(rv, "response error " + rv);
			case 5:
				throw new ChecksumException(rv, "checksum error " + rv);
			case 6:
				throw new CardException(rv, "card error " + rv);
			case 7:
				throw new AuthException(rv, "auth error " + rv);
			case 8:
				throw new ConnectionException(rv, "connection error " + rv);
			case 9:
				throw new KeyException(rv, "key error " + rv);
			case 10:
				throw new ReadException(rv, "read error " + rv);
			case 11:
				throw new WriteException(rv, "write error " + rv);
			case 12:
				throw new ApduException(rv, "apdu error " + rv);
			default:
				throw new BasicException(rv, "reader error " + rv);
		}
	}
}
