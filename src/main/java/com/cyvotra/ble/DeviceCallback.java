package com.cyvotra.ble;

/** 收到一帧校验正确的应答后回调：err 为 ACK 的 Err，data 为整帧 */
public interface DeviceCallback {
	void onDeviceCallback(Long proId, int err, byte[] data);
}
