/*
 * Holds the error code carried by an acknowledgement frame.
 */
package com.cyvotra.dsp;

public class ProAck {
	public int Err;
}
