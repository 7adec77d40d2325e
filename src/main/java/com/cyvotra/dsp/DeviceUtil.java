/*
 * Builds a fresh device model from two tables. The module table supplies each channel's module
 * index, and the default table supplies its starting parameter values. Gains and channel modes are
 * filled once per matching row. The input mode takes only the first matching row, and the input
 * configuration is looked up under that row's channel.
 */
package com.cyvotra.dsp;

import com.obsarel.table.DataTable;

public class DeviceUtil {
	/**
	 * 由模块表（音频读应答 funget=6 的行）建立设备模型，各参数初值取自默认参数表
	 */
	public static DevMess InitDevMess(DataTable modules, DataTable defaults){
		DevMess dm = new DevMess();
		// A later row with the same channel replaces the earlier entry but keeps its place in the
		// map.
		for (DataTable.DataRow row : modules.Select("module,funget", "GAIN,6").GetRows()) {
			String chn = row.getValue("channel");
			ProGain gain = new ProGain();
			gain.Module.Index = Short.parseShort(row.getValue("mdindex"));
			gain.Gain.Value = Float.parseFloat(Default(defaults, "GAIN", chn, "Value"));
			gain.Gain.Mute = Byte.parseByte(Default(defaults, "GAIN", chn, "Mute"));
			gain.Gain.Phase = Byte.parseByte(Default(defaults, "GAIN", chn, "Phase"));
			dm.GainList.put(chn, gain);
		}
		for (DataTable.DataRow row : modules.Select("module,funget", "CH_MODE,6").GetRows()) {
			String chn = row.getValue("channel");
			ProChMode mode = new ProChMode();
			mode.Module.Index = Short.parseShort(row.getValue("mdindex"));
			mode.ChMode.Chn = Byte.parseByte(Default(defaults, "CH_MODE", chn, "Chn"));
			mode.ChMode.Site = Byte.parseByte(Default(defaults, "CH_MODE", chn, "Site"));
			mode.ChMode.Side = Byte.parseByte(Default(defaults, "CH_MODE", chn, "Side"));
			mode.ChMode.Speaker = Byte.parseByte(Default(defaults, "CH_MODE", chn, "Speaker"));
			dm.ChModeList.put(chn, mode);
		}
		// GetRow(0) throws if there is no IN_MODE row, and Default throws the same way when a
		// default row is missing. A malformed number throws from its parse call.
		DataTable.DataRow in = modules.Select("module,funget", "IN_MODE,6").GetRow(0);
		String chn = in.getValue("channel");
		dm.InputMode.Module.Index = Short.parseShort(in.getValue("mdindex"));
		dm.InputMode.InMode.Mode = Integer.parseInt(Default(defaults, "IN_MODE", chn, "Mode"));
		dm.InputConfig.Index = Integer.parseInt(Default(defaults, "INPUTCONFIG", chn, "Index"));
		dm.InputConfig.Mode = Integer.parseInt(Default(defaults, "INPUTCONFIG", chn, "Mode"));
		return dm;
	}

	private static String Default(DataTable defaults, String module, String chn, String param){
		return defaults.Select("module,channel", module + "," + chn).GetRow(0).getValue(param);
	}
}
