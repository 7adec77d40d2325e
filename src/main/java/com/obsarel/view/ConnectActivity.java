/*
 * Drives a connect screen: it scans for a Bluetooth device with one fixed name, pairs it if
 * needed, opens a socket through the application object, then exchanges frames with the device
 * through CsysMess.Sopt. Discovery and pairing results arrive through broadcast receivers and
 * AsyncTasks, and device replies arrive through onDeviceCallback. Most steps are turned into
 * numbered messages for sHandler, so UI changes and writes happen on the main thread. The static
 * mtimer holds at most one pending broadcast frame. It is cancelled on pause, on destroy, on back,
 * on any reply except ids 1 and 4, and by its own task. The progress button both shows the state
 * and restarts the flow.
 */
package com.obsarel.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.cyvotra.ble.DeviceCallback;
import com.cyvotra.ble.DeviceOffLineListener;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.SerializeUtil;
import com.cyvotra.spp.SppOpt;
import com.cyvotra.spp.globalPool;
import com.obsarel.common.CCommon;
import com.obsarel.common.PermissionUtils;
import com.obsarel.da500.MainActivity;
import com.obsarel.da500.R;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import mobi.dzs.android.bluetooth.BluetoothCtrl;

public class ConnectActivity extends Activity implements DeviceCallback, ActivityCompat.OnRequestPermissionsResultCallback, DeviceOffLineListener {

	public static final int REQUEST_ENABLE_BT = 1;
	public static final int MENU_SCAN = Menu.FIRST;
	public static final int MENU_QUIT = Menu.FIRST + 1;
	public static final String EXTRA_DEVICE_TYPE = "android.bluetooth.device.extra.DEVICE_TYPE";
	public static final int DEVICE_TYPE_BREDR = 0x01;
	public static final int DEVICE_TYPE_BLE = 0x02;
	public static final int DEVICE_TYPE_DUMO = 0x03;
	/**
	 * Static, so it is shared by all instances and reachable from the static MyTask; null means no
	 * broadcast is scheduled.
	 */
	private static Timer mtimer;
	private globalPool mGP = null;
	/**
	 * Written on the main thread and polled by scanDeviceTask's background loop, hence volatile;
	 * true ends that wait early.
	 */
	private volatile boolean _discoveryFinished;
	private MyProgressBar pBar;
	private BluetoothDevice mBDevice = null;
	/**
	 * Set by the pairing receiver on the main thread and polled by PairTask.doInBackground on a
	 * worker thread.
	 */
	private volatile boolean mbBonded = false;
	private BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
	private TimerTask timerTask = null;
	private Handler closeHandler = new Handler();
	private long exitTime = 0;
	private long closeTime = 0;
	/**
	 * Outgoing read frames: message 2 replaces the whole queue and message 3 sends one frame per
	 * device reply.
	 */
	private Queue<byte[]> queue = new LinkedList<byte[]> ();
	/**
	 * True once the named device has been seen, so the scan-finished message 4 leaves the spinner
	 * running while pairing or connecting goes on.
	 */
	private boolean _found = false;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there
	 * whatever thread posts the message.
	 */
	public Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 follows an accepted id-3 reply and writes the preset request frame built
			// from CsysMess.Dm with argument 8.
			case 1:

				pBar.setLoading(true);
				byte[] b = SerializeUtil.SeriGetPreset(CsysMess.Dm,(short) 8);
				CsysMess.Sopt.Write(b);

				break;

			case 2:
				pBar.setLoading(true);
				// Builds every read frame up front and sends only the first; later replies with
				// ids other than 1, 3, 4 and 8 trigger message 3, which sends the next.
				queue = CCommon.ReadDevice(CsysMess.Dm, 0, (short) 6);
				CsysMess.Sopt.Write(queue.poll());
				break;

			case 3:
				
