/*
 * Holds COMException, which extends ConnectionException so a handler for connection failures also
 * catches reader link failures.
 */
package com.bit.rfid;

import unnamed.ConnectionException;

/**
 * Exceptions that callers catch by their own name.
 */
public class SubExceptions
{
	/**
	 * The link to the reader failed or is down; callers answer it by closing the link (request 33).
	 */
	public static class COMException extends ConnectionException
	{
		public COMException(int error, String errmasg) {
			super(error, errmasg);
		}
	}
}
