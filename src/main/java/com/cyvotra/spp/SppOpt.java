/*
 * Runs a request/response link to a device over a Bluetooth SPP client. Write hex-encodes each
 * frame into a bounded queue. A daemon writer thread sends one frame at a time and waits for a
 * reply or a timeout. A receive task reassembles incoming chunks into frames, verifies their
 * checksum, decodes them into the shared DevMess and notifies callback listeners. The two sides
 * coordinate through the volatile enableWrite and _resucc flags. A missed reply, failed send or
 * lost connection marks the device offline, empties the queue and notifies offline listeners.
 * Nothing is sent before init, and ShutDown stops both loops.
 */
package com.cyvotra.spp;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.cyvotra.ble.DataOpt;
import com.cyvotra.ble.DeviceCallback;
import com.cyvotra.ble.DeviceOffLineListener;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.ProAck;
import com.cyvotra.dsp.ProPresetSave;
import com.cyvotra.dsp.SerializeUtil;
import com.obsarel.table.DataTable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.dzs.android.bluetooth.BluetoothSppClient;
import mobi.dzs.android.storage.CKVStorage;

public class SppOpt {
	protected static final String KEY_HISTORY = "send_history";
	protected static final String HISTORY_SPLIT = "&#&";
	protected static final String KEY_IO_MODE = "key_io_mode";
	protected static final byte MENU_CLEAR = 1;
	protected static final byte MENU_IO_MODE = 2;
	protected static final byte MENU_SAVE_TO_FILE = 3;
	protected static final byte MENU_CLEAR_CMD_HISTORY = 4;
	protected static final byte MENU_HELPER = 5;
	/**
	 * Runs receiveTask on its own unbounded pool, so it doesn't queue behind other AsyncTasks on
	 * the default serial executor.
	 */
	protected static  ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	protected static final String[] msEND_FLGS = { "\r\n", "\n" }
	;
	protected ArrayList<String> malCmdHistory = new ArrayList<String>();
	/**
	 * Ends the receive loop; set by ShutDown and reset in receiveTask.onPreExecute.
	 */
	protected volatile boolean mbThreadStop = false;
	protected byte mbtInputMode = 2;
	protected byte mbtOutputMode = 2;


	protected BluetoothSppClient _mBSC = null;
	protected CKVStorage mDS = null; 
	private Thread writerThread;
	/**
	 * Outgoing frames as hex strings, capacity 10000 with fair ordering; Write blocks in put when
	 * the queue is full.
	 */
	public BlockingQueue<String> queue;
	private DevMess _dm;
	private List<DeviceCallback> mCallbackListeners;
	private List<DeviceOffLineListener> mOffLineListeners;

	/**
	 * done ends the writer for good. enableWrite keeps only one frame in flight: it is cleared
	 * before each send and restored by a verified reply, a timeout or a failure.
	 */
	private volatile boolean done;
	private volatile boolean enableWrite;
	/**
	 * Reassembly state used only by onProgressUpdate: a frame always starts at buffer[0], and the
	 * first received_count bytes are valid.
	 */
	private int received_count = 0;
	private byte[] buffer = new byte[4096];
	/**
	 * Reply wait in milliseconds, chosen from the function ID before each send.
	 */
	private int timeout = 1000;
	/**
	 * Set by the receiver when a verified frame arrives; the writer clears it just before sending
	 * and polls it while waiting.
	 */
	private volatile boolean _resucc = false;
	private final long SLEEP_WRITE_TIME = 10;
	/**
	 * Reads the stored input and output modes from mDS and applies them to the client; a stored 0
	 * falls back to 2. mDS must already be assigned.
	 */
	protected void initIO_Mode(){
		mbtInputMode = (byte) mDS.getIntVal(KEY_IO_MODE, "input_mode");
		if (mbtInputMode == 0) {
			mbtInputMode = 2;
		}
		mbtOutputMode = (byte) mDS.getIntVal(KEY_IO_MODE, "output_mode");
		if (mbtOutputMode == 0) {
			mbtOutputMode = 2;
		}

		_mBSC.setRxdMode(mbtInputMode);
		_mBSC.setTxdMode(mbtOutputMode);
	}

