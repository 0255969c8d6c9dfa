/*
 * Receives one callback per DeviceManager request type: connect, disconnect, card search with its
 * UID and ATS, APDU response and card close.
 */
package com.galbenia.szt;

/**
 * Hears the results of DeviceManager's requests; the caller hands it in with setCallBack.
 */
public interface DeviceManagerCallback {

	void onReceiveConnectBtDevice(Boolean result);

	void onReceiveDisConnectDevice(boolean result);

	void onReceiveRfmSearchCard(Boolean result, byte[] uid, byte[] ats);

	void onReceiveRfmSentApduCmd(byte[] response);

	void onReceiveRfmClose(boolean result);
}
