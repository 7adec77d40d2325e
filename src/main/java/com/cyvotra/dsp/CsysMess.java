/*
 * Static fields shared across the app. Apart from DevId, each stays null until code elsewhere
 * assigns it, as the tests do for Dm and ModuleTable.
 */
package com.cyvotra.dsp;

import com.cyvotra.spp.SppOpt;
import com.obsarel.table.DataTable;

import mobi.dzs.android.bluetooth.BluetoothSppClient;

/** 全局共享：设备模型、模块表、连接与通信对象 */
public class CsysMess {
	/** DA500 的产品ID，设备信息应答须与之相同 */
	public static final int DevId = 500;
	public static DevMess Dm;
	public static DataTable ModuleTable;
	public static DataTable DefaultTable;
	public static SppOpt Sopt;
	public static BluetoothSppClient mBSC;
}