	/**
	 * Only sets up the listener lists and the queue; no thread runs and nothing is sent until
	 * init.
	 */
	public SppOpt(BluetoothSppClient mBSC,DevMess dm){
		this._mBSC=mBSC;
		this._dm=dm;
		mCallbackListeners = new ArrayList<DeviceCallback>() ;
		mOffLineListeners = new ArrayList<DeviceOffLineListener>();
		queue=new ArrayBlockingQueue<String>(10000, true);
	}

	/**
	 * Duplicates are judged by class name, so a second listener of the same class is ignored even
	 * if it is a different instance; the scan runs outside the lock, only the add is synchronized.
	 */
	public void addDeviceCallbackListener(DeviceCallback listener) {
		if( listener == null ) return;
		String class_name = listener.getClass().getName();
		for (int i = 0; i < mCallbackListeners.size(); i++) {
			String name = mCallbackListeners.get(i).getClass().getName();
			if (class_name.equals(name)) {
				return;
			}
		}
		synchronized( mCallbackListeners ){
			mCallbackListeners.add(listener);
		}
	}

	public void removeDeviceCallbackListener(DeviceCallback listener) {
		if( listener == null ) return;
		synchronized( mCallbackListeners ){
			mCallbackListeners.remove(listener);
		}
	}

	/**
	 * Duplicates here are found with contains, so distinct instances of one class can all
	 * register.
	 */
	public void addDeviceOffLineListener(DeviceOffLineListener listener) {
		if( listener == null ) return;
		if(mOffLineListeners.contains(listener)) {
			return;
		}
		synchronized( mOffLineListeners ){
			mOffLineListeners.add(listener);
		}
	}

	public void removeDeviceOffLineListener(DeviceOffLineListener listener) {
		if( listener == null ) return;
		synchronized( mOffLineListeners ){
			mOffLineListeners.remove(listener);
		}
	}

	/**
	 * Encodes the frame as hex text, e.g. {0x1A, 0x05} becomes "1a05", queues it, then notifies so
	 * a writer waiting in nextPacket wakes up.
	 */
	public void Write(byte[] data){
		String Key = byteArray2HexStr(data);
		try {
			this.queue.put(Key);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			return;
		}
		synchronized (this.queue) {
			this.queue.notifyAll();
		}

	}

	/**
	 * enableWrite stays false until both the writer and the receive task are launched. A second
	 * init replaces writerThread, and the old writer's loop then exits because it compares itself
	 * with writerThread.
	 */
	public void init() {
		this.enableWrite=false;
		this.done = false;
		this.writerThread = new Thread() {
			@Override
			public void run() {
				SendCmd(this);
			}
		};
		this.writerThread.setName("SendCmd Thread");
		this.writerThread.setDaemon(true);
		this.writerThread.start();
		new receiveTask().executeOnExecutor(
		 FULL_TASK_EXECUTOR ,
		 new String[0]);
		this.enableWrite=true;

	}
	
	/**
	 * done stops the writer and mbThreadStop stops the receive loop; clearing the queue also
	 * notifies, so a writer waiting in nextPacket wakes and sees done.
	 */
	public void ShutDown() {
		this.enableWrite=false;
		this.done = true;
		mbThreadStop = true;
		ClearDataList();
	}
	
	public void ClearDataList() {
		if (this.queue == null) {
			return;
		}
		synchronized (this.queue) {
			this.queue.clear();
			this.queue.notifyAll();
		}
	}

	/**
	 * Returns the next queued frame, or null once done is set or writing is disabled. Emptiness is
	 * re-checked under the lock before wait, so a notify from Write between poll and wait isn't
	 * lost.
	 */
	private String nextPacket() {
		String cmd = null;
		while ((!this.done) && enableWrite && (cmd = this.queue.poll()) == null) {
			try {
				synchronized (this.queue) {
					if (!this.done && this.queue.isEmpty()) {
						this.queue.wait();
					}
				}
			} catch ( InterruptedException ie) {
				Log.d("SppOpt","cmd err:"+ie.getMessage());
			}
		}
		return cmd;
	}

