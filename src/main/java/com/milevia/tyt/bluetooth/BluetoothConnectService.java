package com.milevia.tyt.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

//扫描到的RF设备进行建立连接，实现读写等操作

public class BluetoothConnectService extends Service {

	final static String TAG = BluetoothConnectService.class.getSimpleName();

	int connectionState = STATE_DISCONNECTED;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private String bluetoothDeviceAddress;
	BluetoothGatt bluetoothGatt;

	// 当前待写入指令队列
	ArrayList<byte[]> dataQueue;

	int dataCount;

	Handler handler = new ConnectHandler(this);

	// 当前是否在写入指令（用于控制一次只写入一条指令）
	boolean busy = false;

	// 当前操作的特征
	BluetoothGattCharacteristic pendingCharacteristic;

	private final BluetoothGattCallback gattCallback = new GattCallbackImpl(this);

	private void broadcastCharacteristic(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		final String charUuidStr = characteristic.getUuid().toString();
		// Only the data characteristic carries a payload; other characteristics are broadcast with
		// the action alone.
		if (charUuidStr.equals(GattAttributes.DATA_CHARACTERISTIC)) {
			final byte[] data = characteristic.getValue();
			intent.putExtra("com.milevia.tyt.bluetooth.EXTRA_DATA", data);
		}
		sendBroadcast(intent);
	}

	/**
	 * 启动写入数据的工作线程
	 */
	private void startWorker(BluetoothGattCharacteristic characteristic) {
		// Every call starts a new WriteThread.
		WriteThread thread = new WriteThread(this);
		thread.start();
	}

	//连接过程的状态
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;

	private void broadcastAction(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}


	/**
	 * Does nothing beyond a log line when the adapter or GATT connection is missing.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		bluetoothGatt.writeCharacteristic(characteristic);
	}

	public void setDataQueue(ArrayList<byte[]> data) {
		dataQueue = data;
		dataCount = dataQueue.size();
	}


	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 *
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	public boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		boolean result = false;
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return result;
		}
		// Enabling locally is not enough for the remote device to send notifications; the client
		// configuration descriptor must also be written.
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// When disabling, no descriptor is written, so the result stays false.
		if (enabled) {
			Log.i(TAG, "setCharacteristicNotification");
			BluetoothGattDescriptor desc = characteristic.getDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
			if (desc != null) {
				desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// True means only that the descriptor write started; its outcome arrives through
				// gattCallback.
				result = bluetoothGatt.writeDescriptor(desc);
			} else {
				Log.e("蓝牙", "找不到descriptor：CLIENT_CHARACTERISTIC_CONFIG");
			}
		}

		return result;
	}

	/**
	 * Any existing GATT is closed first, so each call works with a fresh connection object.
	 */
	public boolean connect(final String address) {

		// 断开之前连接
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			// A closed GATT cannot connect again, so a new one is made below.
			bluetoothGatt = null;
		}

		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Previously connected device.  Try to reconnect.
		if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			if (bluetoothGatt.connect()) {
				connectionState = STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}
		// getRemoteDevice throws IllegalArgumentException for a malformed address rather than
		// returning null.
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}

		// We want to directly connect to the device, so we are setting the
		// autoConnect parameter to false.
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		// Connection progress and failure are reported later through gattCallback; true here means
		// only that the attempt started.
		bluetoothDeviceAddress = address;
		connectionState = STATE_CONNECTING;
		return true;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result
	 * is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnect() {
		// Leaves bluetoothGatt in place; close() is what releases it.
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.disconnect();
	}

	/**
	 * After using a given BLE device, the app must call this method to ensure resources are
	 * released properly.
	 */
	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This should be
	 * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
	 *
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getServices() {
		// Null while no GATT connection exists.
		if (bluetoothGatt == null)
			return null;

		return bluetoothGatt.getServices();
	}

	private final IBinder binder = new ConnectBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that BluetoothGatt.close() is called
		// such that resources are cleaned up properly.  In this particular example, close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}


}
