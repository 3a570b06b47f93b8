/*
 * Holds the flight parameters as a 62-float array plus one Property per name, built once in the
 * constructor. put gives each name zoom 1, offset 0, its page and its ordinal as index, and seeds
 * the slot with the default. A new Parameter therefore starts at the defaults, while the beginner
 * preset is kept only in the Property.
 */
package com.pelvotix.gpro.struct;

import java.util.Arrays;

/**
 * Flight parameters: the 62 floats of a 248-byte device frame, a NAME's ordinal being its slot.
 * Pages 0x10 to 0x13 are the four parameter tabs.
 */
public class Parameter {

	public enum NAME {
		Heli_Size,
		Swash_Style, Swash_Agility, Swash_Gain, Swash_Expo, Swash_DeadBand, Ele_Pre_Comp,
		Yaw_Rate, Rud_Gain, Rud_Expo, Rud_Deadband, Rud_Acc, Rud_Stop_Gain_A, Rud_Stop_Gain_B,
		Rud_P_Gain, Rud_I_Gain, Tail_Pit_Compensation, Tail_Cyclic_Compensation,
		Governor_Gain,
		Length
	}

	private final Property[] property = new Property[NAME.Length.ordinal()];
	/**
	 * Slots 19 to 61, from Length's ordinal on, have no NAME and start at 0.
	 */
	private final float[] data = new float[62];

	public Parameter() {
		// name, page, min, max, default, beginner preset
		put(NAME.Heli_Size, 0x10, 0, 1, 0, 0);
		put(NAME.Swash_Style, 0x11, 0, 100, 50, 30);
		put(NAME.Swash_Agility, 0x11, 0, 100, 50, 30);
		put(NAME.Swash_Gain, 0x11, 0, 100, 50, 40);
		put(NAME.Swash_Expo, 0x11, 0, 100, 0, 30);
		put(NAME.Swash_DeadBand, 0x11, 0, 20, 2, 5);
		put(NAME.Ele_Pre_Comp, 0x11, 0, 100, 50, 50);
		put(NAME.Yaw_Rate, 0x12, 0, 100, 60, 40);
		put(NAME.Rud_Gain, 0x12, 0, 100, 50, 40);
		put(NAME.Rud_Expo, 0x12, 0, 100, 0, 30);
		put(NAME.Rud_Deadband, 0x12, 0, 20, 2, 5);
		put(NAME.Rud_Acc, 0x12, 0, 100, 50, 30);
		put(NAME.Rud_Stop_Gain_A, 0x12, 0, 100, 50, 40);
		put(NAME.Rud_Stop_Gain_B, 0x12, 0, 100, 50, 40);
		put(NAME.Rud_P_Gain, 0x12, 0, 100, 50, 40);
		put(NAME.Rud_I_Gain, 0x12, 0, 100, 50, 40);
		put(NAME.Tail_Pit_Compensation, 0x12, 0, 100, 0, 0);
		put(NAME.Tail_Cyclic_Compensation, 0x12, 0, 100, 0, 0);
		put(NAME.Governor_Gain, 0x13, 0, 100, 50, 30);
	}

	private void put(NAME name, int page, float min, float max, float def, float def2) {
		int index = name.ordinal();
		// index serves as both the array slot and the device index stored in matrix.
		property[index] = new Property(min, max, def, def2, 1, 0, page, index);
		data[index] = def;
	}

	public Property getProperty(int name) {
		return property[name];
	}

	public float get(int name) {
		return data[name];
	}

	public void set(int name, float value) {
		data[name] = value;
	}

	public float[] getData() {
		// Returns a copy, so changing the returned array leaves the stored values alone.
		return data.clone();
	}

	public void setData(float[] values) {
		// A shorter array overwrites only that many leading slots, and values past slot 61 are
		// ignored.
		System.arraycopy(values, 0, data, 0, Math.min(values.length, data.length));
	}

	public void clearData() {
		// Zeros every slot, defaults included; the defaults remain available in each Property.
		Arrays.fill(data, 0);
	}
}
