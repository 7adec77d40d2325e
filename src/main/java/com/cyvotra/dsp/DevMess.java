/*
 * Mutable model of one device: base ids, device info, input mode and configuration, per-channel
 * gains and channel modes, and preset names, flags and boot preset.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.BaseMode;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DevMess {
	public BaseMode BaseMode = new BaseMode();
	public ProDevInf DevInf = new ProDevInf();
	public ProInputMode InputMode = new ProInputMode();
	public ProInputConfig InputConfig = new ProInputConfig();
	/** 按通道名：Main、Sub */
	public Map<String, ProGain> GainList = new LinkedHashMap<String, ProGain>();
	/**
	 * Keyed by channel name in the order rows were added, for example Ch1, Ch2, Ch3.
	 */
	public Map<String, ProChMode> ChModeList = new LinkedHashMap<String, ProChMode>();
	/** 预设 1..7 的名称，按序号存放 */
	public String[] PresetNames = new String[8];
	public byte[] PresetFlag = new byte[8];
	/**
	 * volatile, so a change written on one thread is seen by reads on others.
	 */
	public volatile boolean Online = false;
	private int BootPreset;

	public DevMess(){
		// Names start empty rather than null.
		Arrays.fill(PresetNames, "");
	}

	public int getBootPreset(){
		return BootPreset;
	}

	public void setBootPreset(int bootPreset){
		BootPreset = bootPreset;
	}
}
