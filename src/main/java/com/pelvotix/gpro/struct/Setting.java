/*
 * Holds the setup values the same way Parameter does: a 62-float array and one Property per name,
 * filled by put so each slot starts at its default. Unlike Parameter, put takes a zoom and an
 * offset and passes the single default as both default values. The setup controls use the zoom and
 * offset to turn a stored value into the figure they show.
 */
package com.pelvotix.gpro.struct;

import java.util.Arrays;

/**
 * Setup values: the 62 floats of a 248-byte device frame, a NAME's ordinal being its slot. A
 * value's page is the page byte of the setup screen that edits it.
 */
public class Setting {

	public enum NAME {
		Ch_Number_Pit, Ch_Number_Ale, Ch_Number_Ele, Ch_Number_Rud,
		Ch_Number_Thr, Ch_Number_Ger, Ch_Number_Aux1, Ch_Number_Aux2,
		Receiver_Type, Binding_Mode,
		Mount_Type, Blade_Dir,
		Pit_Dir, Swash_Type, Servo_Rev_Ale, Servo_Rev_Ele, Servo_Rev_Pit,
		Subtrim_Ale, Subtrim_Ele, Subtrim_Pit, Swash_Trim_Ale, Swash_Trim_Ele, Swash_Trim_Pit,
		Cyclic_Scale, Collect_High_Scale, Collect_Low_Scale,
		Ale_High_Trim, Ale_Low_Trim, Ele_High_Trim, Ele_Low_Trim,
		Half_Pwm_Servo, Servo_Rev_Rud, Rud_Llimit, Rud_Rlimit, Rud_Zero_Col,
		Max_Thr, Min_Thr,
		Governor_Mode, Gear_Ratio,
		Length
	}

	/**
	 * There are 39 named properties, so data slots 39 to 61 have none and stay 0.
	 */
	private final Property[] property = new Property[NAME.Length.ordinal()];
	private final float[] data = new float[62];

	public Setting() {
		// name, page, min, max, default, zoom, offset (the 0% point)
		put(NAME.Ch_Number_Pit, 2, 1, 8, 6, 1, 0);
		put(NAME.Ch_Number_Ale, 2, 1, 8, 2, 1, 0);
		put(NAME.Ch_Number_Ele, 2, 1, 8, 3, 1, 0);
		put(NAME.Ch_Number_Rud, 2, 1, 8, 4, 1, 0);
		put(NAME.Ch_Number_Thr, 2, 1, 8, 1, 1, 0);
		put(NAME.Ch_Number_Ger, 2, 1, 8, 5, 1, 0);
		put(NAME.Ch_Number_Aux1, 2, 1, 8, 7, 1, 0);
		put(NAME.Ch_Number_Aux2, 2, 1, 8, 8, 1, 0);
		put(NAME.Receiver_Type, 2, 0, 5, 0, 1, 0);
		put(NAME.Binding_Mode, 2, 0, 2, 0, 1, 0);
		put(NAME.Mount_Type, 4, 0, 3, 0, 1, 0);
		// button 0 stands for 1 and button 1 for 0
		put(NAME.Blade_Dir, 4, 0, 1, 1, -1, 1);
		put(NAME.Pit_Dir, 8, 0, 1, 1, -1, 1);
		put(NAME.Swash_Type, 8, 0, 4, 0, 1, 0);
		put(NAME.Servo_Rev_Ale, 8, 0, 1, 0, 1, 0);
		put(NAME.Servo_Rev_Ele, 8, 0, 1, 0, 1, 0);
		put(NAME.Servo_Rev_Pit, 8, 0, 1, 0, 1, 0);
		put(NAME.Subtrim_Ale, 9, -50, 50, 0, 1, 0);
		put(NAME.Subtrim_Ele, 9, -50, 50, 0, 1, 0);
		put(NAME.Subtrim_Pit, 9, -50, 50, 0, 1, 0);
		put(NAME.Swash_Trim_Ale, 9, -30, 30, 0, 1, 0);
		put(NAME.Swash_Trim_Ele, 9, -30, 30, 0, 1, 0);
		put(NAME.Swash_Trim_Pit, 9, -30, 30, 0, 1, 0);
		put(NAME.Cyclic_Scale, 11, 50, 150, 100, 1, 0);
		put(NAME.Collect_High_Scale, 11, 0, 100, 50, 1, 0);
		put(NAME.Collect_Low_Scale, 11, 0, 100, 50, 1, 0);
		put(NAME.Ale_High_Trim, 11, -20, 20, 0, 1, 0);
		put(NAME.Ale_Low_Trim, 11, -20, 20, 0, 1, 0);
		put(NAME.Ele_High_Trim, 11, -20, 20, 0, 1, 0);
		put(NAME.Ele_Low_Trim, 11, -20, 20, 0, 1, 0);
		put(NAME.Half_Pwm_Servo, 12, 0, 1, 0, 1, 0);
		put(NAME.Servo_Rev_Rud, 12, 0, 1, 0, 1, 0);
		put(NAME.Rud_Llimit, 12, 50, 150, 100, 1, 0);
		put(NAME.Rud_Rlimit, 12, 50, 150, 100, 1, 0);
		put(NAME.Rud_Zero_Col, 12, -50, 50, 0, 1, 0);
		// raw stick units: centre 1024, 7 per percent
		put(NAME.Max_Thr, 13, 1024, 1724, 1724, 7, 1024);
		put(NAME.Min_Thr, 13, 324, 1024, 324, 7, 1024);
		// These two share page 2 with the channel numbers, so the governor page writes them to
		// that page.
		put(NAME.Governor_Mode, 2, 0, 2, 0, 1, 0);
		put(NAME.Gear_Ratio, 2, 5, 20, 10, 1, 0);
	}

	private void put(NAME name, int page, float min, float max, float def, float zoom, float offset) {
		int index = name.ordinal();
		// There is no separate preset here, so both default fields get the same value.
		property[index] = new Property(min, max, def, def, zoom, offset, page, index);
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
		// Copies at most 62 values, and a shorter array leaves the later slots as they were.
		System.arraycopy(values, 0, data, 0, Math.min(values.length, data.length));
	}

	public void clearData() {
		// Zeros all 62 slots; the defaults stay in each Property and can be read back through
		// getProperty.
		Arrays.fill(data, 0);
	}
}
