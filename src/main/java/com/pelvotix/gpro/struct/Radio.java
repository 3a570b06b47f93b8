package com.pelvotix.gpro.struct;

import java.util.Arrays;

/**
 * The 12 stick values of an 'R' reply: raw, centre 1024, 700 counts = 100%.
 */
public class Radio {

	public enum NAME {
		Pit, Ale, Ele, Rud, Thr, Ger, Aux1, Aux2
	}

	/**
	 * 12 slots though NAME lists 8; get() takes a slot index. Example: raw 1724 is (1724 - 1024) /
	 * 7 = +100%.
	 */
	private final int[] data = new int[12];

	public int get(int name) {
		return data[name];
	}

	public void setData(int[] values) {
		System.arraycopy(values, 0, data, 0, Math.min(values.length, data.length));
	}

	public void clearData() {
		Arrays.fill(data, 0);
	}
}
