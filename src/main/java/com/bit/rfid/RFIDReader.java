/*
 * Wraps a native reader library in Java. Most card methods call one picc_ native method and pass
 * its int status to CException.throwException; the information getters return native values
 * directly. getInstance has to run before any native method, because it loads the libraries,
 * prepares the chosen transport (audio volume, Bluetooth adapter or a USB file descriptor) and
 * returns one shared instance per comType. The control overloads differ in how request data goes
 * in (int varargs or a byte stream) and in whether the buffer field is then copied into a caller's
 * ByteArrayOutputStream. The Bluetooth methods keep one static RFCOMM socket and its two streams.
 * The open methods set these after a probe reply, and the read, write and close methods use and
 * clear them, so every instance sees the same link.
 */
package com.bit.rfid;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.bit.listener.ReaderStatusListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import unnamed.DebugLog;
import unnamed.UsbPermissions;

/**
 * Instances come only from the holder classes below, one per comType string. comType, readListener
 * and the receive counters belong to each instance, while the socket, streams, USB handles and
 * audioManager are static and shared.
 */
public class RFIDReader {

	/**
	 * Log tag used by the Bluetooth read, write and open methods.
	 */
	public String tag = RFIDReader.class.getSimpleName();
	public static final boolean DEVICE_SN_INVALID = false;
	/**
	 * isConnected reports true only when control(0x19) returns exactly this value.
	 */
	public static final int COM_ON = 0x33;
	public static final int COM_OFF = 0x0;
	/**
	 * Key type codes passed as key_type to picc_auth and picc_chpw; the KeyA and KeyB helpers pick
	 * one so callers need not pass it.
	 */
	public static final int PICC_KEY_A = 0x60;
	public static final int PICC_KEY_B = 0x61;
	public static final int PICC_KEY_AB = 0x62;
	/**
	 * Mode passed to picc_open by open(String) and search(); open(String, int) lets the caller
	 * pass any mode instead.
	 */
	public static final int PICC_SINGLE = 0x01;
	public static final int PICC_MULTI = 0x02;

	/**
	 * Set to 0 by both constructors and read only in readValue, where it decides whether a
	 * negative result is thrown.
	 */
	private int error;
	private byte [] uid;
	/**
	 * Response bytes that the ByteArrayOutputStream overloads of control copy out after a
	 * successful native call.
	 */
	private byte [] buffer;
	private String vendor; 
	private String type; 
	/**
	 * Set to the matched device's name at the end of usbInitialize.
	 */
	private static String usbpath; 
	/**
	 * Fixed at construction; control checks it before request 0x21 to decide whether the USB
	 * connection has to be closed first.
	 */
	private String comType;

	private static AudioManager audioManager;


	/**
	 * Called only on the sound branch of getInstance(Context, ...), each time that branch runs.
	 */
	private native static int system_init();

	/**
	 * Synchronized on the instance, so two threads cannot open or close the same reader at once
	 * through these two methods.
	 */
	private native synchronized int picc_open(String type, int mode);

	private native synchronized int picc_close();

	private native int picc_read(byte [] block_index_length, int block_address) ;

	private native int picc_write(byte [] block_index_length, int block_address) ;

	private native int picc_readdata(int address, int length, byte[] block_index_length);

	private native int picc_writedata(int address, int length, byte[] block_index_length);

	private native int picc_readdata_enc(int address, int length, byte[] block_index_length);

	private native int picc_writedata_enc(int address, int length, byte[] block_index_length);

	private native int picc_lock(int block_address);

	private native int picc_rdval(int block_address);

	private native int picc_wrval(int value, int block_address);

	private native int picc_incval(int value, int block_address);

	private native int picc_decval(int value, int block_address);

	private native int picc_auth(byte [] key_type_length,int key_type, int block_address);

	private native int picc_chpw(byte [] key_type_length,int key_type, int block_address);

	private native int picc_load(int block_address);

	private native int picc_transfer(int block_address);

	private native int picc_status();

	private native int picc_sign(byte [] block_index_length);

	private native int picc_getcid();

	private native int picc_getuid(byte [] uid);

	private native int picc_getatqa(byte [] atqa);

	private native int picc_getsak(byte [] sak);

	private native int picc_getats(byte [] ats);


	private native int picc_uidlen();

	private native int picc_atslen();

	private native int picc_blklen(int block_address);	

	private native int picc_blkcnt();

	private native int picc_seccnt();

	private native int picc_secblk(int sector_address);

	private native String picc_type();

	private native String picc_vendor();

	private native String picc_protocol();

	/**
	 * Base native control call; the int varargs become request parameters, and the Java overloads
	 * below all end in this or one of the two ex variants.
	 */
	private native int picc_ctrl(int command,int... parameter);

	private native int picc_ctrl_ex1(int command,byte[]input_parameter);

	private native int picc_ctrl_ex2(int command,byte[]output_parameter, int...iLens);

	/**
	 * Static, so a value set here is seen by every instance; this class only stores and returns
	 * it.
	 */
	private static String uartDeviceName = null;
	public static String getUartDeviceName() {
		return uartDeviceName;
	}

	public static void setUartDeviceName(String uartDeviceName) {
		RFIDReader.uartDeviceName = uartDeviceName;
	}

	/**
	 * Service UUID given to every RFCOMM socket that the Bluetooth open methods create.
	 */
	private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * The one shared socket. Each open method overwrites it, and the close methods close it and
	 * set it back to null.
	 */
	private static BluetoothSocket _socket = null;
	/**
	 * Cleared at the start of every open and close, and set to true only when a probe reply
	 * reaches 7 bytes.
	 */
	private static Boolean bluetoothConnected = false;

	/**
	 * Holds the socket's InputStream; the read methods read from it and treat null as no
	 * connection.
	 */
	private static InputStream bluetoothWriteIO;
	/**
	 * Holds the socket's OutputStream; the write methods write to it and treat null as no
	 * connection.
	 */
	private static OutputStream bluetoothReadIO;

	/**
	 * bluetoothUartOpen uses this name only when no address is set; with neither set it scans
	 * bonded devices.
	 */
	private static String bluetoothDeviceName = null;
	private static String bluetoothDeviceAddr = null;
	/**
	 * Per instance; gets readerConnectted after a successful open and readerDisconnected on every
	 * close, even when nothing was open.
	 */
	private ReaderStatusListener readListener = null;


	public static String getBluetoothDeviceName() {
		return bluetoothDeviceName;
	}


	public static void setBluetoothDeviceName(String _bluetoothDeviceName) {
		bluetoothDeviceName = _bluetoothDeviceName;
	}


	public static String getBluetoothDeviceAddr() {
		return bluetoothDeviceAddr;
	}

	public static void setBluetoothDeviceAddr(String _bluetoothDeviceAddr) {
		bluetoothDeviceAddr = _bluetoothDeviceAddr;
	}

	private static UsbManager usbManager;
	/**
	 * Reset to null before each scan in usbInitialize, and left holding the last matching device
	 * in iteration order.
	 */
	private static UsbDevice usbDevice;

	/**
	 * Kept so that control can close this connection before request 0x21.
	 */
	private static UsbDeviceConnection usbChannel;
	/**
	 * -1 means no USB connection is open. getInstance runs usbInitialize only while it is -1, and
	 * control resets it to -1 after closing the channel, so the next getInstance opens the device
	 * again.
	 */
	private static int usbFd = -1;
	/**
	 * 0 until the receiver gets an answer, then 1 for granted or -1 for denied.
	 */
	private static int usbPermission = 0; 