				// A non-empty queue sends its next frame. An empty queue means the read sequence
				// is done, so the pending data list is cleared and every tracked activity is
				// finished with RESULT_OK.
				if (queue.size() > 0) {
					pBar.setLoading(true);
					CsysMess.Sopt.Write(queue.poll());
					
				} else {
					CsysMess.Sopt.ClearDataList();
					for (Activity a : MainActivity.ActList) {
						a.setResult(RESULT_OK);
						a.finish();
					}
					MainActivity.ActList.clear();
					System.out.println(
							"********************关闭页面*************************");
				}
				break;

			// Message 4 comes from the end of discovery or from a failed pairing or connection;
			// the failure paths clear _found first so the button returns to its idle look.
			case 4:
				if (!_found)
					pBar.setLoading(false);
				break;
			case 5:
				// Message 5 follows a successful socket open; if the global pool holds no client,
				// there is nothing to wrap and the message is ignored.
				if (mGP.mBSC == null)
					break;
				pBar.setLoading(true);
				CsysMess.mBSC = mGP.mBSC;
				// A reconnect reuses the client: the earlier SppOpt must stop reading from it.
				if (CsysMess.Sopt != null)
					CsysMess.Sopt.ShutDown();
				CsysMess.Sopt = new SppOpt(CsysMess.mBSC, CsysMess.Dm);
				CsysMess.Sopt.addDeviceCallbackListener(ConnectActivity.this);
				CsysMess.Sopt
						.addDeviceOffLineListener(ConnectActivity.this);
				CsysMess.Sopt.init();

