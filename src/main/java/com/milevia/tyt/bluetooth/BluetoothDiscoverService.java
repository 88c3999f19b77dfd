/*
 * Scans for BLE advertisements, checks and decodes each payload of 20 or more bytes into an
 * AdvEntity, and hands it to ScanResultListener with the device and signal strength. onCreate must
 * run first, because it creates the handler, adapter and listener that scanLeDevice and
 * getScanResults use. scanLeDevice(true) starts a scan and queues ScanTimeoutRunnable for 10
 * seconds later, and scanLeDevice(false) stops the scan.
 */
package com.milevia.tyt.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

//扫描RF广播

public class BluetoothDiscoverService extends Service {
	private final static String TAG = BluetoothDiscoverService.class.getSimpleName();
	BluetoothAdapter bluetoothAdapter;
	boolean scanning;
	long scanStartTime;
	private Handler handler;
	private ScanResultListener scanResultListener;

	private final IBinder binder = new DiscoverBinder(this);

	/**
	 * Groups entities by area id in a TreeMap, so keys come out in ascending order and each list
	 * keeps the input order. For example, entities a, b, c with ids 5, 2, 5 give {2=[b], 5=[a,
	 * c]}.
	 */
	private Map<Integer, ArrayList> groupByAreaId(List list) {
		Map<Integer, ArrayList> map = new TreeMap<Integer, ArrayList>();
		for (int i = 0; i < list.size(); i++) {
			AdvEntity entity = (AdvEntity) list.get(i);
			if (map.containsKey(entity.getAreaId())) {
				ArrayList sublist = map.get(entity.getAreaId());
				sublist.add(entity);
			} else {
				ArrayList sublist = new ArrayList();
				sublist.add(entity);
				map.put(entity.getAreaId(), sublist);
			}
		}
		return map;
	}

	// Device scan callback.
	BluetoothAdapter.LeScanCallback leScanCallback = new LeScanCallbackImpl(this);


	final void parseAdvData(BluetoothDevice device, byte[] advertisedData, int rssi) throws UnsupportedEncodingException {
		Log.e("蓝牙","LF设备广播数据开始解析");
		Log.e(TAG, "parseAdvData1");
		if (advertisedData == null || advertisedData.length < 20) {
			return;
		}
		//数据校验
		byte crc = 0;
		for (int k = 0; k < advertisedData.length - 1; k++) {
			crc += advertisedData[k];
		}
		if (crc == advertisedData[19]) {
			Log.e(TAG, "parseAdvData2");
			//解析出总区域id
			byte[] id = new byte[4];
			for (int k = 0; k < id.length; k++) {
				id[k] = advertisedData[k];
			}
			int areaId = bytesToInt(id);
			//解析出总显示通道
			byte[] channelChars = new byte[14];
			for (int j = 0; j < channelChars.length; j++) {
				channelChars[j] = advertisedData[j + 4];
			}
			// Bytes 4 to 17, fourteen in all, are decoded as GBK text.
			String channel = new String(channelChars, "gbk");
			//解析出标志
			byte flag = advertisedData[18];
			String name = device.getName();
			// Devices with no name, or a name shorter than 2 characters, are skipped. Otherwise
			// the first two characters are removed, e.g. "AB12" becomes "12".
			if (name == null || name.length() < 2) {
				return;
			}
			name = name.substring(2);
			AdvEntity advEntity = new AdvEntity(device.getAddress(), name, areaId, channel, flag);
			scanResultListener.onScanResult(device, rssi, advEntity);
			Log.e(TAG, "parseAdvData3");
			Log.e("蓝牙","RF设备广播数据解析成功");
			Log.e("蓝牙",advEntity.toString());
		}
	}

	public int bytesToInt(byte[] bytes) {
		// Masking each byte with 0xFF stops sign extension. For example, {0x00, 0x00, 0x01, 0x02}
		// gives 258, while an unmasked 0xFF byte would fill the upper bits with ones.
		return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF;
	}

	public List<AdvEntity> getScanResults() {
		return scanResultListener.getResults();
	}

	/**
	 * 扫描蓝牙设备
	 */
	public void scanLeDevice(final boolean enable) {
		Log.e(TAG, "scanLeDevice");
		if (enable) {
			scanStartTime = System.currentTimeMillis();
			// Earlier results are cleared before the new scan, and the 10-second
			// ScanTimeoutRunnable is queued before scanning starts.
			scanResultListener.clearResults();
			handler.postDelayed(new ScanTimeoutRunnable(this), 10000L);
			scanning = true;
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Handler() attaches to the main Looper here, since a service's onCreate runs on the main
		// thread.
		handler = new Handler();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = manager.getAdapter();
		scanResultListener = new ScanResultListener(this);
	}

}
