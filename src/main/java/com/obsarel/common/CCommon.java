/*
 * Builds the queue of serialized frames that pushes the local copy of a device's settings out to
 * it. In order, it queues the preset names, the input mode, one frame per gain entry, one frame
 * per channel-mode entry, and finally the input config. Each frame comes from SerializeUtil.
 */
package com.obsarel.common;

import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.ProChMode;
import com.cyvotra.dsp.ProGain;
import com.cyvotra.dsp.SerializeUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class CCommon {
	public static Queue<byte[]> ReadDevice(DevMess dm,int pIndex,short FunId){
		Queue<byte[]> queue=new LinkedList<byte[]>();
		// Starts at index 1 and stops at 7 or at the end of PresetFlag, whichever comes first.
		// With a PresetFlag of length 5, names 1 to 4 are queued.
		for (int i = 1; i <dm.PresetFlag.length&&i<=7;i++) {
			byte[] data= SerializeUtil.SeriPresetName(dm, (short)17, i);
			queue.add(data);
		}
		
		byte[] data=SerializeUtil.SeriInputMode(dm, 0, FunId);
		queue.add(data);
			
		Iterator<Map.Entry<String, ProGain>> iter = dm.GainList.entrySet().iterator();
		byte [] data1;
		
		while (iter.hasNext()) {
			Map.Entry<String, ProGain> entry = iter.next();
			ProGain gain=entry.getValue();
			data1=SerializeUtil.SeriGain(dm, gain, FunId);
			queue.add(data1);
		} 
				
		Iterator<Map.Entry<String, ProChMode>> iterch = dm.ChModeList.entrySet().iterator();
		while (iterch.hasNext()) {
			Map.Entry<String, ProChMode> entry = iterch.next();
			ProChMode chmd=entry.getValue();
			data1=SerializeUtil.SeriChMode(dm, chmd, FunId);
			queue.add(data1);
		}
		// Index is written on dm's own InputConfig before it is serialized, so the change stays on
		// dm after this call returns.
		dm.InputConfig.Index=17;
		data1=SerializeUtil.SeriInputConfig(dm, (short)23, dm.InputConfig);
		queue.add(data1);
		synchronized (queue) {
			queue.notifyAll();
		}
		return queue;
	}
	
}
