/*
 * Main control screen for a volume device. A rotary knob and step buttons edit the Main or Sub
 * gain held in the shared CsysMess.Dm. Each change is serialized with SerializeUtil and written
 * through CsysMess.Sopt only while Dm is online. onCreate builds Dm from two XML asset tables and
 * then opens ConnectActivity for a result. A successful result refreshes the UI, registers this
 * activity as the device and offline listener, and starts a periodic online probe. The offline
 * callback reopens ConnectActivity. Timer tasks run off the UI thread, so they post numbered
 * messages to mHandler instead of touching views directly.
 */
package com.obsarel.da500;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotra.ble.DeviceCallback;
import com.cyvotra.ble.DeviceOffLineListener;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DeviceUtil;
import com.cyvotra.dsp.ProChMode;
import com.cyvotra.dsp.SerializeUtil;
import com.cyvotra.spp.SppOpt;
import com.obsarel.table.Common;
import com.obsarel.view.ConnectActivity;
import com.obsarel.view.RotatView;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MainActivity extends Activity  implements DeviceCallback,DeviceOffLineListener  {
	/**
	 * Time of the last back press. A second press within 2000 ms of it exits the app.
	 */
	private long exitTime = 0;
	private RotatView knob;
	private Timer mtimer;
	private Timer mSendtimer;
	private Timer mOnlinetimer;
	/**
	 * True while the knob edits the Sub gain (range -12 to 0). False while it edits the Main gain
	 * (range -40 to 0).
	 */
	private boolean Sub = false;
	/**
	 * Step multiplier taken from the long-pressed button's tag. Each repeated step adds desOrInc *
	 * 0.1 to the knob.
	 */
	private int desOrInc = 1;
	/**
	 * Set on touch release, so a pending MySendTask skips its write; the release handler sends the
	 * final value itself.
	 */
	private boolean stop = false;
	/**
	 * Blocks a second ConnectActivity launch while one is open. It is set before each launch and
	 * cleared in onActivityResult for any result.
	 */
	private boolean isConnecting = false;
	private TextView txt_online;
	private Intent intent;
	public static final int REQUEST_ENABLE_BT = 1;

	/**
	 * When this static list is non-empty, the offline handler shows the status but does not open
	 * ConnectActivity.
	 */
	public static List<Activity> ActList=new ArrayList<Activity>();
	
	/**
	 * Created on the UI thread, so every case here may touch views. Message 1 is one repeat step,
	 * 2 stops the repeat timer, 3 marks the device offline, and 4 redraws the whole screen from
	 * Dm.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:					
				DesInc(desOrInc);
				break;
			case 2:
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				break;
			case 3:// offline
				txt_online.setText("状态：脱机");
				txt_online.setTextColor(Color.RED);	
				// When a connect screen is already pending, only the status text changes.
				if(isConnecting)return;
				isConnecting=true;
				if(ActList.size()==0){
					if(intent==null){
						intent = new Intent(MainActivity.this, ConnectActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				    startActivityForResult(intent, REQUEST_ENABLE_BT);
				}					
				break;
			case 4: //刷 新
				txt_online.setText("状态：联机");
				txt_online.setTextColor(Color.argb(255, 0, 200, 0));		
				Log.i("MainActivity","===========开始刷新UI===========");
				Button btn_ac = findViewById(R.id.btn_ac);
				Button btn_bt = findViewById(R.id.btn_bt);
				// Input mode 2 highlights the BT button; any other mode highlights the AC button.
				if (CsysMess.Dm.InputMode.InMode.Mode==2) {
					btn_ac.setBackgroundResource(R.drawable.btn_style_normal);
					btn_bt.setBackgroundResource(R.drawable.btn_style_selected);
				} else {
					btn_ac.setBackgroundResource(R.drawable.btn_style_selected);
					btn_bt.setBackgroundResource(R.drawable.btn_style_normal);
				}
				
				String prefix = "btn_";
				// Buttons btn_2 to btn_7 show PresetNames[2] to PresetNames[7]. Only the one
				// matching the boot preset is highlighted.
				for (int i = 2; i < 8; i++) {
					String name = prefix + i;				
					Button btn = (Button)getViewByName(name);
					btn.setText(CsysMess.Dm.PresetNames[i].trim());
					if(i==CsysMess.Dm.getBootPreset()){
						btn.setBackgroundResource(R.drawable.btn_style_selected);
					}else{
						btn.setBackgroundResource(R.drawable.btn_style_normal);
					}
				}
				
				Button btn_mute = findViewById(R.id.btn_mute);			
				if(CsysMess.Dm.GainList.get("Main").Gain.Mute==1){
					btn_mute.setBackgroundResource(R.drawable.btn_style_mute);
				}else{
					btn_mute.setBackgroundResource(R.drawable.btn_style_voice);
				}

				// A Sub gain only makes sense when some channel has Speaker 8. Without one, the
				// knob is forced back to Main, so it never edits an unused Sub gain.
				boolean hasSub=false;
				Iterator<Map.Entry<String, ProChMode>> iterch = CsysMess.Dm.ChModeList.entrySet().iterator();
				while (iterch.hasNext()) {
					Map.Entry<String, ProChMode> entry = iterch.next();
					ProChMode chmd=entry.getValue();
					if(chmd.ChMode.Speaker==8)
					{
						hasSub=true;
						break;
					}
				}
				
				if(!hasSub)Sub=false;
				
				Button btn_main = findViewById(R.id.btn_main);
				Button btn_sub = findViewById(R.id.btn_sub);
				// The knob's range and value are reset to match the selected gain before it is
				// redrawn.
				if (Sub) {
					knob.setMaxValue(0f);
					knob.setMinValue(-12f);
					knob.setValue(CsysMess.Dm.GainList.get("Sub").Gain.Value);						
					btn_main.setBackgroundResource(R.drawable.btn_style_bass_normal);
					btn_sub.setBackgroundResource(R.drawable.btn_style_bass_selected);
				} else {
					knob.setMaxValue(0f);
					knob.setMinValue(-40f);
					knob.setValue(CsysMess.Dm.GainList.get("Main").Gain.Value);		

					btn_main.setBackgroundResource(R.drawable.btn_style_bass_selected);
					btn_sub.setBackgroundResource(R.drawable.btn_style_bass_normal);
				}
				knob.invalidate();
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		SetText();
	
		txt_online = findViewById(R.id.txt_online);
		knob = findViewById(R.id.kob_rotat);
		// Each knob move writes straight into Dm. At most one send is scheduled 300 ms after the
		// first change, so a drag produces one write rather than one per move.
		knob.setOnMyValueChanged(new com.obsarel.view.RotatView.MyValueChanged() {

			@Override
			public void OnMyValueChanged(View v) {

				if (Sub) {
					CsysMess.Dm.GainList.get("Sub").Gain.Value = knob.getValue();
				} else {
					CsysMess.Dm.GainList.get("Main").Gain.Value = knob.getValue();
				}

				// Send
				if (mSendtimer == null) {
					mSendtimer = new Timer();
					stop = false;
					mSendtimer.schedule(new MySendTask(), 300);
				}

			}
		});

		// Repeat timer for long presses. onLongClick reuses it while it is non-null and makes a
		// new one after a release has cancelled and nulled it.
		mtimer = new Timer();
		ButtonListener listener = new ButtonListener();

		Button btn_inc = findViewById(R.id.btn_inc);
		Button btn_dec = findViewById(R.id.btn_dec);
		btn_inc.setOnLongClickListener(listener);
		btn_dec.setOnLongClickListener(listener);

		btn_inc.setOnClickListener(listener);
		btn_inc.setOnTouchListener(listener);

		btn_dec.setOnClickListener(listener);
		btn_dec.setOnTouchListener(listener);
		knob.setOnTouchListener(listener);

		// Both tables must be loaded before InitDevMess, which takes them together to build Dm.
		// Any failure is only printed.
		try {
			InputStream stream=this.getResources().getAssets().open("moudeid.xml");		
			CsysMess.ModuleTable=Common.readXmlToTable(stream);	
			stream=this.getResources().getAssets().open("defaultpar.xml");
			CsysMess.DefaultTable=Common.readXmlToTable(stream);
			CsysMess.Dm=DeviceUtil.InitDevMess(CsysMess.ModuleTable, CsysMess.DefaultTable);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		// Marked as connecting before the launch, so an early offline message does not open a
		// second connect screen.
		isConnecting=true;	
		intent = new Intent(MainActivity.this, ConnectActivity.class);	
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_ENABLE_BT);
	}
	

	private void SetText(){
		TextView input = findViewById(R.id.txt_input);
		TextView preset = findViewById(R.id.txt_preset);
	
		Button btn_ac = findViewById(R.id.btn_ac);
		Button btn_bt  = findViewById(R.id.btn_bt);
		Button btn_main = findViewById(R.id.btn_main);
		Button btn_sub = findViewById(R.id.btn_sub);

	
		input.setText(R.string.InSourceText);
		preset.setText(R.string.PresetsText);

		btn_ac.setText(R.string.AnalText);
		btn_bt.setText(R.string.BTText);
		btn_main.setText(R.string.VolumeText);
		btn_sub.setText(R.string.SubText);
		

	}
		
	@Override
	protected void onDestroy(){
		// Listeners are removed before ShutDown, so no callback reaches this activity while it is
		// being torn down.
		if(CsysMess.Sopt!=null){
			CsysMess.Sopt.removeDeviceCallbackListener(this);
			CsysMess.Sopt.removeDeviceOffLineListener(this);
			CsysMess.Sopt.ShutDown();
		}
		if(mtimer!=null){
			mtimer.cancel();
			mtimer=null;
		}
		if(mSendtimer!=null)
		{
			mSendtimer.cancel();
			mSendtimer=null;
		}
		if(mOnlinetimer!=null){
			mOnlinetimer.cancel();
			mOnlinetimer=null;
		}		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only shows the exit toast and records the time. A second press
		// within 2 seconds finishes the activity and ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Resources resources = this.getResources();
				String exitText=resources.getString(R.string.ExitText);
				Toast.makeText(getApplicationContext(),exitText , Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();				
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cleared for every result code, so the next offline event can open the connect screen
		// again.
		isConnecting=false;
		if (resultCode == Activity.RESULT_OK) {
			mHandler.sendEmptyMessage(4);
			if(CsysMess.Sopt!=null){
				CsysMess.Sopt.addDeviceCallbackListener(this);
				CsysMess.Sopt.addDeviceOffLineListener(this);
			}
			
			// The probe starts after 6 s and repeats every 6 s. It is only created when none is
			// running, and the offline callback nulls it so a later reconnect starts a new one.
			if(mOnlinetimer==null){
				mOnlinetimer=new Timer();
				mOnlinetimer.schedule(new MyOnlineTask(), 6000, 6000);
			}
						
			
		} else if(resultCode==3){
			finish();
			System.exit(0);
		}else{
			// Any result other than OK or 3 leaves the app running but marks Dm offline, so later
			// edits change Dm without being written.
			CsysMess.Dm.Online=false;
		}

	}

	/**
	 * Resolves a view id from its resource name at run time. This lets the preset buttons be
	 * reached by the names btn_2 to btn_7.
	 */
	private View getViewByName(String name) {
		return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}
	
	// 切换输入源
	public void input_OnClick(View v) {
		Log.i("MainActivity","================切换输入源=================");
		// A tag of 2 selects input mode 2 and returns early when it is already set. Any other tag
		// restores the mode saved in InputConfig. Dm and the buttons change even when nothing is
		// written.
		if (Integer.parseInt(v.getTag().toString()) == 2) {
			if(CsysMess.Dm.InputMode.InMode.Mode==2)return;
			CsysMess.Dm.InputMode.InMode.Mode = 2;
			byte[] data = SerializeUtil.SeriInputMode(CsysMess.Dm, 0, (short) 5);
			if(CsysMess.Dm.Online && CsysMess.Sopt!=null){
				CsysMess.Sopt.Write(data);
			}
		} else {
			CsysMess.Dm.InputMode.InMode.Mode = CsysMess.Dm.InputConfig.Mode;
			byte[] data = SerializeUtil.SeriInputMode(CsysMess.Dm, 0, (short) 5);
			if(CsysMess.Dm.Online && CsysMess.Sopt!=null){
				CsysMess.Sopt.Write(data);
			}
		}

		Button btn_ac = findViewById(R.id.btn_ac);
		Button btn_bt = findViewById(R.id.btn_bt);
		if (CsysMess.Dm.InputMode.InMode.Mode==2) {
			btn_ac.setBackgroundResource(R.drawable.btn_style_normal);
			btn_bt.setBackgroundResource(R.drawable.btn_style_selected);

		} else {
			btn_ac.setBackgroundResource(R.drawable.btn_style_selected);
			btn_bt.setBackgroundResource(R.drawable.btn_style_normal);
		}

	}

	
	public void preset_OnClick(View v) {

		// The tag is the preset number. Only the matching button is highlighted and stored as the
		// boot preset.
		int id = Integer.parseInt(v.getTag().toString());
		String prefix = "btn_";

		for (int i = 2; i < 8; i++) {
			String name = prefix + i;				
			Button btn = (Button)getViewByName(name);
			if(i==id){
				CsysMess.Dm.setBootPreset(id);
				btn.setBackgroundResource(R.drawable.btn_style_selected);
			}else{
				btn.setBackgroundResource(R.drawable.btn_style_normal);
			}
		}
		
		// Calling a preset resets the input mode to the configured one. The frame is built before
		// the online check, so Dm is updated even when offline.
		CsysMess.Dm.InputMode.InMode.Mode = CsysMess.Dm.InputConfig.Mode;
		byte[] data = SerializeUtil.SeriCallPreset(CsysMess.Dm, id, (short) 10);
		if(!CsysMess.Dm.Online)return;
		
		if(CsysMess.Sopt!=null){
			CsysMess.Sopt.Write(data);
		}
	}

	public void mute_OnClick(View v) {
		// Toggles Main mute between 1 and 0 and swaps the icon to match, before sending the gain
		// frame.
		if(CsysMess.Dm.GainList.get("Main").Gain.Mute==1){
			CsysMess.Dm.GainList.get("Main").Gain.Mute=0;
			v.setBackgroundResource(R.drawable.btn_style_voice);
		}else {
			CsysMess.Dm.GainList.get("Main").Gain.Mute=1;
			v.setBackgroundResource(R.drawable.btn_style_mute);
		}
		byte[] data=SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Main"), (short)5);
		if(!CsysMess.Dm.Online)return;
		
		if(CsysMess.Sopt!=null){
			CsysMess.Sopt.Write(data);			
		}	
		
	}

	public void mainSub_OnClick(View v) {
		String key = v.getTag().toString();

		Button btn_main = findViewById(R.id.btn_main);
		Button btn_sub = findViewById(R.id.btn_sub);
		boolean hasSub=false;
		Iterator<Map.Entry<String, ProChMode>> iterch = CsysMess.Dm.ChModeList.entrySet().iterator();
		while (iterch.hasNext()) {
			Map.Entry<String, ProChMode> entry = iterch.next();
			ProChMode chmd=entry.getValue();
			if(chmd.ChMode.Speaker==8)
			{
				hasSub=true;
				break;
			}
		}
		// Refuses to switch to Sub when no channel has Speaker 8, and shows a toast instead.
		if(!hasSub&&key.equals("Sub")){
			Resources resources = this.getResources();
			String nosub=resources.getString(R.string.NoSubText);
			Toast.makeText(getApplicationContext(),nosub ,Toast.LENGTH_SHORT).show();
			return;
		}
		Sub = key.equals("Sub");
		if (Sub) {
			knob.setMaxValue(0f);
			knob.setMinValue(-12f);
			knob.setValue(CsysMess.Dm.GainList.get("Sub").Gain.Value);					
			btn_main.setBackgroundResource(R.drawable.btn_style_bass_normal);
			btn_sub.setBackgroundResource(R.drawable.btn_style_bass_selected);

		} else {
			knob.setMaxValue(0f);
			knob.setMinValue(-40f);
			knob.setValue(CsysMess.Dm.GainList.get("Main").Gain.Value);		
			btn_main.setBackgroundResource(R.drawable.btn_style_bass_selected);
			btn_sub.setBackgroundResource(R.drawable.btn_style_bass_normal);
		}
		knob.invalidate();
	}
	
	/**
	 * Adds id * 0.1 to the knob, clamps the result to the knob's range, and rounds it to one
	 * decimal. For example, at -40.0 with id -1, -40.1 clamps back to -40.0. That equals the
	 * current value, so nothing is redrawn or sent.
	 */
	private void DesInc(int id){
		float temp = knob.getValue() + id * 0.1f;
		if (temp > knob.getMaxValue())
			temp = knob.getMaxValue();
		if (temp < knob.getMinValue())
			temp = knob.getMinValue();
		// Rounding half-up to one decimal keeps repeated 0.1 float steps from drifting away from
		// tenths.
		temp = (new BigDecimal(temp)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		if (temp == knob.getValue())
			return;
		knob.setValue(temp);
		knob.invalidate();
		// The new value is stored in the active gain and serialized. It is written only while Dm
		// is online.
		if (Sub) {
			CsysMess.Dm.GainList.get("Sub").Gain.Value = knob.getValue();
			byte[] data=SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Sub"), (short)5);
			if(!CsysMess.Dm.Online)return;
			CsysMess.Sopt.Write(data);
		} else {
			CsysMess.Dm.GainList.get("Main").Gain.Value = knob.getValue();
			byte[] data=SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Main"), (short)5);
			if(!CsysMess.Dm.Online)return;
			if(CsysMess.Sopt!=null){
				CsysMess.Sopt.Write(data);
			}		
		}
		
	}
	
	/**
	 * One instance serves both step buttons and the knob. Each button's tag is parsed as an
	 * integer and used as the step multiplier.
	 */
	class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

		@Override
		public void onClick(View v) {
			int id = Integer.parseInt(v.getTag().toString());
			DesInc(id);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// On release, both timers are stopped and the pending send is suppressed. Sopt's
			// queued data is then cleared, and the final knob value is sent once.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 计时器消除
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				if (mSendtimer != null) {
					mSendtimer.cancel();
					mSendtimer = null;
				}

				stop = true;
				if(CsysMess.Sopt!=null){
					CsysMess.Sopt.ClearDataList();
					if (Sub) {
						CsysMess.Dm.GainList.get("Sub").Gain.Value = knob.getValue();
						byte[] data=SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Sub"), (short)5);
						if(!CsysMess.Dm.Online)return false;
					
						CsysMess.Sopt.Write(data);
					} else {
						CsysMess.Dm.GainList.get("Main").Gain.Value = knob.getValue();			
					
						byte[] data=SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Main"), (short)5);
						if(!CsysMess.Dm.Online)return false;			
						CsysMess.Sopt.Write(data);
					}
				}				
			}
			// Returning false lets the view carry on with its own click and long-click handling.
			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			// Starts steps every 100 ms in the tag's direction. Returning true consumes the long
			// press, so onClick does not also add a single step.
			int id = Integer.parseInt(v.getTag().toString());
			desOrInc = id;
			if (mtimer == null) {
				mtimer = new Timer();
			}
			mtimer.schedule(new MyTask(), 100, 100);
			stop = false;
			if (mSendtimer == null) {
				mSendtimer = new Timer();
				mSendtimer.schedule(new MySendTask(), 300);
			}

			return true;
		}

	}

	/**
	 * Runs on the timer thread, so it only posts message 1 and leaves the knob to the handler.
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	}

	private class MySendTask extends TimerTask {
		/**
		 * Captured when the task is built, so mSendtimer must already hold the new timer at that
		 * point, as both callers ensure.
		 */
		private final Timer timer = mSendtimer;

		@Override
		public void run() {
			Log.v("MainActivity", "***********TimerSend**********");
			// Whether or not it writes, the task cancels its own timer and, while mSendtimer is still
			// that timer, nulls it so the next change can schedule a new send.
			if (!stop) {
				// Clearing queued data first means only the latest gain value is sent.
				if (CsysMess.Sopt != null) {
					CsysMess.Sopt.ClearDataList();
					if (Sub) {
						byte[] data=SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Sub"), (short)5);
						if(CsysMess.Dm.Online)
							CsysMess.Sopt.Write(data);
					} else {
						byte[] data=SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Main"), (short)5);
						if(CsysMess.Dm.Online)
							CsysMess.Sopt.Write(data);
					}
					

				}
			}
			timer.cancel();
			if(mSendtimer==timer)
			{
				mSendtimer=null;
			}

		}
	}
	
	/**
	 * Every 6 s this sends an online-test frame, but only when Sopt exists, its queue is empty and
	 * Dm is online.
	 */
	private class MyOnlineTask extends TimerTask {
		@Override
		public void run() {
			if(CsysMess.Sopt==null)return;
			if(CsysMess.Sopt.queue.size()>0)return;
			byte[] data=SerializeUtil.SeriOnlineTest(CsysMess.Dm, (short) 4);
			if(!CsysMess.Dm.Online)return;
			CsysMess.Sopt.Write(data);
		}
		
	}

	@Override
	public void onDeviceCallback(Long proId,int err,byte[] data) {
		// An error code above zero is logged with the returned bytes in hex and shown as a toast;
		// zero is ignored.
		if(err>0){
			Log.i("MainActivity","ACK ERR:"+SppOpt.byteArray2HexStr(data) );
			Toast.makeText(getApplicationContext(),"ack err,code:"+err , Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// The offline UI and reconnect are handed to the handler. The probe timer is stopped so it
		// is not left running while offline.
		mHandler.sendEmptyMessage(3);
		if(mOnlinetimer!=null){
			mOnlinetimer.cancel();
			mOnlinetimer=null;
		}
		Log.i("MainActivity","哎呀，他大爷的，断线了，这个数据发不出去了:"+SppOpt.byteArray2HexStr(writedata) );		
	}
	
	
}
