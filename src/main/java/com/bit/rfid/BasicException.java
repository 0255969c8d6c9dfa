/*
 * A checked exception carrying an int error code alongside its message, read back through
 * getError.
 */
package com.bit.rfid;

/**
 * Base of the reader's exceptions. It keeps the error code that the reader library reported.
 */
public class BasicException extends Exception
{
	private final int error;

	public BasicException(int error, String errmasg) {
		super(errmasg);
		this.error = error;
	}

	public int getError() {
		return error;
	}
}
