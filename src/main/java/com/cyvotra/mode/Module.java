/*
 * Serializable record of a short index and two byte fields; Clone returns a new instance holding
 * the same three values.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Module implements Serializable{
	private static final long serialVersionUID = 8695581793636017916L;
	public short Index;
	public byte Unuse1;
	public byte Unuse2;
	public Module Clone(){
		Module m = new Module();
		m.Index=this.Index;
		m.Unuse1=this.Unuse1;
		m.Unuse2=this.Unuse2;
		return m;
	}
}
