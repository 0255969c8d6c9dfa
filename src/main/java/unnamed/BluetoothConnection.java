/*
 * Opens an RFCOMM link to the first bonded device whose name contains "HC-02" or "galbenia" and
 * attaches its streams to the RFIDReader. connect() first creates and closes a separate socket,
 * then connects the real one, writes a fixed probe frame and logs the first reply, all on the
 * calling thread. A background thread then makes sure the socket is connected and posts
 * STATE_CONNECTED in arg1 to statusHandler. disconnect() and write() both need connect() to have
 * set socket and outputStream.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bit.rfid.RFIDReader;
import com.bit.rfid.Ulitily;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnection {
	
	private BluetoothDevice device = null;
	private BluetoothSocket socket = null;
	private BluetoothAdapter adapter = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private RFIDReader reader;
	
	Handler statusHandler;
	Handler dataHandler;
	
	//The tags for connection states
	public static int STATE_CONNECTED = 1;
	public static int STATE_DISCONNECTED = 2;
	
	public BluetoothConnection(Context context, Handler hstatus,Handler h){
		 //初始化读写器
        try {
        	reader = RFIDReader.getInstance(context, "bluetooth");
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
		adapter = BluetoothAdapter.getDefaultAdapter();
		statusHandler = hstatus;
		dataHandler = h;
	}
	
	
	public void connect(){
		
        // Only already-paired devices are considered; nothing here discovers or pairs new ones.
        Set<BluetoothDevice> bondedSet = adapter.getBondedDevices();
        BluetoothDevice[] pairedDevices = bondedSet.toArray(new BluetoothDevice[bondedSet.size()]);

        boolean foundChihuahua = false;
        
        // The loop stops at the first name match, so only one matching device is ever used.
        for(int i=0; i<pairedDevices.length; i++) {
            if (pairedDevices[i].getName().contains("HC-02") || pairedDevices[i].getName().contains("galbenia")) {                
                device = pairedDevices[i];
				
				try {
					//重置蓝牙模块
					try {
						// Any failure in this block, reflection included, is logged and skipped so
						// the real connection still goes ahead; the 2-second sleep runs only when
						// every step before it succeeded.
						BluetoothSocket resetSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
						Field fdHandleField = resetSocket.getClass().getDeclaredField("mFdHandle");
						fdHandleField.setAccessible(true);
						fdHandleField.set(resetSocket, 0x8000);
						resetSocket.close();
						Thread.sleep(2000);
					} catch (Exception e) {
						Log.e("baudTest","Reset Failed",e);
					}
					
					//通信波特率测试
					socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					socket.connect();
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
					
					byte[] line={0x02,0x02,0x03,0x00,0x08,0x01, 
								'A',0x20,'b'};

					String logs = "-->" + Ulitily.byteArrayToHexString(line);
					Log.e("baudTest", logs);
					
					outputStream.write(line);
					try{
						Thread.sleep(1000);
					} catch(Exception e) {
						Log.e("baudTest", "write InterruptedException" + e.getMessage());
						e.printStackTrace();
					}
					byte[] buffer = new byte[1024];
					long begin_time = System.currentTimeMillis();
					// Polls every 10 ms and stops after the first read or once 100000 ms have
					// passed, so connect() can block its caller that long; a timeout is not
					// treated as failure.
					while(true)
					{
						if(System.currentTimeMillis() - begin_time >= 100000) {
							break;
						}
							
						int num = 0;
						if(inputStream.available() > 0) {
							if((num = inputStream.read(buffer)) != 0)	{
								String src = Ulitily.byteArrayToHexString(buffer).substring(0, num*2);
								Log.e("baudTest", "<--" + src);
							}
							break;
						} else {
							try{
								Thread.sleep(10); 
							} catch(InterruptedException e) { 
								e.printStackTrace(); 
							}
						}
					}
					
					// Reached only if every step above finished without an IOException.
					reader.SetBluetoothWriteIO(inputStream);
					reader.SetBluetoothReadIO(outputStream);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
                // Set even when the connection steps threw, so the log below fires only when no
                // paired name matched.
                foundChihuahua = true;
				
                break;
            } 
		}
		           
        if (!foundChihuahua)
        	Log.v("Chihuahua", "You have not turned on your Chihuahua");
		// No matching device, or a socket that could not be created, means no thread and no status
		// message.
		if (socket == null)
			return;
		
		// The socket is connected before the baud test; a new thread connects it only if that
		// failed. Success is posted to statusHandler as arg1 STATE_CONNECTED; failure is only logged.
		new Thread(){
			@Override
			public void run(){
				try {
					if (!socket.isConnected())
						socket.connect();
					Message msg = statusHandler.obtainMessage();
					msg.arg1 = STATE_CONNECTED;
					statusHandler.sendMessage(msg);
				} catch (IOException e) {
					Log.v("N", "Connection Failed : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	public void disconnect(){
		
		try {
			// STATE_DISCONNECTED is posted only when close() does not throw.
			socket.close();
			Message msg = statusHandler.obtainMessage();
			msg.arg1 = STATE_DISCONNECTED;
			statusHandler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void write(String data){
		try {
			// getBytes() uses the platform default charset, and the write is flushed at once.
			outputStream.write(data.getBytes());
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