	/**
	 * Sends one frame, then waits for a reply or a timeout before taking another, so frames never
	 * overlap on the link; exits when done is set or a newer writer thread has replaced this one.
	 */
	private void SendCmd(Thread thisThread) {
		while ((!this.done) && thisThread == this.writerThread) {
			String cmd = nextPacket();
			if (cmd != null) {
				this.enableWrite=false;
				List<Short> FunIndexList=new ArrayList<Short>();
				if (this._mBSC != null) {
					// The hex is decoded back to bytes only so header fields can be read; Send
					// receives the hex string.
					byte[] output=SppOpt.hexStr2ByteArray(cmd);
					//--检查蓝牙连接是否断开--//
					if(_mBSC.isConnect()){

						//--读取功能ID，确定等待应答的超时时间--//
						byte[] bfuId = new byte[]{output[11],output[10]};
						// Bytes 11 and 10 are put in that order so the big-endian getShort reads
						// the little-endian function ID, e.g. bytes 10-11 = 04 00 give 0x0004.
						ByteBuffer bbuf = ByteBuffer.allocate(2);
						bbuf.put(bfuId);
						bbuf.position(0);
						short fuId = bbuf.getShort();
						
						
						// Function 0x04 waits 3 s for its reply; every other function waits 5 s.
						switch (fuId)
						{
						case 0x03:
							timeout=5*1000;
							break;
						case 0x04:
							timeout=3*1000;
							break;
						case 0x08:
							timeout=5*1000;
							FunIndexList.add(fuId);
							break;
						case 0x0a:
							timeout=5*1000;
							FunIndexList.add(fuId);
							break;
						case 0x0f:
							timeout=5*1000;
							FunIndexList.add(fuId);
							break;
						case 0x16:
							timeout=5*1000;
							FunIndexList.add(fuId);
							break;                            
						default:
							timeout=5*1000;
							break;
						}
						// Cleared before Send so a flag left from the previous reply can't end
						// this wait early.
						_resucc=false;
						Log.d("SppOpt","Sending:"+cmd);
						// Only a positive return counts as sent; zero or negative is handled as a
						// failed send.
						int sendcode = this._mBSC.Send(cmd);
						Log.d("SppOpt","SendCode:"+sendcode);
						if (sendcode > 0){

							//等待数据回来没
							try {
				                Thread.sleep(2);
				            } catch (InterruptedException e) {
				                e.printStackTrace();
				            }
							// Polls _resucc every 2 ms until the timeout passes. On success the
							// receiver has already restored enableWrite, so the writer simply
							// loops on.
							Long curStartTime =System.currentTimeMillis();
							while((curStartTime+timeout)>System.currentTimeMillis()){
								try {
									if(_resucc){
										break;
									}else{
										Thread.sleep(2);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}							
							// Without a reply, any function other than 0x03 marks the device
							// offline and drops pending frames; a missed 0x03 reply only
							// re-enables writing.
							if(!_resucc){
								//超时未收到应答
								if(fuId!=3){
									//断开待机，由于数据传送木有了，也没反馈啊
									CsysMess.Dm.Online = false;
									SetOnlineState(0L,output);
									Log.i("SppOpt-----3", "*******离线了！离线了！离线了！离线了！离线了！离线了！离线了！离线了！********");
									this.ClearDataList();
								}
								this.enableWrite=true;
							}																					
						}else{
							//断开待机，由于连接出现问题
							if (fuId != 3) {
								CsysMess.Dm.Online = false;
								SetOnlineState(0L,output);
								Log.i("SppOpt-----2", "*******离线了！离线了！离线了！离线了！离线了！离线了！离线了！离线了！********");
								this.ClearDataList();
							}
							this.enableWrite=true;
							Log.d("SppOpt","SendFail!");
						}
					}else{
						//断开待机
						CsysMess.Dm.Online=false;
						SetOnlineState(0L, output);
						Log.i("SppOpt-----1", "*******离线了！离线了！离线了！离线了！离线了！离线了！离线了！离线了！********");
						this.ClearDataList();
						this.enableWrite=true;
					}
				}
			} else {
				// No frame available, e.g. while a reply is awaited: pause SLEEP_WRITE_TIME ms,
				// since nextPacket returns at once while enableWrite is false.
				try {
					Thread.sleep(SLEEP_WRITE_TIME);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
	}


	/**
	 * Clears pending frames, re-enables writing and passes the unsent frame to each offline
	 * listener; proId is ignored and 0 is always passed. Listeners are copied under the lock and
	 * called outside it, so a listener may add or remove listeners.
	 */
	private void SetOnlineState(Long proId,byte[] writedata){
		ClearDataList();
		DeviceOffLineListener[] listeners;
		synchronized( mOffLineListeners ){
			listeners = new DeviceOffLineListener[mOffLineListeners.size()];
			mOffLineListeners.toArray( listeners );
		}
		enableWrite = true;
		for( int i = 0; i < listeners.length; i++ ){
			listeners[i].onDeviceOffLine(0L,writedata);
		}
	}
	/**
	 * The 4-byte checksum sits right after the payload at offset 16+len*4, e.g. 24 for len=2. It
	 * is decoded with DataOpt.BackByteToInt and compared with DataOpt.VerifyCheckSum over the same
	 * frame.
	 */
	private boolean VerifyCheckSum(byte[] buf,int len){
		byte[] bsum=new byte[4];
		System.arraycopy(buf, 16+len*4, bsum, 0, 4);
		int sum=DataOpt.BackByteToInt(bsum,0);
		int csum=DataOpt.VerifyCheckSum(buf,len);
		return sum==csum;
	}

	/**
	 * Decodes a verified frame into dm by function ID and returns ack.Err. Only ID 0x01 fills ack,
	 * so other IDs return whatever a new ProAck holds; unknown IDs change nothing.
	 */
	private int AnalRecData(byte[] recdata,DevMess dm){
		//--获取功能ID-//
		byte[] bfuId = new byte[]{recdata[11],recdata[10]};
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.put(bfuId);
		bbuf.position(0);
		short fuId = bbuf.getShort();
		ProAck ack= new ProAck();
		switch (fuId)
		{
		case 0x01://--确认信号--//
			SerializeUtil.AnalAck(recdata, ack);
			break;
		case 0x03://--设备信息--//
			SerializeUtil.AnalDevInfo(recdata, dm.DevInf);
			// Device info also refreshes the address and protocol ID kept in dm.BaseMode.
			dm.BaseMode.Addr=dm.DevInf.Address;
			dm.BaseMode.ProId=dm.DevInf.ProId;
			break;
		case 0x06://--音频协议--//
			AnalAudio(fuId,recdata,dm);
			break;
		case 0x08: //预设标志
			SerializeUtil.AnalPresetFlag(recdata, dm);
			break;      
		case 0x11:  //--预设名称--//  
			ProPresetSave preset=new ProPresetSave();
			SerializeUtil.AnalPresetName(recdata, preset);
			// A preset name whose index falls outside PresetNames is dropped.
			if(preset.Index>=0 && preset.Index<dm.PresetNames.length){
				dm.PresetNames[preset.Index]=preset.GetName();
			}
			break;
		case 0x17:  //--输入配置--//
			SerializeUtil.AnalInputConfig(recdata, dm.InputConfig);
			break;
		case 0x1b:  //--MCU数据--//
			AnalMcuData(fuId,recdata,dm);
			break;
		default:
			break;
		}
		return ack.Err;
	}

	/**
	 * The little-endian short at bytes 20-21 is the module index, looked up with the function ID
	 * in CsysMess.ModuleTable; e.g. module 5 with function 6 queries "5,6". Only the first
	 * matching row counts, and no match or an unlisted module name leaves dm unchanged.
	 */
	private void  AnalAudio(short funId,byte[] recdata,DevMess dm){
		byte[] buf = new byte[]{recdata[21],recdata[20]};
		ByteBuffer bbuf = ByteBuffer.allocate(2);  
		bbuf.put(buf);
		bbuf.position(0);
		short mId = bbuf.getShort();
		String keys="mdindex,funget";
		String values=mId +","+ funId ;
		DataTable dt=CsysMess.ModuleTable.Select(keys,values);
		if (dt.GetRows().size() == 0) {
			return;
		}
		String mdName=dt.GetRow(0).getValue("module").toString();
		String chn=dt.GetRow(0).getValue("channel").toString();
		switch (mdName){
		case "GAIN":
			SerializeUtil.AnalGain(recdata, dm.GainList.get(chn));
			break;
		case "CH_MODE":
			SerializeUtil.AnalChMode(recdata, dm.ChModeList.get(chn));
			break;
		case "INPUTCONFIG":
			SerializeUtil.AnalInputConfig(recdata, dm.InputConfig);
			break;
		case "IN_MODE":
			SerializeUtil.AnalInputMode(recdata, dm.InputMode);
			break;
		default:
			break;
		}
	}
	/**
	 * Same lookup as AnalAudio, but the module index is the little-endian short at bytes 16-17 and
	 * the recognised module names differ.
	 */
	private void  AnalMcuData(short funId,byte[] recdata,DevMess dm){
		byte[] buf = new byte[]{recdata[17],recdata[16]};
		ByteBuffer bbuf = ByteBuffer.allocate(2);     
		bbuf.put(buf);
		bbuf.position(0);
		short mId = bbuf.getShort();
		String keys="mdindex,funget";
		String values=mId +","+ funId ;
		DataTable dt=CsysMess.ModuleTable.Select(keys,values);
		if (dt.GetRows().size() == 0) {
			return;
		}
		String mdName=dt.GetRow(0).getValue("module").toString();
		String chn=dt.GetRow(0).getValue("channel").toString();
		switch (mdName){
		case "MCUGAIN":
			SerializeUtil.AnalGain(recdata, dm.GainList.get(chn));
			break;
		case "CH_MODE":
			SerializeUtil.AnalChMode(recdata, dm.ChModeList.get(chn));
			break;
		case "AUDIO":
			SerializeUtil.AnalInputMode(recdata, dm.InputMode);
			break;
		default:
			break;
		}              

	}
	/**
	 * The background loop pulls hex chunks from the client and publishes them; onProgressUpdate
	 * then reassembles and decodes them on the main thread.
	 */
	private class receiveTask extends AsyncTask<String,String,Integer> {
		private static final byte CONNECT_LOST = 1;
		private static final byte THREAD_END = 2;
		@Override
		public void onPreExecute(){          
			mbThreadStop = false;                       
		}         
		@Override
		protected Integer doInBackground(String... arg0) {
			// The result of this first Receive call is discarded before polling starts.
			_mBSC.Receive();

			while(!mbThreadStop){
				if(_mBSC.isConnect()){				
					// When data is pending, waits 10 ms so more bytes can arrive, then reads one
					// hex chunk and publishes it.
					if(_mBSC.getReceiveBufLen()>0){
						SystemClock.sleep(10);
						String str=_mBSC.Receive();
						this.publishProgress(new String[]{str});
					}	
				}else{
					// Ending with CONNECT_LOST doesn't mark the device offline; the writer does
					// that on its next send.
					return (int) CONNECT_LOST;
				}
			}	
			return (int) THREAD_END;
		}
		@Override
		public void onProgressUpdate(String... progress 
				) { 
			//--处理--//
			if(progress[0]==null){
				return ;
			}
			byte[] data= hexStr2ByteArray(progress[0]);
			Log.i("SppOpt", "*******蓝牙啊啊*****收到原始数据，解析开始********_________"+progress[0]);
			// A chunk that begins with the header bytes always restarts reassembly, discarding any
			// partial frame.
			if(data.length>=4 && data[0]==0x1A && data[1]==0x1A && data[2]==0x5A && data[3]==0x5A){
				buffer = new byte[4096];
				received_count=0;
			}
			// A chunk that would overflow the 4096-byte buffer drops everything received so far,
			// this chunk included.
			if(received_count+data.length>buffer.length){
				//说明数据过大，可能数据有问题，清空所有。
				buffer = new byte[4096];
				received_count=0;
				Log.i("SppOpt", "*******数据超出范围********_________"+progress[0]);
				return;
			}
			// With an empty buffer, bytes before the first 0x1A are skipped, and a chunk with no
			// 0x1A is dropped entirely.
			if(received_count==0){
				int index=-1;
				for(int k=0;k<data.length;k++){
					if(data[k]==0x1A){
						index=k;
						break;
					}
				}
				if(index>=0){
					buffer = new byte[4096];
					System.arraycopy(data, index, buffer, received_count,data.length-index);
					received_count+=(data.length-index);
				}
			}else{
				//开始往数组里面拷贝数据
				System.arraycopy(data, 0, buffer, received_count,data.length);
				received_count+=data.length;
			}

			//如果数字小于最小包长,退出不处理
			if(received_count<24){
				return;
			}
			//判断是不是包头
			byte[] bhead = new byte[]{buffer[3],buffer[2],buffer[1],buffer[0]};
			ByteBuffer bbuf = ByteBuffer.allocate(4);     
			bbuf.put(bhead);  
			bbuf.position(0);
			int head = bbuf.getInt();
			if(head!=1515854362){
				//--头不正确，清空数组，重新来过--//
				Log.i("SppOpt", "*******帧头不正确********_________"+byteArray2HexStr(buffer));
				buffer = new byte[4096];
				received_count=0;
				return;
			}
			//--到这里，说明是标准包头，并且足够长//        
			byte[] blen = new byte[]{buffer[15],buffer[14],buffer[13],buffer[12]};
			bbuf = ByteBuffer.allocate(4);     
			bbuf.put(blen);
			bbuf.position(0);
			int len = bbuf.getInt();
			if(len<0 || len>(buffer.length-20)/4){
				buffer = new byte[4096];
				received_count=0;
				Log.i("SppOpt", "*******数据超出范围********_________"+progress[0]);
				return;
			}
			//实际数据包长度//
			int alllen=16+len*4+4;
			//不够系数，直接继续返回//
			if(alllen>received_count){
				return ;
			}else{
				//够长的话，可以分析内容了
				//取出来目标结果数组
				byte[] frameData=new byte[alllen];
				System.arraycopy(buffer, 0, frameData, 0, alllen);
				Log.i("SppOpt", "*******分析后的数据*******：_________"+byteArray2HexStr(frameData));
				//-----校验和检查------//
				boolean succ=VerifyCheckSum(frameData,len);
				if(succ){
					//这里就可以直接进行数据解析
					int err=AnalRecData(frameData,_dm);
					//--最后数据解析完成后，清空数组，留下已收到的下一包字节//
					byte[] rest=new byte[received_count-alllen];
					System.arraycopy(buffer, alllen, rest, 0, rest.length);
					buffer = new byte[4096];
					//--回调一哈？--//
					DeviceCallback[] listeners;
					synchronized( mCallbackListeners ) {
						listeners = new DeviceCallback[mCallbackListeners.size()];
						mCallbackListeners.toArray(listeners);
					}
					// Each callback listener gets the error code and the raw frame after dm has
					// been updated.
					for (int i = 0; i < listeners.length; i++) {
						listeners[i].onDeviceCallback(0L, err,frameData);
					}
					// Resetting the state and then setting _resucc releases the writer, which is
					// polling for it, to send the next frame.
					received_count=0;
					//----允许发送标志恢复
					enableWrite=true;
					//数据回来啦
					_resucc=true;
					// Leftover bytes go back through this method, so several frames arriving in
					// one chunk are handled in turn.
					if(rest.length>0){
						onProgressUpdate(byteArray2HexStr(rest));
					}
				}						
			}
		} 
		@Override
		public void onPostExecute (Integer result) {
		}
	}
	/**
	 * Each byte becomes two lowercase, zero-padded hex digits, e.g. {0x0A, (byte)0xFF} gives
	 * "0aff"; null or empty input returns null.
	 */
	public static String byteArray2HexStr(byte[] bs){
		StringBuilder stringBuilder = new StringBuilder("");  
        if (bs == null || bs.length <= 0) {  
            return null;  
        }  
        for (int i = 0; i < bs.length; i++) {  
            int v = bs[i] & 0xFF;  
            String hv = Integer.toHexString(v);  
            if (hv.length() < 2) {  
                stringBuilder.append(0);  
            }  
            stringBuilder.append(hv);  
        }  
        return stringBuilder.toString();  
	}
	/**
	 * Each pair of hex digits becomes one byte, e.g. "0aff" gives {0x0A, (byte)0xFF}. A trailing
	 * odd digit is ignored, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexStr2ByteArray(String hexStr){
		byte[] b = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) { 
			b[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16); 
		} 
		return b;
	}
}
