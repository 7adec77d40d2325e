/*
 * Holds a preset index and its raw name bytes. GetName decodes those bytes as UTF-8, so bufName
 * must not be null.
 */
package com.cyvotra.dsp;

import java.nio.charset.StandardCharsets;

public class ProPresetSave {
	public int Index;
	public byte[] bufName;

	/** 名称字节转为文本，到第一个 0 字节为止 */
	public String GetName(){
		int len = 0;
		while (len < bufName.length && bufName[len] != 0) {
			len++;
		}
		return new String(bufName, 0, len, StandardCharsets.UTF_8);
	}
}
