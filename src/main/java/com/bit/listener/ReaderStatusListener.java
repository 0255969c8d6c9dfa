/*
 * Two callbacks without arguments, one per change of link state.
 */
package com.bit.listener;

/**
 * Hears the reader's Bluetooth link come up and go down.
 */
public interface ReaderStatusListener
{
	void readerConnectted();

	void readerDisconnected();
}
