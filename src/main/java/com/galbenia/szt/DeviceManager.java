/*
 * Wraps one RFIDReader, obtained in the constructor, as a request/callback layer: each request
 * method calls the reader and reports its result through DeviceManagerCallback instead of
 * returning it. The usual order is to connect over Bluetooth, search for a card, exchange APDUs,
 * then close the card. A static isCardConnected flag links those steps: a successful card search
 * sets it, requestRfmClose clears it, and sendApduCmd sends nothing while it is false. Reader
 * failures are caught and logged, and after a COMException the code issues control code 33, the
 * same code requestDisConnectDevice sends.
 */
package com.galbenia.szt;

import android.content.Context;
import android.util.Log;

import com.bit.rfid.RFIDReader;
import com.bit.rfid.SubExceptions.COMException;
import com.bit.rfid.Ulitily;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DeviceManager {

	private String TAG = "DeviceManager";
	private Context _context;
	private DeviceManagerCallback _listener;
	private RFIDReader reader;
	/**
	 * Static, so every DeviceManager instance reads and changes the same value.
	 */
	private static Boolean isCardConnected = false;
	
	public DeviceManager(Context context) {
		Log.i(TAG, "DeviceManager...");
		_context = context;
		initReader();
	}
	
	private void initReader() {
		Log.i(TAG, "ReaderInit...");
		
        //初始化读写器
        try {
        	// If getInstance throws, reader stays null; connect() checks for that and returns
        	// false.
        	reader = RFIDReader.getInstance(_context, "bluetooth");
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	public void setCallBack(DeviceManagerCallback callBack) {
		Log.i(TAG, "setCallBack...");
		_listener = callBack;
	}
	
	public void requestConnectBleDevice(String strBleAddr) {
		Log.i(TAG, "requestConnectBleDevice: " + strBleAddr);
		// The listener receives connect()'s boolean; with no listener set, the result is dropped.
		Boolean rc = connect(strBleAddr);
		if (_listener != null) {
			_listener.onReceiveConnectBtDevice(rc);
		}
	}
	
	public void requestDisConnectDevice() {
		Log.i(TAG, "requestDisConnectDevice...");
        try {
        	reader.control(33);
        } catch (Exception e) {
        	e.printStackTrace();
        }
		// Reports true whether or not control(33) threw.
		if (_listener != null) {
			_listener.onReceiveDisConnectDevice(true);
		}
	}
	
	public void requestConnectionStatus() {
		Log.i(TAG, "requestConnectionStatus...");
		ByteArrayOutputStream msn = new ByteArrayOutputStream();
		Boolean rc = false;
		
        try {
        	// rc becomes true only if this call returns without throwing, whatever it returns.
        	reader.control(45, msn);
        	rc = true;
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
		if (_listener != null) {
			// Uses the same callback as requestConnectBleDevice, so the listener receives both
			// results the same way.
			_listener.onReceiveConnectBtDevice(rc);
		}
	}
	
	public void requestInitCiphy(byte bytKeyType, byte bytKeyVer, byte[] bytKeyValue) {
		Log.i(TAG, "requestInitCiphy...");
	}
	
	public void requestDeivceAuth() {
		Log.i(TAG, "requestDeivceAuth...");
	}
	
	public void requestSetDeviceInitInfo(BleDeviceVisualInfo bleDevInitInfo) {
		Log.i(TAG, "requestDeivceAuth...");
	}
	
	public void requestGetDeviceVisualInfo(BleDeviceVisualInfo bleDeviceVisualInfo) {
		Log.i(TAG, "requestDeivceAuth...");
	}
	
	public void requestRfmSearchCard(byte bytCardType) {
		Log.i(TAG, "requestRfmSearchCard: " + bytCardType);
		Boolean rc = false;
		byte[] uid = null;
		byte[] ats = null;
		
		// Only types 0x00 and 0x03 are handled; any other value changes nothing and makes no
		// callback.
		if (bytCardType == 0x00) {
			// Up to two attempts: the first success breaks out, and a COMException issues
			// control(33) before the next try, so two failures report rc false.
			for (int i = 0; i < 2; i++) {
				try {
					reader.open("cpu_card");
					uid = reader.getUid();
					ats = reader.getAts();
					Log.i(TAG, "uid: " + Ulitily.byteArrayToHexString(uid));
					Log.i(TAG, "ats: " + Ulitily.byteArrayToHexString(ats));
					rc = true;
					break;
		        } catch(COMException comErr) {
		        	Log.i(TAG, "COMException:" + comErr.getMessage());
		        	try {
					reader.control(33);
		        	} catch (Exception e) {
		        		Log.w(TAG, "disconnect Exception" + e.getMessage());
		        	}
		        } catch (Exception e) {
		        	Log.i(TAG, e.getMessage());
		        }
			}

			// Set from rc, so a failed search also clears a card left connected by an earlier
			// search.
			isCardConnected = rc;
			if (_listener != null) {
				_listener.onReceiveRfmSearchCard(rc, uid, ats);
			}	
		} else if(bytCardType == 0x03) {
			try {
				// A single attempt with no retry; ats is never read here, so the callback receives
				// null for it.
				reader.open("mifare_s50");
				uid = reader.getUid();
				Log.i(TAG, "uid: " + Ulitily.byteArrayToHexString(uid));
				rc = true;
			} catch (COMException comErr) {
				Log.i(TAG, "COMException:" + comErr.getMessage());
	        	try {
				reader.control(33);
	        	} catch (Exception e) {
	        		Log.w(TAG, "disconnect Exception" + e.getMessage());
	        	}
			} catch (Exception e) {
				Log.i(TAG, e.getMessage());
			}

			isCardConnected = rc;
			if (_listener != null) {
				_listener.onReceiveRfmSearchCard(rc, uid, ats);
			}
		}
	}
	
	public void requestRfmSentApduCmd(byte[] bytApduData) {
		Log.i(TAG, "requestRfmSentApduCmd:  " + Ulitily.byteArrayToHexString(bytApduData));
		
		// Invalid input returns silently with no callback: null, fewer than 7 bytes, a length
		// field under 5, or one larger than the bytes after the prefix.
		if (null == bytApduData)
			return;
		if (bytApduData.length < 7)
			return;
		
		byte[] cmd = null;
		// length prefix is two unsigned bytes, big-endian
		int len = (bytApduData[0] & 0xFF) * 256 + (bytApduData[1] & 0xFF);
		Log.i(TAG, "apdu len: " + len + bytApduData[0] + ":" +bytApduData[1] + ":" + bytApduData[2] + ":" + bytApduData[3]);
		if (len < 5)
			return;
		if (len > bytApduData.length - 2)
			return;
		// Example: {0x00, 0x05, b0..b4} gives len 5 and copies b0..b4, while a prefix of 0x01 0x00
		// gives 256; bytes past len are ignored.
		cmd = new byte[len];
		System.arraycopy(bytApduData, 2, cmd, 0, len);
		
		// sendApduCmd drops the command unless a card search has succeeded.
		sendApduCmd(cmd);
	}
	
	public void requestRfmClose() {
		try {
			reader.close();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
		
		// Cleared and reported as true even when close() throws.
		isCardConnected = false;
		if (_listener != null) {
			_listener.onReceiveRfmClose(true);
		}
	}
	
	public void requestApduTransferMode(byte TransferMode, byte[] Keydata) {
		Log.i(TAG, "requestApduTransferMode:" + TransferMode + " Keydata:" + Ulitily.byteArrayToHexString(Keydata));
	}
	
	// **********************************
	// bluetooth interface
	// **********************************
	public boolean connect(String address) {
		// A null reader means getInstance failed in the constructor.
		if (null == reader)
			return false;
        // The address is set on the RFIDReader class, not on this instance, before control(32,
        // ...) runs.
        RFIDReader.setBluetoothDeviceAddr(address);
        
        // connect device        
		ByteArrayInputStream type = new ByteArrayInputStream("bluetooth".getBytes());
        try {
            // A negative return means failure; otherwise control(45) must also complete without
            // exception for true.
            if (reader.control(32, type) < 0) {
            	return false;
            }
            
            // get device number
            ByteArrayOutputStream msn = new ByteArrayOutputStream();
            reader.control(45, msn);
            return true;
        } catch (COMException comErr) {
        	Log.i(TAG, "COMException:" + comErr.getMessage());
        	try {
			// After a COMException the reader gets control(33) before false is returned; a failure
			// there is only logged.
			reader.control(33);
        	} catch (Exception e) {
        		Log.w(TAG, "disconnect Exception" + e.getMessage());
        	}
        	return false;
        } catch (Exception e) {
        	e.printStackTrace();
        	return false;
        }
	}
	
	public String echo(String echoData) {
        try {
        	// Returns null on any exception, including a null reader.
        	return reader.echo(echoData);
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
	}
	
	public void sendApduCmd(byte[] ApduCommand) {
		// With no card open this returns silently, with no callback.
		if (!isCardConnected)
			return;
		
		Log.i(TAG, "sendApduCmd:  " + Ulitily.byteArrayToHexString(ApduCommand));
		
		ByteArrayInputStream cmd = new ByteArrayInputStream(ApduCommand);
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		
        try {
			// Command bytes go in through cmd and the reply collects in result; the listener gets
			// the reply only when control returns normally, and a COMException produces no
			// callback.
			reader.control(41, cmd, result);
			if (_listener != null) {
				_listener.onReceiveRfmSentApduCmd(result.toByteArray());
			}
		} catch (COMException comErr) {
        	Log.i(TAG, "COMException:" + comErr.getMessage());
        	try {
			reader.control(33);
        	} catch (Exception e) {
        		Log.w(TAG, "disconnect Exception" + e.getMessage());
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Boolean isCardConnected() {
		return isCardConnected;
	}
}
