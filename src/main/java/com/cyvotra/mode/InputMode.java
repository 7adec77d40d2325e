/*
 * Serializable holder for one int input mode.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class InputMode implements Serializable{
	private static final long serialVersionUID = 1L;
	/** 2 为蓝牙输入 */
	public int Mode;
}
