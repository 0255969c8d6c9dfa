/*
 * Callbacks reporting a read's status codes, power number and msn text.
 */
package com.bit.listener;

/**
 * Hears the progress of an ID-card read.
 */
public interface ReadListener
{
	void readStatus(int status);

	void readPoverNum(int power);

	void readMsn(String msn);
}
