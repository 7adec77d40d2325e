/*
 * Plain holder for the input configuration's index and mode.
 */
package com.cyvotra.dsp;

public class ProInputConfig {
	public int Index;
	/** 模拟输入时的输入模式 */
	public int Mode;
}
