/*
 * Serializable record of a byte index and three more byte fields; Clone copies all four into a new
 * instance, so changing the copy leaves the original unchanged.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Preset implements Serializable{
	private static final long serialVersionUID = 3652451690807033856L;
	public byte Index;
	public byte Unuse1;
	public byte Unuse2;
	public byte Unuse3;
	
	public Preset Clone(){
		Preset p = new Preset();
		p.Index=this.Index;
		p.Unuse1=this.Unuse1;
		p.Unuse2=this.Unuse2;
		p.Unuse3=this.Unuse3;
		return p;
	}
}