	// records the result of the USB permission request
	private static BroadcastReceiver usbReceiver = new BroadcastReceiver() 
	{
		// Broadcasts with any other action are ignored. The update is synchronized on the receiver
		// object itself.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!UsbPermissions.ACTION_USB_PERMISSION.equals(action))
				return;

			synchronized (this) {
				if (intent.getBooleanExtra(
						UsbManager.EXTRA_PERMISSION_GRANTED, false))
				{
					usbPermission = 1; 
					DebugLog.log("usb device access granted");
				}
				else
				{
					usbPermission = -1; 
					DebugLog.log("usb device access denied");
				} 
			}
		}
	};


	/**
	 * An empty type sends request 0x20 with the bytes of "sound" through the byte-stream control;
	 * any other type opens that card type in single mode. type must not be null, since isEmpty is
	 * called on it.
	 */
	public void open(String type) throws Exception
	{
		int rv =0;
		if(type.isEmpty())
		{
			String s="sound";
			ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes());
			rv = control(0x20,in);
		}
		else 
			rv = picc_open(type,PICC_SINGLE);
		// For the empty-type branch, control has already checked this status once, so the same rv
		// goes through throwException a second time.
		CException.throwException(rv);
	}

	public void close() throws Exception
	{
		int rv = picc_close();
		CException.throwException(rv);
	}

	/**
	 * The array is sized by picc_blklen for this block. A negative length makes the allocation
	 * throw NegativeArraySizeException before any read happens.
	 */
	public byte[] readBlock(int block_address) throws Exception
	{
		int len = picc_blklen(block_address);
		byte[] block_index_length = new byte[len];
		int rv = picc_read(block_index_length, block_address);
		CException.throwException(rv);
		return block_index_length;
	}

	public void writeBlock(int block_address, byte[]block_index_length) throws Exception
	{
		// The Java parameter order (address, data) is reversed for the native call, which takes
		// the data first.
		int rv = picc_write(block_index_length, block_address);
		CException.throwException(rv);
	}

	/**
	 * The caller's length sets both the array size and the byte count asked of the native read, so
	 * the returned array always has exactly length bytes.
	 */
	public byte[] readData(int address, int length) throws Exception
	{
		byte[] tmp = new byte[length];
		int rv = picc_readdata(address, length, tmp);
		CException.throwException(rv);
		return tmp;
	}

	public void writeData(int address, int length, byte[] buffer) throws Exception
	{
		int rv = picc_writedata(address, length, buffer);
		CException.throwException(rv);
	}

	/**
	 * Same shape as readData, but through the _enc native variant.
	 */
	public byte[] readDataEnc(int address, int length) throws Exception
	{
		byte[] tmp = new byte[length];
		int rv = picc_readdata_enc(address, length, tmp);
		CException.throwException(rv);
		return tmp;
	}
	public void writeDataEnc(int address, int length, byte[] buffer) throws Exception
	{
		int rv = picc_writedata_enc(address, length, buffer);
		CException.throwException(rv);
	}

	public void lockBlock(int block_address) throws Exception
	{
		int rv = picc_lock(block_address);
		CException.throwException(rv);
	}

	/**
	 * Unlike the other wrappers, a negative result is thrown only when the error field is negative
	 * too. Otherwise the raw native value, negative or not, is returned as the block's value.
	 */
	public int readValue(int block_address) throws Exception
	{
		int rv = picc_rdval(block_address);
		if (rv < 0 && error < 0) 
			CException.throwException(rv);
		return rv;
	}

	public void writeValue(int block_address, int value) throws Exception
	{
		int rv = picc_wrval(value, block_address);
		CException.throwException(rv);
	}

	public void increment(int block_address, int value) throws Exception
	{
		int rv = picc_incval(value, block_address);
		CException.throwException(rv);
	}

	public void decrement(int block_address, int value) throws Exception
	{
		int rv = picc_decval(value, block_address);
		CException.throwException(rv);
	}

	/**
	 * Calls picc_load; restore and transfer map onto the native load and transfer calls of the
	 * same block address.
	 */
	public void restore(int block_address) throws Exception
	{
		int rv = picc_load(block_address);
		CException.throwException(rv);
	}

	public void transfer(int block_address) throws Exception
	{
		int rv = picc_transfer(block_address);
		CException.throwException(rv);
	}


	/**
	 * Java takes (block, key, type), but picc_auth takes (key, type, block); the two helpers below
	 * fix the type to PICC_KEY_A or PICC_KEY_B.
	 */
	public void authBlock(int block_address,byte[] key , int key_type) throws Exception
	{
		int rv = picc_auth(key, key_type, block_address);
		CException.throwException(rv);
	}

	public void authBlockWithKeyA(int block_address, byte[] key) throws Exception
	{
		int rv = picc_auth(key, PICC_KEY_A, block_address);
		CException.throwException(rv);
	}

	public void authBlockWithKeyB(int block_address, byte[] key) throws Exception
	{
		int rv = picc_auth(key, PICC_KEY_B, block_address);
		CException.throwException(rv);
	}


	/**
	 * Same reordering as authBlock: the new key bytes and key type come before the block address
	 * in picc_chpw.
	 */
	public void changeKey(int block_address,byte[] newkey_type, int key_type) throws Exception
	{
		int rv = picc_chpw(newkey_type, key_type, block_address);
		CException.throwException(rv);
	}

	public void changeKeyA(int block_address, byte[] newkey) throws Exception
	{
		int rv = picc_chpw(newkey, PICC_KEY_A, block_address);
		CException.throwException(rv);
	}

	public void changeKeyB(int block_address, byte[] newkey) throws Exception
	{
		int rv = picc_chpw(newkey, PICC_KEY_B, block_address);
		CException.throwException(rv);
	}

	/**
	 * The status is returned after throwException, so any value that passes the check reaches the
	 * caller as is.
	 */
	public int status() throws Exception
	{
		int rv = picc_status();
		CException.throwException(rv);
		return rv;
	}

	public int signature(byte [] step) throws Exception
	{
		int rv = picc_sign(step);
		CException.throwException(rv);
		return rv;
	}


	/**
	 * Each Boolean becomes a byte-sized flag. For example, configBuzz(true, false, 100, true)
	 * sends control(0x50, 0x00, 0xff, 100, 0xff). Any exception is swallowed and reported as -1,
	 * otherwise 0 is returned. A null Boolean would throw on unboxing before the try.
	 */
	public int configBuzz(Boolean poweron, Boolean finded, int time, Boolean mode)
	{				    
		int power_on = poweron?0x00:0xff;
		int get_cardinfo = finded?0x00:0xff;
		int buzz_mode = mode?0xff:0x00;

		try {
			control(0x50,power_on, get_cardinfo, time, buzz_mode);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public int getCid() throws Exception
	{
		int rv = picc_getcid();
		CException.throwException(rv);
		return rv;
	}

	/**
	 * The array is sized by picc_uidlen at call time, so its length follows the card that is
	 * present; getUidS builds its hex string the same way.
	 */
	public byte[] getUid() throws Exception
	{
		byte[] tmp  = new byte[picc_uidlen()];
		int rv = picc_getuid(tmp);
		CException.throwException(rv);
		return tmp;
	}

	/**
	 * ATQA is read into a fixed 2-byte array and SAK into a fixed 1-byte array, whatever the card.
	 */
	public byte[] getAtqa() throws Exception
	{
		byte[] tmp  = new byte[2];
		int rv = picc_getatqa(tmp);
		CException.throwException(rv);
		return tmp;
	}

	public byte[] getSak() throws Exception
	{
		byte[] tmp  = new byte[1];
		int rv = picc_getsak(tmp);
		CException.throwException(rv);
		return tmp;
	}

	/**
	 * Like getUid, the ATS buffer is sized by a separate native length query made just before the
	 * read.
	 */
	public byte[] getAts() throws Exception
	{
		byte[] tmp  = new byte[picc_atslen()];
		int rv = picc_getats(tmp);
		CException.throwException(rv);
		return tmp;
	}

	/**
	 * The information getters from here to sectorBlocks pass native results straight through, with
	 * no status check.
	 */
	public String type()
	{
		return picc_type();
	}

	public String vendor()
	{
		return picc_vendor();
	}

	public String protocol()
	{
		return picc_protocol();
	}

	public int  blockLength( int block_address)
	{
		return picc_blklen(block_address);
	}

	public int blockCount()
	{
		return picc_blkcnt();
	}

	public int sectorCount()
	{
		return picc_seccnt();
	}

	public int sectorBlocks(int sector_index)
	{
		return picc_secblk(sector_index);
	}
	/**
	 * Before request 0x21 on a USB comType, the Java-side connection is closed and usbFd goes back
	 * to -1, so a later getInstance for that type runs usbInitialize again.
	 */
	public int control(int req_code, int... req_data) throws Exception
	{
		if (req_code == 0x21)
		{
			if(comType == "usb" || comType == "ch9326" || comType == "pdiusbd12")
			{
				usbChannel.close();
				usbFd = -1;
			}
		}
		int rv = picc_ctrl(req_code,req_data);
		CException.throwException(rv);
		return rv;
	}
	/**
	 * Reads every available byte of req_data into pin, then sends them with the int varargs
	 * through picc_ctrl_ex2. This consumes the stream, so the same ByteArrayInputStream cannot be
	 * sent twice without reset().
	 */
	public int control(int req_code, ByteArrayInputStream req_data,  int... rsp_data) throws Exception
	{
		byte[] pin = new byte[req_data.available()];
		req_data.read(pin, 0, req_data.available());
		int rv = picc_ctrl_ex2(req_code,pin,rsp_data);
		CException.throwException(rv);
		return rv;
	}
	/**
	 * rsp_data receives the reply: its contents are replaced by buffer, which is read after the
	 * native call. When buffer is empty, rsp_data keeps whatever it held before.
	 */
	public int control(int req_code, ByteArrayOutputStream rsp_data,  int... req_data) throws Exception
	{
		int rv = picc_ctrl(req_code,req_data);
		CException.throwException(rv);
		DebugLog.log("buffer.length: " + buffer.length); 
		if(buffer.length>0)
		{
			rsp_data.reset(); 		
			rsp_data.write(buffer);
			DebugLog.log("buffer:" + Ulitily.byteArrayToHexString(buffer)); 
		}
		return rv;
	}
	/**
	 * Byte-only request through picc_ctrl_ex1. The result is logged before the status check, so
	 * failed calls are logged too.
	 */
	public int control(int req_code, ByteArrayInputStream req_data) throws Exception
	{
		byte[] pin = new byte[req_data.available()];
		req_data.read(pin, 0, req_data.available());
		int rv = picc_ctrl_ex1(req_code,pin);
		DebugLog.log("control.." + rv); 
		CException.throwException(rv);
		return rv;
	}
	/**
	 * Sends only the request code. The reply replaces rsp_data's contents only when buffer is not
	 * empty, as in the int-varargs version.
	 */
	public int control(int req_code, ByteArrayOutputStream rsp_data) throws Exception
	{
		int rv = picc_ctrl(req_code);
		CException.throwException(rv);
		if(buffer.length>0)
		{
			rsp_data.reset(); 		
			rsp_data.write(buffer);
		}
		return rv;
	}
	/**
	 * Used by apdu, transceive, ping and echo: request bytes go out through picc_ctrl_ex1, and a
	 * non-empty buffer replaces rsp_data's contents.
	 */
	public int control(int req_code, ByteArrayInputStream req_data, ByteArrayOutputStream rsp_data) throws Exception
	{
		byte[] pin = new byte[req_data.available()];
		req_data.read(pin, 0, req_data.available());
		int rv = picc_ctrl_ex1(req_code,pin);
		CException.throwException(rv);
		if(buffer.length>0)
		{
			rsp_data.reset(); 		
			rsp_data.write(buffer);
		}
		return rv;
	}
	/**
	 * Single int parameter plus response stream; it differs from the varargs version only in
	 * taking exactly one request value.
	 */
	public int control(int req_code, int req_data, ByteArrayOutputStream rsp_data) throws Exception
	{
		int rv = picc_ctrl(req_code,req_data);
		CException.throwException(rv);
		DebugLog.log("buffer.length: " + buffer.length); 
		if(buffer.length>0)
		{
			rsp_data.reset(); 		
			rsp_data.write(buffer);
			DebugLog.log("buffer:" + Ulitily.byteArrayToHexString(buffer)); 
		}
		return rv;
	}

	/**
	 * Unlike open(String), an empty type calls picc_ctrl(0x20) directly with no payload and skips
	 * the byte-stream path.
	 */
	public void open(String type, int mode) throws Exception 
	{
		int rv =0;
		if(type.isEmpty())
			rv = picc_ctrl(0x20);
		else
			rv = picc_open(type, mode);
		CException.throwException(rv);
	}

	/**
	 * Sends request 0x20 with the bytes of "sound", and returns 0 on success or 1 when control
	 * throws. The exception itself is dropped.
	 */
	public int connect()
	{ 
		int rv = 0;
		DebugLog.log("jar connect...");
		try {
			rv = 0;
			String s="sound";
			ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes());
			control(0x20,in);
		} catch (Exception e) {
			rv++;
		}
		return rv; 
	}

	/**
	 * Goes through control(int, int...), so on a USB comType the connection is closed and usbFd
	 * reset before the native call. Returns 0 or 1 like connect.
	 */
	public int disconnect() 
	{ 
		int rv = 0; 
		DebugLog.log("jar disconnect...");
		try {
			rv = 0;
			control(0x21);
		} catch (Exception e) {
			rv++;
		}
		return rv; 
	}
	/**
	 * Request 0x29. The reply is whatever buffer held after the call, and it is empty when buffer
	 * was empty.
	 */
	public byte[] apdu (byte[] data) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();		

		int rv = control(0x29, in, out);
		if(rv<0)		
			throw new Exception("command err!!");
		return out.toByteArray();	
	}

	/**
	 * Request 0x28 with the request string's bytes in the platform default charset. The reply
	 * bytes are turned back into a String with the same default charset.
	 */
	public String apdu(String request)  throws Exception
	{
		
		ByteArrayInputStream in = new ByteArrayInputStream(request.getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();	
		control(0x28,in,out);

		return out.toString();	
	}
	/**
	 * Request 0x27 with raw bytes. The hex log line is built before sending, so data must not be
	 * null.
	 */
	public byte[] transceive(byte[] data) throws Exception
	{ 
		
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();		
        DebugLog.log("transceive" + Ulitily.byteArrayToHexString(data));
		int rv = control(0x27,in,out);
		if(rv<0)		
			throw new Exception("command err!!");
		else
			DebugLog.log("transceive end");  
		return out.toByteArray();	
	}

	/**
	 * Passes request through Ulitily.hexStringToByteArray, sends the result with
	 * transceive(byte[]), and converts the reply bytes with Ulitily.byteArrayToHexString.
	 */
	public String  transceive(String request) throws Exception
	{
		return Ulitily.byteArrayToHexString(transceive(Ulitily.hexStringToByteArray(request)));

	}	

	/**
	 * rv stays 0 when control throws, and 0 differs from COM_ON, so any failure reads as not
	 * connected.
	 */
	public boolean isConnected()
	{
		int rv = 0;
		try {
			rv = control(0x19);
		} catch (Exception e) {
		}
		if(rv == COM_ON)
			return true;
		return false;
	}

	/**
	 * Sends the fixed five-byte payload through request 0x27. The reply in out is not examined;
	 * only the status decides success.
	 */
	public void ping() throws Exception
	{
		byte[] data = {0x02, 0x0F, 0x11, 0x22, 0x33}; 
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();		

		int rv = control(0x27, in, out);
		CException.throwException(rv);
	}

	/**
	 * The prefix is joined as text, not as bytes: echo("abc") sends the characters of "020fabc"
	 * via request 0x26 and returns the reply decoded as a String.
	 */
	public String echo(String echoData) throws Exception
	{
		String str_ping = "020f"; 
		String s = str_ping+echoData;
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();		
		control(0x26,in,out);
		return out.toString();	
	}

	/**
	 * Fixed card type string opened in single mode; it has the same effect as
	 * open("iso14443A_card").
	 */
	public void search() throws Exception 
	{
		int rv = picc_open("iso14443A_card", PICC_SINGLE);
		CException.throwException(rv);
	}

	public String getUidS() throws Exception
	{
		byte[] tmp  = new byte[picc_uidlen()];
		int rv = picc_getuid(tmp);
		CException.throwException(rv);
		return Ulitily.byteArrayToHexString(tmp);
	}

	/**
	 * Registers usbReceiver only when permission is missing, then blocks on the Future from
	 * openDeviceAsync. The connection is stored in usbChannel before the null check, so usbChannel
	 * can end up null.
	 */
	private static int getUsbFileDescriptor(Context ctx) throws ExecutionException, InterruptedException
	{
		if (!usbManager.hasPermission(usbDevice))
			UsbPermissions.register(ctx, usbReceiver);
		UsbDeviceConnection connection = usbChannel = UsbPermissions.openDeviceAsync(ctx, usbDevice).get();
		if (connection == null)
			throw new RuntimeException("Could not get a connection");

		return connection.getFileDescriptor();
	}

	/**
	 * Finds the reader among the attached USB devices, opens it and stores its file descriptor in
	 * usbFd and its name in usbpath. usbManager and usbDevice must be set in this order, because
	 * getUsbFileDescriptor uses both.
	 */
	public static void usbInitialize(Context context, String comType) throws Exception {

		usbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) 
			CException.throwException(-86);

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		Iterator<UsbDevice> iterator = deviceList.values().iterator();
		UsbDevice device;
		usbDevice = null;

		DebugLog.log("enumUsbDevice: " + Integer.toHexString(deviceList.size()));

		// Every device is checked and a later match overwrites an earlier one, so the last match
		// in map order wins.
		while (iterator.hasNext()) {
			device = iterator.next();

			DebugLog.log("enumUsbDevice: "+ "vid: " + device.getVendorId() + "  pid:" +device.getProductId() + comType);

			// For "ch9326" this ID pair matches, but the loop goes on to the general ID check
			// below, which can also assign the device.
			if("ch9326".equals(comType) && device.getVendorId() == 0x1A86 && device.getProductId() == 0xE010){
				usbDevice = device;
			}

			// For "pdiusbd12", only its own ID pair can match; continue skips the general check
			// for every device.
			if("pdiusbd12".equals(comType) )
			{
				if (device.getVendorId() == 0x0471 && device.getProductId() == 0xA112)
					usbDevice = device;
				continue;
			}

			// General ID pair, checked for "usb" and "ch9326".
			if (device.getVendorId() == 0x108 && device.getProductId() == 0x100) 
				usbDevice = device;
		}

		// No match leaves usbDevice null, and this error code is raised before any connection is
		// tried.
		if(usbDevice == null) 
			CException.throwException(-87);

		usbFd = getUsbFileDescriptor(context);
		DebugLog.log("usb device file descriptor: " + Integer.toString(usbFd)); 

		usbpath = usbDevice.getDeviceName();
		DebugLog.log("usb device name: " + usbpath); 
	}


	/**
	 * Loads the native libraries once per process, checks comType and returns the shared instance
	 * for that type after its transport setup. Sound raises the music volume to its maximum, bluetooth enables
	 * the adapter, the USB types open the device only while usbFd is -1, and uart needs nothing
	 * here.
	 */
	public static RFIDReader getInstance(Context context, String comType,int...port) throws Exception {
		// Runs on every call, so audioManager always belongs to the latest Context passed in, even
		// for non-sound types.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (!loaded) {
			try {
				System.loadLibrary("usb1.0");
				// Build.VERSION.SDK is parsed as an int. For example, "19" loads "reader" and "21"
				// or higher loads "reader.art"; "usb1.0" is loaded first in both cases.
				if (Integer.parseInt(Build.VERSION.SDK) < 21) {
					DebugLog.log("sysVersion: " + Integer.parseInt(Build.VERSION.SDK));
					System.loadLibrary("reader");
				} else {
					DebugLog.log("sysVersion: " + Integer.parseInt(Build.VERSION.SDK));
					System.loadLibrary("reader.art");
					DebugLog.log("sysVersion: " + Integer.parseInt(Build.VERSION.SDK));
				}

			} catch (UnsatisfiedLinkError ule) {
				DebugLog.log("Could not load library:" + ule.getMessage());
				CException.throwException(-10);
			}catch (Throwable e) {
				DebugLog.log("Load Library  error: "+ e.toString());	
			}
			// Reached only when the try ends or the generic catch runs. If throwException(-10)
			// propagates, loaded stays false and the next call tries loading again.
			loaded= true;
		}

		// Only the six listed comType strings pass; anything else, null included, raises -24
		// before any transport setup.
		if(!"sound".equals(comType) && !"usb".equals(comType) && !"bluetooth".equals(comType) && !"uart".equals(comType) && !"ch9326".equals(comType) && !"pdiusbd12".equals(comType))
		{
			DebugLog.log("invalid comType  error: "+ comType);	
			CException.throwException(-24);
		}
		if ("sound".equals(comType)) {
			RFIDReader instance  = SoundReaderHolder.instance;

			system_init();
			// the audio link needs the media stream at full volume
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
			return instance;
		}
		// Enabling runs on a separate thread. This thread sleeps a single second only if the
		// adapter is still disabled, and does not check again, so the instance can come back
		// before the adapter is on. No socket is opened here; that is bluetoothUartOpen's job.
		if ("bluetooth".equals(comType)) {
			RFIDReader instance  = BluetoothReaderHolder.instance;

			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			new Thread() {
				@Override
				public void run() {
					BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
					if (!mBtAdapter.isEnabled()) {
						mBtAdapter.enable();
					}
				}
			}.start();
			if (!mBtAdapter.isEnabled()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			return instance;
		}
		if ("ch9326".equals(comType)) {
			RFIDReader instance  = Ch9326ReaderHolder.instance;
			// Because usbFd is static, a descriptor opened for another USB type also makes this
			// check skip usbInitialize.
			if(usbFd == -1)
				usbInitialize(context, comType);
			return instance;
		}
		if ("pdiusbd12".equals(comType)) {
			RFIDReader instance  = Pdiusbd12ReaderHolder.instance;
			if(usbFd == -1)
				usbInitialize(context, comType);
			return instance;
		}
		if ("uart".equals(comType)) {
			return UartReaderHolder.instance;
		}
		// Only "usb" reaches this point, since every other valid type returned above.
		RFIDReader instance  =  UsbReaderHolder.instance;
		if(usbFd == -1)
			usbInitialize(context, comType);
		return instance;
	}


	/**
	 * Accepts only "sound" and always loads "reader", whatever the SDK level. It sets no transport
	 * up and does not call system_init.
	 */
	public static RFIDReader getInstance(String comType,int...port) throws Exception {
		if (!loaded) {
			try {
				System.loadLibrary("usb1.0"); 
				System.loadLibrary("reader");
			} catch (UnsatisfiedLinkError ule) {
				DebugLog.log("Could not load library err:" + ule.getMessage());
				CException.throwException(-10);
			}catch (Throwable e) {
				DebugLog.log("Load Library  error: "+ e.toString());	
			}
			loaded= true;
		}

		if(!"sound".equals(comType))
					CException.throwException(-24);

		return SoundReaderHolder.instance;

	}

	/**
	 * Returns null instead of throwing when loading or the comType check fails.
	 */
	public static RFIDReader getInstance() {
		try {
			return getInstance("sound");
		} catch (Exception e1) {
			return null;
		}
	}

	// lazily created singletons, one per connection type
	static class SoundReaderHolder { 
		private static final RFIDReader instance = new RFIDReader("sound");
	}
	static class UsbReaderHolder { 
		private static final RFIDReader instance = new RFIDReader("usb");
	}
	static class Ch9326ReaderHolder { 
		private static final RFIDReader instance = new RFIDReader("ch9326");
	}
	static class BluetoothReaderHolder { 
		private static final RFIDReader instance = new RFIDReader("bluetooth");
	}
	static class Pdiusbd12ReaderHolder { 
		private static final RFIDReader instance = new RFIDReader("pdiusbd12");
	}
	static class UartReaderHolder { 
		private static final RFIDReader instance = new RFIDReader("uart");
	}


	private static boolean loaded = false;

	/**
	 * The holders below use only the String constructor.
	 */
	private RFIDReader () {
		error = 0;
		comType = "sound";				
	}

	private RFIDReader (String comType) {
		error = 0;
		this.comType = comType;		
	}

	/**
	 * Replaces the shared static stream used by the read methods. Passing null makes the next read
	 * close the link and return -1.
	 */
	public void SetBluetoothWriteIO(InputStream buffer) {
		bluetoothWriteIO = buffer;
	}

	public void SetBluetoothReadIO(OutputStream buffer) {
		bluetoothReadIO = buffer;
	}

	public InputStream GetBluetoothWriteIO() {
		return bluetoothWriteIO;
	}

	public OutputStream GetBluetoothReadIO() {
		return bluetoothReadIO;
	}

	/**
	 * Fixed 2048-byte staging area the receive task fills; bluetoothUartReadAsync copies
	 * needRecvCnt bytes out of it.
	 */
	private byte [] recvData = new byte[2048];
	/**
	 * Both counters are reset by bluetoothUartReadAsync before a task starts; the task advances
	 * recvedCnt as chunks arrive.
	 */
	private int recvedCnt = 0;
	private int needRecvCnt = 0;
	/**
	 * The two volatile flags are the only signals between the receive task, the timer thread and
	 * the waiting caller.
	 */
	private volatile boolean mRecvOk;
	private volatile boolean mIsTimeOut;
	private boolean bleType;
	/**
	 * Reads on an AsyncTask worker until needRecvCnt bytes are collected. The constructor resets
	 * recvedCnt a second time before the task runs.
	 */
	class ReceiveTask extends AsyncTask<String, Integer, String> {
		public ReceiveTask(){
			recvedCnt = 0;
		}
		@Override
		protected String doInBackground(String... params) {
			while(true) {
				// Each chunk is sized to the bytes still missing. For example, with needRecvCnt 10
				// and recvedCnt 6 it asks for 4, so the copy never passes needRecvCnt.
				byte[] chunk = new byte[needRecvCnt - recvedCnt];
				int retval = bluetoothUartRead(chunk, chunk.length);
				// A negative read ends the task without setting mRecvOk, so the waiting caller
				// ends only through the timeout. A 0 from bluetoothUartRead makes the loop try
				// again.
				if(retval < 0)
					return null;
				System.arraycopy(chunk, 0, recvData, recvedCnt, retval);
				recvedCnt+= retval;
				if(recvedCnt >= needRecvCnt) {
					break;             
				}
			}
			mRecvOk = true;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(recvedCnt >= needRecvCnt) {
				mRecvOk = true;
			}          
		}
	}

	/**
	 * Starts the receive task and a timer, then spins on the two flags. Returns needRecvCnt after
	 * a full read, or 0 after the timeout. The timeout in ms is integer math: len 9 gives
	 * 1000*1033/1024 = 1008, and len 1024 gives 2000.
	 */
	public int bluetoothUartReadAsync(byte [] data, int len)
	{
		mRecvOk = false;
		mIsTimeOut=false;
		needRecvCnt = len;
		recvedCnt = 0;
		ReceiveTask receiveTask = new ReceiveTask();
		receiveTask.execute();

		// roughly one second per kilobyte, at least one second
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e("","recv timeout");
				mIsTimeOut = true;
			}
		}, 1000*(len+1024)/1024);

		// Busy-wait with no sleep; the calling thread stays occupied until one flag is set.
		while(true) {
			if(mRecvOk) {
				timer.cancel();
				// recvData holds 2048 bytes: with a len above 2048 the task's copy throws
				// IndexOutOfBoundsException, so the wait ends in the timeout instead.
				System.arraycopy(recvData,0,data,0,needRecvCnt);
				return needRecvCnt;		
			} 
			if(mIsTimeOut) {
				timer.cancel();
				Log.i("","recv timeout process...");   
				// Below SDK 18 a timeout also turns the adapter off and on again; newer versions
				// only return 0.
				if(Integer.parseInt(Build.VERSION.SDK) <  18 )
				{
					BluetoothAdapter.getDefaultAdapter().disable();  
					BluetoothAdapter.getDefaultAdapter().enable();
				}
				Log.i("","recv timeout process end"); 
				return 0;
			}    
		}      
	}

	/**
	 * bleType chooses between the ble and bt2 families; both read from the same shared stream.
	 */
	public int bluetoothUartRead(byte [] data, int len)
	{
		if(bleType)
			return bleUartRead(data, len);
		else
			return bt2UartRead(data, len);
	}

	/**
	 * Returns the byte count read, 0 when the stream gives a negative count or more than len, and
	 * -1 after a null stream or an IOException. In both -1 cases the link is closed and
	 * readerDisconnected fires.
	 */
	public int bt2UartRead(byte [] data, int len)
	{
		if(bluetoothWriteIO == null) {
			bluetoothUartClose();
			return -1;
		}
		// Starting value only; it is always replaced by the read result before use.
		int returnLen = 256;

		try {
			returnLen = bluetoothWriteIO.read(data, 0, len);
			if(returnLen <0 || returnLen > len)
				return 0;
			return returnLen;
		} catch (IOException e) {
			Log.e(tag, "bluetoothUartRead err, bluetoothWriteIO set to null");
			e.printStackTrace();
			bluetoothUartClose();
			return -1;
		}
	}

	public int bleUartRead(byte [] data, int len)
	{
		if(bluetoothWriteIO == null) {
			bluetoothUartClose();
			return -1;
		}
		int returnLen = 256;

		try {
			returnLen = bluetoothWriteIO.read(data, 0, len);
			if(returnLen <0 || returnLen > len)
				return 0;
			return returnLen;
		} catch (IOException e) {
			Log.e(tag, "bluetoothUartRead err, bluetoothWriteIO set to null");
			e.printStackTrace();
			bluetoothUartClose();
			return -1;
		}
	}

	/**
	 * Dispatches on bleType like bluetoothUartRead.
	 */
	public int bluetoothUartWrite(byte [] data, int len)
	{
		if(bleType)
			return bleUartWrite(data, len);
		else
			return bt2UartWrite(data, len);
	}

	/**
	 * Writes all len bytes at once and returns 0. A null stream or an IOException closes the link
	 * and returns -1.
	 */
	public int bt2UartWrite(byte [] data, int len)
	{
		if(bluetoothReadIO == null) {
			bluetoothUartClose();
			return -1;
		}

		try {
			bluetoothReadIO.write(data, 0, len);
			return 0;
		} catch (IOException e) {
			Log.e(tag, "bluetoothUartWrite err, bluetoothReadIO set to null");
			e.printStackTrace();
			bluetoothUartClose();
		} 

		return -1;
	}

	public int bleUartWrite(byte [] data, int len)
	{	
		if(bluetoothReadIO == null) {
			bluetoothUartClose();
			return -1;
		}

		try {
			bluetoothReadIO.write(data, 0, len);
			return 0;
		} catch (IOException e) {
			Log.e(tag, "bluetoothUartWrite err, bluetoothReadIO set to null");
			e.printStackTrace();
			bluetoothUartClose();
		} 

		return -1;
	}

	/**
	 * Always returns 0 and does nothing to either stream.
	 */
	public int bluetoothUartFlush()
	{	
		return 0;
	}



	/**
	 * The address wins over the name, and the name wins over the bonded-device scan. Each path
	 * returns 0 on success or -1.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public int bluetoothUartOpen()
	{
		if(bleType)
		{
			if(bluetoothDeviceAddr != null)
				return bleUartOpenAddr(bluetoothDeviceAddr);		
			else if(bluetoothDeviceName != null )
				return bleUartOpenName(bluetoothDeviceName);	
			else
				return bleUartOpenBonered();
		}else{
			if(bluetoothDeviceAddr != null)
				return bt2UartOpenAddr(bluetoothDeviceAddr);		
			else if(bluetoothDeviceName != null )
				return bt2UartOpenName(bluetoothDeviceName);	
			else
				return bt2UartOpenBonered();
		}
	}

	/**
	 * Tries every bonded device whose lower-cased name contains "hc", "galbenia" or "bt", in the
	 * set's iteration order. The first device that both connects and answers the probe is kept. On
	 * success it returns 0 and calls readerConnectted, otherwise -1.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public int bt2UartOpenBonered()
	{
		// Cleared first, so a failed open always leaves the shared flag false, even if an earlier
		// link had set it.
		bluetoothConnected = false;
		InputStream is=null;   
		OutputStream os=null;   

		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		Log.d(tag, "bluetoothUartOpen");

		BluetoothDevice[] pairedDevices = null;
		// Copied to an array so the loop can index devices; the order is whatever the bonded set
		// yields.
		Set<BluetoothDevice> setpairedDevices = mBtAdapter.getBondedDevices();
		pairedDevices = setpairedDevices.toArray(new BluetoothDevice[setpairedDevices.size()]);

		for (int i=0; i<pairedDevices.length; i++)
		{
			// The name is lower-cased before matching, so "HC-05" and "hc-05" both pass the "hc"
			// test.
			if (pairedDevices[i].getName().toLowerCase().contains("hc") 
					|| pairedDevices[i].getName().toLowerCase().contains("galbenia")
					|| pairedDevices[i].getName().toLowerCase().contains("bt")) 
			{

				try {
					Log.d(tag, "connect..begin"+pairedDevices[i].getName());
					Log.d(tag, "connect..begin"+pairedDevices[i].getAddress());
					// Each try replaces the static _socket, so only the device being probed is
					// held at a time.
					_socket = pairedDevices[i].createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
					_socket.connect();
					Log.d(tag, "connect..ok"+pairedDevices[i].getName());

				} catch (IOException e) {
					Log.e(tag, "pairedDevices err:"+pairedDevices[i].getName());
					e.printStackTrace();
					// A failed connect closes the socket and moves on to the next name match
					// instead of giving up.
					try 
					{
						_socket.close();
						_socket = null;
					} catch (IOException ee) {
						Log.e(tag, "pairedDevices socket close err:"+pairedDevices[i].getName());
						ee.printStackTrace();
					}
					continue;
				}     
				try { 

					Log.d(tag, "try if reader..begin"+pairedDevices[i].getName());
					is=_socket.getInputStream(); 
					os=_socket.getOutputStream(); 

					// probe command; a reader answers with at least 7 bytes within 200 ms
					byte[] probe=new byte[]{0x02, 0x02, 0x03, 0x0, 0x08, 0x01, 'A', 0x20, 'b', };
					Log.d("baudTest", "-->"+Ulitily.byteArrayToHexString(probe));
					os.write(probe);

					byte[] buffer = new byte[1024]; 
					long currentTime = System.currentTimeMillis();
					byte[] data = new byte[255];
					int num,cnt=0;

					// The reply must total 7 bytes within 200 ms of the probe write; otherwise the
					// loop ends with bluetoothConnected still false.
					while(true)
					{
						if ( (System.currentTimeMillis() - currentTime) >= 200)
						{                 
							break;
						}
						// Below SDK 18 the read is called directly and may block, so the 200 ms
						// check is made again only between reads.
						if(Integer.parseInt(Build.VERSION.SDK) < 18 )
						{

							// cnt counts bytes across reads and each read asks for the rest. For
							// example, a 4-byte read asks for 3 next, and cnt reaching 7 accepts
							// the device.
							num = is.read(data,cnt,7-cnt);   
							if(num <= 0)
								continue;

							cnt+=num;
							if(cnt<7)
								continue;

							Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(data).substring(0, cnt*2));
							bluetoothWriteIO = is; 
							bluetoothReadIO = os; 
							bluetoothConnected = true;                                            
							break;
						}
						else
						{
							// From SDK 18 up, the loop polls available() first so that a read
							// never blocks past the 200 ms window.
							if (is.available() <= 0)
								continue;
							num = is.read(data,cnt,7-cnt);   
							if(num <= 0)
								continue;
							cnt+=num;
							if(cnt<7)
								continue;

							Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
							bluetoothWriteIO = is; 
							bluetoothReadIO = os; 
							bluetoothConnected = true;   

							break;
						} 
					}   
					if (bluetoothConnected)
						break; 
				} catch (IOException e) {
					e.printStackTrace();
				} 
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// a device that connected but did not answer the probe is closed before the next one
				try {
					_socket.close();
					_socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Stops the scan at the first device that both connects and answers the probe.
			if (bluetoothConnected)
				break;
		}

		// No connection: -1 is returned and readerConnectted is not called.
		if (bluetoothConnected == false)
		{
			Log.v(tag, "You have not turned on your device");
			return -1;
		}
		if(readListener != null)
		{
			readListener.readerConnectted();
		} 

		return 0; 
	}

	/**
	 * Same bonded-device scan, name filter, 200 ms and 7-byte probe and 0 or -1 result as
	 * bt2UartOpenBonered, and the streams land in the same static fields.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public int bleUartOpenBonered()
	{
		bluetoothConnected = false;
		InputStream is=null;   
		OutputStream os=null;   

		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		Log.d(tag, "bluetoothUartOpen");

		BluetoothDevice[] pairedDevices = null;
		Set<BluetoothDevice> setpairedDevices = mBtAdapter.getBondedDevices();
		pairedDevices = setpairedDevices.toArray(new BluetoothDevice[setpairedDevices.size()]);

		for (int i=0; i<pairedDevices.length; i++)
		{
			if (pairedDevices[i].getName().toLowerCase().contains("hc") 
					|| pairedDevices[i].getName().toLowerCase().contains("galbenia")
					|| pairedDevices[i].getName().toLowerCase().contains("bt")) 
			{

				try {
					Log.d(tag, "connect..begin"+pairedDevices[i].getName());
					Log.d(tag, "connect..begin"+pairedDevices[i].getAddress());
					_socket = pairedDevices[i].createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
					_socket.connect();
					Log.d(tag, "connect..ok"+pairedDevices[i].getName());

				} catch (IOException e) {
					Log.e(tag, "pairedDevices err:"+pairedDevices[i].getName());
					e.printStackTrace();
					try 
					{
						_socket.close();
						_socket = null;
					} catch (IOException ee) {
						Log.e(tag, "pairedDevices socket close err:"+pairedDevices[i].getName());
						ee.printStackTrace();
					}
					continue;
				}     
				try { 

					Log.d(tag, "try if reader..begin"+pairedDevices[i].getName());
					is=_socket.getInputStream(); 
					os=_socket.getOutputStream(); 

					byte[] probe=new byte[]{0x02, 0x02, 0x03, 0x0, 0x08, 0x01, 'A', 0x20, 'b', };
					Log.d("baudTest", "-->"+Ulitily.byteArrayToHexString(probe));
					os.write(probe);

					byte[] buffer = new byte[1024]; 
					long currentTime = System.currentTimeMillis();
					byte[] data = new byte[255];
					int num,cnt=0;

					while(true)
					{
						if ( (System.currentTimeMillis() - currentTime) >= 200)
						{                 
							break;
						}
						if(Integer.parseInt(Build.VERSION.SDK) < 18 )
						{

							num = is.read(data,cnt,7-cnt);   
							if(num <= 0)
								continue;

							cnt+=num;
							if(cnt<7)
								continue;

							Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(data).substring(0, cnt*2));
							bluetoothWriteIO = is; 
							bluetoothReadIO = os; 
							bluetoothConnected = true;                                            
							break;
						}
						else
						{
							if (is.available() <= 0)
								continue;
							num = is.read(data,cnt,7-cnt);   
							if(num <= 0)
								continue;
							cnt+=num;
							if(cnt<7)
								continue;

							Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
							bluetoothWriteIO = is; 
							bluetoothReadIO = os; 
							bluetoothConnected = true;   

							break;
						} 
					}   
					if (bluetoothConnected)
						break; 
				} catch (IOException e) {
					e.printStackTrace();
				} 
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if (bluetoothConnected)
				break;
		}

		if (bluetoothConnected == false)
		{
			Log.v(tag, "You have not turned on your device");
			return -1;
		}
		if(readListener != null)
		{
			readListener.readerConnectted();
		} 

		return 0; 
	}

	/**
	 * Matches bonded devices by exact, case-sensitive name equality, then uses the same connect
	 * and probe steps as the bonded scan.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public int bt2UartOpenName(String name)
	{
		bluetoothConnected = false;
		InputStream is=null;   
		OutputStream os=null;   

		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		Log.d(tag, "bluetoothUartOpenName: "+name);

		BluetoothDevice[] pairedDevices = null;
		Set<BluetoothDevice> setpairedDevices = mBtAdapter.getBondedDevices();
		pairedDevices = setpairedDevices.toArray(new BluetoothDevice[setpairedDevices.size()]);

		for (int i=0; i<pairedDevices.length; i++)
		{
			// Several bonded devices can share a name; they are tried in order until one answers
			// the probe.
			if (pairedDevices[i].getName().equals(name)) 
			{
				Log.d(tag, "pairedDevices"+pairedDevices[i].getName());
				try {
					Log.d(tag, "connect..begin"+pairedDevices[i].getName());
					_socket = pairedDevices[i].createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
					_socket.connect();
					Log.d(tag, "connect..ok"+pairedDevices[i].getName());

				} catch (IOException e) {

					Log.e(tag, "pairedDevices err:"+pairedDevices[i].getName());
					e.printStackTrace();
					try 
					{
						_socket.close();
						_socket = null;
					} catch (IOException ee) {
						Log.e(tag, "pairedDevices socket close err:"+pairedDevices[i].getName());
						ee.printStackTrace();
					}
					continue;
				}     
				try { 

					Log.d(tag, "try if reader..begin"+pairedDevices[i].getName());
					is=_socket.getInputStream(); 
					os=_socket.getOutputStream(); 

					byte[] probe=new byte[]{0x02, 0x02, 0x03, 0x0, 0x08, 0x01, 'A', 0x20, 'b', };
					Log.d("baudTest", "-->"+Ulitily.byteArrayToHexString(probe));
					os.write(probe);

					byte[] buffer = new byte[1024]; 
					long currentTime = System.currentTimeMillis();
					byte[] data = new byte[255];
					int num,cnt=0;

					while(true)
					{
						if ( (System.currentTimeMillis() - currentTime) >= 200)
						{                 
							break;
						}
						if(Integer.parseInt(Build.VERSION.SDK) < 18 )
						{
							num = is.read(data,cnt,7-cnt);   
							if(num <= 0)
								continue;
							cnt+=num;
							if(cnt<7)
								continue;
							Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
							bluetoothWriteIO = is; 
							bluetoothReadIO = os; 
							bluetoothConnected = true;                                            
							break;
						}
						else
						{
							if (is.available() <= 0)
								continue;
							num = is.read(data,cnt,7-cnt);   
							if(num <= 0)
								continue;
							cnt+=num;
							if(cnt<7)
								continue;
							Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
							bluetoothWriteIO = is; 
							bluetoothReadIO = os; 
							bluetoothConnected = true;   
							break;
						}
					}   
					if (bluetoothConnected)
						break;   

				} catch (IOException e) {
					e.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// a device that connected but did not answer the probe is closed before the next one
				try {
					_socket.close();
					_socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bluetoothConnected)
				break;   
		}

		if (bluetoothConnected == false)
		{
			Log.v(tag, "You have not turned on your device");
			return -1;
		}

		if(readListener != null)
		{
			readListener.readerConnectted();

		} 
		return 0; 

	}

	/**
	 * Connects to one device by address with no bonded-set scan. A connect failure and a missing
	 * probe reply both close the socket and return -1.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public int bt2UartOpenAddr(String address)
	{
		bluetoothConnected = false;
		InputStream is=null;   
		OutputStream os=null;    

		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Log.d(tag, "bluetoothUartOpenAddr: "+address);

		// A null device returns -1 before any socket exists, so _socket keeps its previous value.
		BluetoothDevice _device = mBtAdapter.getRemoteDevice(address);
		if( _device == null)
			return -1;

		try {
			Log.d(tag, "connect..begin"+_device.getName());
			_socket = _device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
			_socket.connect();
			Log.d(tag, "connect..ok"+_device.getName());
		} catch (IOException e) {
			Log.e(tag, "createInsecureRfcommSocketToServiceRecord err:"+_device.getName());
			e.printStackTrace();
			try {
				_socket.close();
				_socket = null;
			} catch (IOException ee) {
				Log.e(tag, "pairedDevices socket close err:"+_device.getName());
				ee.printStackTrace();
			}
			return -1;
		}     
		try { 

			Log.i(tag, "try if it is a valid reader..begin"+_device.getName());
			is=_socket.getInputStream(); 
			os=_socket.getOutputStream(); 
			byte[] probe=new byte[]{0x02, 0x02, 0x03, 0x0, 0x08, 0x01, 'A', 0x20, 'b', };
			Log.d("baudTest", "-->"+Ulitily.byteArrayToHexString(probe));
			os.write(probe);

			byte[] buffer = new byte[1024]; 
			long currentTime = System.currentTimeMillis();
			byte[] data = new byte[255];
			int num,cnt=0;

			while(true)
			{
				if ( (System.currentTimeMillis() - currentTime) >= 200)
				{                 
					break;
				}
				if(Integer.parseInt(Build.VERSION.SDK) < 18 )
				{

					num = is.read(data,cnt,7-cnt);   
					if(num <= 0)
						continue;

					cnt+=num;
					if(cnt<7)
						continue;

					Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
					bluetoothWriteIO = is; 
					bluetoothReadIO = os; 
					bluetoothConnected = true;                                            
					break;
				}
				else
				{
					if (is.available() <= 0)
						continue;
					num = is.read(data,cnt,7-cnt);   
					if(num <= 0)
						continue;
					cnt+=num;
					if(cnt<7)
						continue;
					Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
					bluetoothWriteIO = is; 
					bluetoothReadIO = os; 
					bluetoothConnected = true;   
					break;
				}
			}   
		} catch (IOException e) {
			e.printStackTrace();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Probe failure and IOException both end here; the socket is closed so that no unconfirmed
		// link stays in _socket.
		if (bluetoothConnected == false)
		{
			Log.v(tag, "You have not turned on your device");
			try {
				_socket.close();
				_socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -1;
		}

		if(readListener != null)
		{
			readListener.readerConnectted();
		} 
		return 0; 
	}

	/**
	 * Same exact-name matching and probe as bt2UartOpenName, with the same 0 or -1 result.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public int bleUartOpenName(String name)
	{
		bluetoothConnected = false;
		InputStream is=null;   
		OutputStream os=null;   

		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		Log.d(tag, "bluetoothUartOpenName: "+name);

		BluetoothDevice[] pairedDevices = null;
		Set<BluetoothDevice> setpairedDevices = mBtAdapter.getBondedDevices();
		pairedDevices = setpairedDevices.toArray(new BluetoothDevice[setpairedDevices.size()]);

		for (int i=0; i<pairedDevices.length; i++)
		{
			if (pairedDevices[i].getName().equals(name)) 
			{
				Log.d(tag, "pairedDevices"+pairedDevices[i].getName());
				try {
					Log.d(tag, "connect..begin"+pairedDevices[i].getName());
					_socket = pairedDevices[i].createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
					_socket.connect();
					Log.d(tag, "connect..ok"+pairedDevices[i].getName());

				} catch (IOException e) {
					Log.e(tag, "pairedDevices err:"+pairedDevices[i].getName());
					e.printStackTrace();
					try 
					{
						_socket.close();
						_socket = null;
					} catch (IOException ee) {
						Log.e(tag, "pairedDevices socket close err:"+pairedDevices[i].getName());
						ee.printStackTrace();
					}
					continue;
				}     
				try { 

					Log.d(tag, "try if reader..begin"+pairedDevices[i].getName());
					is=_socket.getInputStream(); 
					os=_socket.getOutputStream(); 

					byte[] probe=new byte[]{0x02, 0x02, 0x03, 0x0, 0x08, 0x01, 'A', 0x20, 'b', };
					Log.d("baudTest", "-->"+Ulitily.byteArrayToHexString(probe));
					os.write(probe);

					byte[] buffer = new byte[1024]; 
					long currentTime = System.currentTimeMillis();
					byte[] data = new byte[255];
					int num,cnt=0;

					while(true)
					{
						if ( (System.currentTimeMillis() - currentTime) >= 200)
						{                 
							break;
						}
						if(Integer.parseInt(Build.VERSION.SDK) < 18 )
						{
							num = is.read(data,cnt,7-cnt);   
							if(num <= 0)
								continue;
							cnt+=num;
							if(cnt<7)
								continue;
							Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
							bluetoothWriteIO = is; 
							bluetoothReadIO = os; 
							bluetoothConnected = true;                                            
							break;
						}
						else
						{
							if (is.available() <= 0)
								continue;
							num = is.read(data,cnt,7-cnt);   
							if(num <= 0)
								continue;
							cnt+=num;
							if(cnt<7)
								continue;
							Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
							bluetoothWriteIO = is; 
							bluetoothReadIO = os; 
							bluetoothConnected = true;   
							break;
						}
					}   
					if (bluetoothConnected)
						break;   

				} catch (IOException e) {
					e.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			if (bluetoothConnected)
				break;   
		}

		if (bluetoothConnected == false)
		{
			Log.v(tag, "You have not turned on your device");
			return -1;
		}

		if(readListener != null)
		{
			readListener.readerConnectted();

		} 
		return 0; 

	}

	/**
	 * Same address-based connect and 200 ms probe as bt2UartOpenAddr, with the same 0 or -1 result
	 * and listener call on success.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public int bleUartOpenAddr(String address)
	{
		bluetoothConnected = false;
		InputStream is=null;   
		OutputStream os=null;    

		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Log.d(tag, "bluetoothUartOpenAddr: "+address);

		BluetoothDevice _device = mBtAdapter.getRemoteDevice(address);
		if( _device == null)
			return -1;

		try {
			Log.d(tag, "connect..begin"+_device.getName());
			_socket = _device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
			_socket.connect();
			Log.d(tag, "connect..ok"+_device.getName());
		} catch (IOException e) {
			Log.e(tag, "createInsecureRfcommSocketToServiceRecord err:"+_device.getName());
			e.printStackTrace();
			try {
				_socket.close();
				_socket = null;
			} catch (IOException ee) {
				Log.e(tag, "pairedDevices socket close err:"+_device.getName());
				ee.printStackTrace();
			}
			return -1;
		}     
		try { 

			Log.i(tag, "try if it is a valid reader..begin"+_device.getName());
			is=_socket.getInputStream(); 
			os=_socket.getOutputStream(); 
			byte[] probe=new byte[]{0x02, 0x02, 0x03, 0x0, 0x08, 0x01, 'A', 0x20, 'b', };
			Log.d("baudTest", "-->"+Ulitily.byteArrayToHexString(probe));
			os.write(probe);

			byte[] buffer = new byte[1024]; 
			long currentTime = System.currentTimeMillis();
			byte[] data = new byte[255];
			int num,cnt=0;

			while(true)
			{
				if ( (System.currentTimeMillis() - currentTime) >= 200)
				{                 
					break;
				}
				if(Integer.parseInt(Build.VERSION.SDK) < 18 )
				{

					num = is.read(data,cnt,7-cnt);   
					if(num <= 0)
						continue;

					cnt+=num;
					if(cnt<7)
						continue;

					Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
					bluetoothWriteIO = is; 
					bluetoothReadIO = os; 
					bluetoothConnected = true;                                            
					break;
				}
				else
				{
					if (is.available() <= 0)
						continue;
					num = is.read(data,cnt,7-cnt);   
					if(num <= 0)
						continue;
					cnt+=num;
					if(cnt<7)
						continue;
					Log.d("baudTest", "<--"+Ulitily.byteArrayToHexString(buffer).substring(0, num*2));
					bluetoothWriteIO = is; 
					bluetoothReadIO = os; 
					bluetoothConnected = true;   
					break;
				}
			}   
		} catch (IOException e) {
			e.printStackTrace();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if (bluetoothConnected == false)
		{
			Log.v(tag, "You have not turned on your device");
			return -1;
		}

		if(readListener != null)
		{
			readListener.readerConnectted();
		} 
		return 0; 
	}

	/**
	 * Dispatches on bleType like the read and write methods; both close variants clear the same
	 * static fields.
	 */
	public int bluetoothUartClose()
	{
		if(bleType)
			return bleUartClose();
		else
			return bt2UartClose();
	}

	/**
	 * Clears the flag and both streams before closing the socket, so reads and writes made during
	 * the close already see null. It can be called more than once, because _socket is checked for
	 * null.
	 */
	public int bt2UartClose()
	{
		bluetoothConnected = false;

		SetBluetoothReadIO(null);
		SetBluetoothWriteIO(null);
		if(_socket != null) {
			try {
				_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_socket = null;
		}

		// Fires on every call, including when no socket was open, such as a read that finds no
		// stream.
		if(readListener != null)
			readListener.readerDisconnected();

		return 0;
	}

	public int bleUartClose()
	{
		bluetoothConnected = false;

		SetBluetoothReadIO(null);
		SetBluetoothWriteIO(null);
		if(_socket != null) {
			try {
				_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_socket = null;
		}

		if(readListener != null)
			readListener.readerDisconnected();

		return 0;
	}

	/**
	 * Takes effect for later opens and closes on this instance only; other instances keep their
	 * own listener.
	 */
	public void setReadListener(ReaderStatusListener rl) {
		readListener = rl;
	}
}
