/*
 * Serializable gain record: a float level and four single-byte fields.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Gain implements Serializable{
	private static final long serialVersionUID = 1L;
	public float Value;
	public byte Mute;
	public byte Phase;
	public byte Unuse1;
	public byte Unuse2;
}
