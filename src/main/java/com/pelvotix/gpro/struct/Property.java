package com.pelvotix.gpro.struct;

/**
 * Range and scaling of one stored value: a control shows (value - offset) / zoom, and matrix holds
 * the {page, index} the device stores it at.
 */
public class Property {
	public float minValue;
	public float maxValue;
	public float defaultValue;
	public float defaultValue2;
	public float zoom;
	public float offset;
	/**
	 * matrix[0] is the page byte and matrix[1] the slot index.
	 */
	public int[] matrix;

	/**
	 * zoom must not be 0, since controls divide by it.
	 */
	public Property(float minValue, float maxValue, float defaultValue, float defaultValue2, float zoom, float offset, int page, int index) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.defaultValue = defaultValue;
		this.defaultValue2 = defaultValue2;
		this.zoom = zoom;
		this.offset = offset;
		this.matrix = new int[] { page, index };
	}
}
