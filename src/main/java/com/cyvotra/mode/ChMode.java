/*
 * Serializable record of a channel's mode, one byte per field.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class ChMode implements Serializable{
	private static final long serialVersionUID = 1L;
	public byte Chn;
	public byte Site;
	public byte Side;
	/** 8 为低音（Sub）通道 */
	public byte Speaker;
}
