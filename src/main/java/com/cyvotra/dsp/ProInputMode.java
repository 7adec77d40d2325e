/*
 * Input-mode record bundled with its module and preset records, all created with the object.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.InputMode;
import com.cyvotra.mode.Module;
import com.cyvotra.mode.Preset;

public class ProInputMode {
	public Preset Preset = new Preset();
	public Module Module = new Module();
	public InputMode InMode = new InputMode();
}
