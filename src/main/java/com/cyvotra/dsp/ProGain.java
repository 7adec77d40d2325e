/*
 * Gain record bundled with its module and preset records, all created with the object.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Gain;
import com.cyvotra.mode.Module;
import com.cyvotra.mode.Preset;

public class ProGain {
	public Preset Preset = new Preset();
	public Module Module = new Module();
	public Gain Gain = new Gain();
}
