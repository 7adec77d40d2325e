/*
 * Plain holder for device information fields; none is set here.
 */
package com.cyvotra.dsp;

import java.util.Date;

public class ProDevInf {
	public int ProId;
	public short Address;
	public short Unused;
	public String Firmware;
	public Date FirDate;
	public String DevSN;
	public String McuId;
}
