/*
 * Single-method listener through which a device going offline is reported.
 */
package com.cyvotra.ble;

/** 设备离线回调：writedata 为未得到应答的那一帧 */
public interface DeviceOffLineListener {
	void onDeviceOffLine(Long proId, byte[] writedata);
}
