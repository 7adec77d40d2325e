/*
 * Serializable holder for a protocol ID, an address and a function ID; Clone copies all three into
 * a new instance.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class BaseMode implements Serializable{
	private static final long serialVersionUID = 1L;
	public int ProId; 
	public short Addr;
	public short FunId;
	public BaseMode Clone(){
		BaseMode b=new BaseMode();
		b.ProId=this.ProId;
		b.Addr=this.Addr;
		b.FunId=this.FunId;
		return b;
	}
}
