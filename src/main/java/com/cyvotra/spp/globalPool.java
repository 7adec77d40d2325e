/*
 * Keeps one app-wide SPP client. createConn builds and connects one only when none is held,
 * dropping it again if the connection fails; closeConn closes it so the next createConn starts
 * fresh.
 */
package com.cyvotra.spp;

import android.app.Application;

import mobi.dzs.android.bluetooth.BluetoothSppClient;

public class globalPool extends Application {
	public BluetoothSppClient mBSC=null;
	@Override
    public void onCreate() {
        super.onCreate();
    }
	/**
	 * With a client already held, returns true at once, without checking sMac or the connection.
	 */
	public boolean createConn(String sMac){
		if(mBSC==null){
			mBSC = new BluetoothSppClient(sMac);
			if(mBSC.createConn()){
				return true;
			}else{
				mBSC=null;
				return false;
			}
		}else{
			return true;
		}
	}
	public void closeConn(){
		if(mBSC!=null){
			mBSC.closeConn();
			mBSC=null;
		}
		
	}
	
}
