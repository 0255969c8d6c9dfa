/*
 * Gets a UsbDeviceConnection for a device, asking the user for USB permission first when it is not
 * held. openDeviceAsync returns a future at once; the future completes either right away or from a
 * one-shot broadcast receiver that register installs for the permission answer.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Opens a USB device once the user has allowed it.
 */
public class UsbPermissions {

	/** The action of the permission answer; RFIDReader's usbReceiver listens for it too. */
	public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	/**
	 * The future gives the opened connection, or null when permission is refused. With permission
	 * already held the device is opened at once; otherwise permission is asked for and the future
	 * completes on the answer.
	 */
	public static Future<UsbDeviceConnection> openDeviceAsync(final Context context, final UsbDevice device) {
		final UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		final CompletableFuture<UsbDeviceConnection> connection = new CompletableFuture<>();
		// With permission held no broadcast is involved; the future is already done, holding
		// whatever openDevice returns, null if the open fails.
		if (manager.hasPermission(device)) {
			connection.complete(manager.openDevice(device));
			return connection;
		}
		// Registered before requestPermission, so the answer cannot arrive before anything
		// listens.
		register(context, new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// Unregisters itself on its first answer, so each request completes its future
				// once.
				context.unregisterReceiver(this);
				// A missing extra counts as a refusal.
				boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
				connection.complete(granted ? manager.openDevice(device) : null);
			}
		});
		// Naming the package makes the intent explicit, which recent Android versions require of a
		// mutable PendingIntent.
		Intent answer = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
		// FLAG_MUTABLE lets the system add the permission extras to the intent it sends back.
		manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, answer, PendingIntent.FLAG_MUTABLE));
		return connection;
	}

	/**
	 * Registers a receiver of the permission answer, which only this app's own request sends.
	 */
	public static void register(Context context, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		// API 33 added the export flag; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
		// this app.
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}
}