				// Sends one broadcast frame after 1000 ms. The 2000 ms period does not repeat,
				// because MyTask cancels this timer when it runs.
				if (mtimer == null) {
					mtimer = new Timer();
					mtimer.schedule(new MyTask(), 1000, 2000);
				}
			}
		}
	};

	/**
	 * Posted on touch-down of the button and removed on touch-up, so it runs only after a 5-second
	 * hold; it ends every tracked activity without setting a result.
	 */
	Runnable runnableClose = new Runnable() {

		@Override
		public void run() {
			if (mtimer != null) {
				mtimer.cancel();
				mtimer = null;
			}

			if (CsysMess.Sopt != null)
				CsysMess.Sopt.ClearDataList();
			CsysMess.Dm.Online = false;
			for (Activity a : MainActivity.ActList) {
				a.finish();

			}
			MainActivity.ActList.clear();
			return;

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		ButtonListener b = new ButtonListener();
	
		pBar = findViewById(R.id.pBar);
		pBar.setLoading(true);
		pBar.setOnTouchListener(b);
		
		// Adds this screen to the shared list that message 3, the back key and the 5-second hold
		// all finish.
		MainActivity.ActList.add(ConnectActivity.this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionUtils.requestPermission(this, 5, mPermissionGrant);
		}

		// The application object is cast to globalPool, which holds the Bluetooth client and opens
		// connections.
		mGP = (globalPool) this.getApplicationContext();

		// Starts discovery at once; the spinner set above stays on until message 4 or a tap stops
		// it.
		new scanDeviceTask().execute("");

	}

	/**
	 * Setting the flag lets a running scanDeviceTask loop exit within one 100 ms sleep.
	 */
	protected void onDestroy() {

		_discoveryFinished = true;
		if (mBT.isDiscovering()) {
			mBT.cancelDiscovery();

		}

		if (mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Two back presses within 2000 ms close everything. For example, presses at t=0 and t=1500
		// exit, while presses at t=0 and t=2500 only show the hint twice.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				String text = this.getResources().getString(
						R.string.ExitText);
				Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				if (CsysMess.Sopt != null)
					CsysMess.Sopt.ClearDataList();

				for (Activity a : MainActivity.ActList) {
					// Result code 3 here differs from the RESULT_OK that message 3 sets after a
					// completed read.
					a.setResult(3);
					a.finish();
				}
				MainActivity.ActList.clear();
			}

			return true;
		} 
		return super.onKeyDown(keyCode, event);
		
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		// Copying the static into a local first keeps a null written by MyTask's timer thread from
		// landing between the check and the cancel.
		Timer t = mtimer;
		if (t != null) {
			t.cancel();
			mtimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	class ButtonListener implements View.OnTouchListener
	{
	   public boolean onTouch(View v, MotionEvent event) 
	   {
	       switch (event.getAction())
	       {
	       case MotionEvent.ACTION_DOWN:
	    	   closeHandler.postDelayed(runnableClose, 5000);
	          break;
	       case MotionEvent.ACTION_UP:
	    	   closeHandler.removeCallbacks(runnableClose);
	          break;
	       }
	       return false; //此处必须返回false，否则OnClickListener获取不到监听
		}
	
	}
	
	/**
	 * Runs on the timer's own thread. If the device is not online yet, it clears the pending data
	 * and writes a broadcast frame built with argument 3; an id-3 reply is what marks the device
	 * online in onDeviceCallback.
	 */
	static class MyTask extends TimerTask {

		public void run() {
			if (CsysMess.Dm.Online)
				return;
			System.out.println("开始发送广播帧");
			byte data[] = SerializeUtil.SeriBroadcast((short) 3);

			if (CsysMess.Sopt != null) {
				CsysMess.Sopt.ClearDataList();
				CsysMess.Sopt.Write(data);
			}
			Timer t = mtimer;
			if (t != null) {
				t.cancel();
				mtimer = null;
			}
		}

	}

	/**
	 * Ends only this activity, unlike the 5-second hold, which ends every tracked one.
	 */
	private class OnLongClickListenerImpl implements View.OnLongClickListener {

		public boolean onLongClick(View v) {

			if (mtimer != null) {
				mtimer.cancel();
				mtimer = null;
			}
			ConnectActivity.this.finish();
			return true;
		}
	}

	public void stopTimer() {
		if (timerTask != null) {
			timerTask = null;
		}
	}

	/**
	 * While loading, a tap only stops the wait. When idle with a connected client, it reschedules
	 * the broadcast; otherwise it clears _found and scans again.
	 */
	public void pBar_OnClick(View v) {
		if (pBar.isLoading()) {
			// Setting the flag ends scanDeviceTask's wait loop; discovery itself is cancelled in
			// that task's onPostExecute.
			_discoveryFinished = true;
			pBar.setLoading(false);
		} else {
			if (CsysMess.mBSC != null && CsysMess.mBSC.isConnect()) {
				if (mtimer == null) {
					mtimer = new Timer();
					mtimer.schedule(new MyTask(), 1000, 2000);

				}
			} else {
				Log.i("ConnectActivity", "================重新开始连接蓝牙=================");
				_found=false;
				pBar.setLoading(true);			
				new scanDeviceTask().execute("");
			}

		}
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// Only the flag changes; a later MyTask run checks Online first and would broadcast again.
		CsysMess.Dm.Online = false;
	}

	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {

		// The function id is a little-endian short at offsets 10 and 11, and swapping the bytes
		// lets ByteBuffer's default big-endian read decode it. For example, data[10]=0x08 and
		// data[11]=0x00 give {0x00,0x08}, so fuId is 8.
		byte shortByte[] = new byte[2];
		shortByte[0] = data[11];
		shortByte[1] = data[10];
		ByteBuffer buff = ByteBuffer.allocate(2);
		buff.put(shortByte);
		buff.position(0);
		short fuId = buff.getShort();
		// Ids 1 and 4 are ignored entirely and leave the broadcast timer running.
		if (fuId == 1 || fuId == 4) {
			return;
		}
		Timer t = mtimer;
		if (t != null) {
			t.cancel();
			mtimer = null;
		}
		if (fuId == 3) {
			// An id-3 reply counts only when CsysMess.DevId equals the product id in the device
			// model; otherwise only the timer cancel above takes effect.
			if (CsysMess.DevId != CsysMess.Dm.DevInf.ProId)
				return;
			CsysMess.Dm.Online = true;

			sHandler.sendEmptyMessage(1);

		}

		else if (fuId == 8) {

			sHandler.sendEmptyMessage(2);

		} else {

			// Any other id advances the read queue through message 3.
			sHandler.sendEmptyMessage(3);

		}

	}

	// 开始搜索蓝牙设备
	private void startSearch() {
		// Reset before discovery so that the scan task waits again.
		_discoveryFinished = false;
		IntentFilter finiFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Both receivers are unregistered together when discovery finishes, so each scan registers
		// them afresh.
		this.registerReceiver(_finishedReceiver, finiFilter);

		IntentFilter foundFilter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(_foundReceiver, foundFilter);

		mBT.startDiscovery();
	}

	private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice dev = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The name can be null; such devices are skipped.
			String name = dev.getName();
			Log.i("ConnectActivity", "搜到蓝牙，名称：" + name + "地址："
					+ dev.getAddress());
			if (name == null)
				return;
			// Only a device with this exact name is used. The first match cancels discovery, and
			// Android then sends the discovery-finished broadcast.
			if (!name.equals("DA500"))
				return;

			// An unbonded device is paired first, and a bonded one is connected directly; both
			// paths end in message 5 or message 4.
			if (dev.getBondState() != BluetoothDevice.BOND_BONDED) {
				new PairTask().execute(dev.getAddress());
			} else
				new connSocketTask().execute(dev.getAddress());
			_found = true;
			_discoveryFinished = true;
			if (mBT.isDiscovering())
				mBT.cancelDiscovery();

		}
	};
	private BroadcastReceiver _finishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("ConnectActivity", "结束搜索蓝牙。。。。。");
			// Runs both after a natural end and after cancelDiscovery; it releases the two
			// receivers registered by startSearch and posts message 4.
			_discoveryFinished = true;
			ConnectActivity.this.unregisterReceiver(_foundReceiver);
			ConnectActivity.this.unregisterReceiver(_finishedReceiver);
			sHandler.sendEmptyMessage(4);
		}
	};

	/**
	 * Requests a bond for one MAC and waits up to 10000 ms in 50 ms steps (200 polls) for the
	 * receiver to set mbBonded. Success hands the MAC to connSocketTask; failure stops the
	 * spinner, shows a hint and removes the bond.
	 */
	private class PairTask extends AsyncTask<String, String, Integer> {
		private static final int iTIMEOUT = 10 * 1000;
		private static final int RET_BOND_FAIL = 1;
		private static final int RET_BOND_OK = 0;
		private String _mac = "";
		private BroadcastReceiver _mPairingRequest = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action
						.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						mbBonded = true;
					} else {
						mbBonded = false;
					}
				}
			}
		};

		/**
		 * Registered on the main thread before the background wait starts, so a fast bond change
		 * is still seen.
		 */
		public void onPreExecute() {
			ConnectActivity.this.registerReceiver(_mPairingRequest,
					new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
			ConnectActivity.this.registerReceiver(_mPairingRequest,
					new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		}

		protected Integer doInBackground(String... arg0) {
			int iWait = iTIMEOUT;
			int ret = RET_BOND_FAIL;

			try {
				_mac = arg0[0];
				mBDevice = mBT.getRemoteDevice(arg0[0]);
				// Cleared before createBond so that a value left from an earlier device cannot end
				// the wait.
				mbBonded = false;
				BluetoothCtrl.createBond(mBDevice);

			} catch (Exception e) {
				Log.d(getString(R.string.app_name), "create Bond failed!");
				e.printStackTrace();
				return RET_BOND_FAIL;
			}

			while (!mbBonded && (iWait > 0)) {
				SystemClock.sleep(50);
				iWait -= 50;
			}

			// A positive iWait means the flag turned true within the budget; if it turns true only
			// after the last step, the result is still failure.
			if (iWait > 0) {
				ret = RET_BOND_OK;
			}

			return ret;
		}

		public void onPostExecute(Integer ret) {
			ConnectActivity.this.unregisterReceiver(_mPairingRequest);
			if (ret == RET_BOND_OK) {
				new connSocketTask().execute(_mac);
			} else {
				_found=false;
				sHandler.sendEmptyMessage(4);
				String text = ConnectActivity.this.getResources()
						.getString(R.string.Bond_fail);
				Toast.makeText(ConnectActivity.this, text, Toast.LENGTH_LONG)
						.show();

				try {
					BluetoothCtrl.removeBond(mBDevice);
				} catch (Exception e) {
					Log.d(getString(R.string.app_name), "removeBond failed!");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the socket with globalPool.createConn off the main thread and reports the result
	 * through message 5 or message 4.
	 */
	private class connSocketTask extends AsyncTask<String, String, Integer> {
		private static final int CONN_FAIL = 0x01;
		private static final int CONN_SUCCESS = 0x02;

		public connSocketTask() {
		}

		public void onPreExecute() {
		}

		protected Integer doInBackground(String... arg0) {
			int ret = CONN_FAIL;

			if (mGP.createConn(arg0[0]))
				ret = CONN_SUCCESS;

			return ret;
		}

		public void onPostExecute(Integer ret) {
			if (CONN_SUCCESS == ret.intValue()) {
				sHandler.sendEmptyMessage(5);

			} else {
				// Clearing _found lets message 4 stop the spinner.
				_found=false;				
				sHandler.sendEmptyMessage(4);
				String text = ConnectActivity.this.getResources()
						.getString(R.string.connect_fail);
				Toast.makeText(ConnectActivity.this, text, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * startSearch runs on the main thread in onPreExecute. The background part only waits up to
	 * 10000 ms in 100 ms steps for _discoveryFinished, then onPostExecute cancels discovery if it
	 * is still running. A disabled adapter skips the wait and shows a hint.
	 */
	private class scanDeviceTask extends AsyncTask<String, String, Integer> {
		private static final int RET_BLUETOOTH_NOT_START = 0x01;
		private static final int RET_SCAN_DEVICE_FINISHED = 0x02;
		private static final int miSLEEP_TIME = 100;
		private static final int miWAIT_TIME = 10;

		public scanDeviceTask() {
		}

		public void onPreExecute() {
			startSearch();		}

		protected Integer doInBackground(String... arg0) {
			int ret = RET_SCAN_DEVICE_FINISHED;
			int iWait;

			if (!mBT.isEnabled()) {
				ret = RET_BLUETOOTH_NOT_START;
			} else {
				// 最多等待 miWAIT_TIME 秒
				iWait = miWAIT_TIME * 1000;
				while (iWait > 0) {
					if (_discoveryFinished) {
						ret = RET_SCAN_DEVICE_FINISHED;
						break;
					}
					iWait -= miSLEEP_TIME;
					SystemClock.sleep(miSLEEP_TIME);
				}
				ret = RET_SCAN_DEVICE_FINISHED;
			}

			return ret;
		}

		public void onProgressUpdate(String... progress) {
		}

		public void onPostExecute(Integer result) {
			if (mBT.isDiscovering())
				mBT.cancelDiscovery();

			if (RET_SCAN_DEVICE_FINISHED == result.intValue()) {

			} else if (RET_BLUETOOTH_NOT_START == result.intValue()) {
				Toast.makeText(ConnectActivity.this,
						getString(R.string.bluetooth_not_start),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	 /**
	  * Shows a toast only for codes 0–4, 7 and 8; code 5, which onCreate requests, shows nothing
	  * here.
	  */
	 private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
			@Override
			public void onPermissionGranted(int requestCode) {
				switch (requestCode) {
				case 0:
					Toast.makeText(ConnectActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(ConnectActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(ConnectActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(ConnectActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(ConnectActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Toast.makeText(ConnectActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
					break;			
				case 8:
					Toast.makeText(ConnectActivity.this, "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		// 用户对权限处理后的回调函数：被拒绝时继续申请权限，否则进行后续操作
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// A denied first result is handed back to PermissionUtils with the same grant
			// callback; otherwise message 6 is posted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
				return;  
			}
			sHandler.sendEmptyMessage(6);
			
		}

}
