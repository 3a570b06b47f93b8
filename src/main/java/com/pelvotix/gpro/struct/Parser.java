package com.pelvotix.gpro.struct;

import java.nio.ByteBuffer;

/**
 * Big-endian conversions between bytes and numbers; SwapByteArrayOrderType turns them into the
 * little-endian order of the device and the files.
 */
public class Parser {

	/**
	 * ByteBuffer is big-endian by default; each float takes 4 bytes.
	 */
	public static byte[] FloatArrayToByteArray(float[] data) {
		ByteBuffer buffer = ByteBuffer.allocate(data.length * 4);
		buffer.asFloatBuffer().put(data);
		return buffer.array();
	}

	public static byte[] FloatToByteArray(float data) {
		return ByteBuffer.allocate(4).putFloat(data).array();
	}

	public static float[] ByteArrayToFloatArray(byte[] data) {
		// Bytes past the last full group of 4 are ignored; 10 bytes give 2 floats.
		float[] result = new float[data.length / 4];
		ByteBuffer.wrap(data).asFloatBuffer().get(result);
		return result;
	}

	public static byte[] IntToByteArray(int data) {
		return ByteBuffer.allocate(4).putInt(data).array();
	}

	public static int ByteArrayToInt(byte[] data) {
		return ByteBuffer.wrap(data).getInt();
	}

	public static char ByteArrayToChar(byte[] data) {
		// Reads the first 2 bytes as an unsigned 16-bit value; fewer than 2 bytes throw
		// BufferUnderflowException.
		return ByteBuffer.wrap(data).getChar();
	}

	public static char[] ByteArrayToCharArray(byte[] data) {
		char[] result = new char[data.length / 2];
		ByteBuffer.wrap(data).asCharBuffer().get(result);
		return result;
	}

	/**
	 * A char is unsigned, so every result lies from 0 to 65535.
	 */
	public static int[] CharArrayToIntArray(char[] data) {
		int[] result = new int[data.length];
		for (int i = 0; i < data.length; i++)
			result[i] = data[i];
		return result;
	}

	public static int unsignedByteToInt(byte data) {
		// Example: byte 0xF0 gives 240 rather than -16.
		return data & 0xFF;
	}

	/**
	 * Reverses every group of n bytes, e.g. n = 4 turns each big-endian float into little-endian.
	 */
	public static byte[] SwapByteArrayOrderType(byte[] data, int n) {
		byte[] result = new byte[data.length];
		// A trailing group shorter than n is not copied and stays 0; n = 4 on 6 bytes reverses
		// bytes 0-3 and leaves bytes 4 and 5 at 0.
		for (int i = 0; i + n <= data.length; i += n)
			for (int j = 0; j < n; j++)
				result[i + j] = data[i + n - 1 - j];
		return result;
	}
}
