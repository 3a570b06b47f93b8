/*
 * Wraps a byte payload in a checked frame and unwraps it again. The frame holds a length field, an
 * optional marker byte, a two-byte version, an optional type byte, the payload and a 20-byte SHA-1
 * digest. The encoding methods build the frame, and the matching decoding methods check each field
 * in order, throwing an Exception whose message is ERROR_FORMAT or ERROR_VERSION on the first
 * mismatch. The ForC variants pass the length field and payload through
 * Parser.SwapByteArrayOrderType on both ends. The typed variants add the marker and type bytes and
 * fold them into the digest. The payload is not enciphered; the digest only lets the decoder
 * notice altered bytes.
 */
package com.pelvotix.gpro.filesystem;

import android.util.Log;

import com.pelvotix.gpro.struct.Parser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class FileEncryption {
	
	private static final String TAG = "4GXFileEncryption";
	private static final boolean D = true;
	
	/// Message Digest Algorithm
	private static final String ALGORITHM_SHA1 = "SHA-1";

	/**
	 * These are the messages of the exceptions thrown by the decoders. FileManager tells the two
	 * failures apart by comparing getMessage() with these strings, so changing them changes that
	 * mapping.
	 */
	public static final String ERROR_FORMAT = "Format Error";
	public static final String ERROR_VERSION = "Version Error";
	
	/**
	 * These are the field widths the decoders use to find each part. The length field stored in a
	 * frame counts the version pair, any marker and type bytes, and the payload, but not the
	 * length field or the digest.
	 */
	private static final int BYTE_SIZE_SHA1 = 20;
	private static final int BYTE_SIZE_LEN = 4;
	private static final int BYTE_SIZE_VER = 2;
	private static final int BYTE_SIZE_ID = 1;
	private static final int BYTE_SIZE_TYPE = 1;
	/**
	 * This trailer byte is appended to the digest input only and is never written into a frame.
	 */
	private static final byte[] end = { 70 };
	
	public static byte[] encodingData(byte[] bData) {
		byte[] result = null;
		if (bData == null)
			return null;
		
		// The length counts the payload plus the two version bytes. For a 10-byte payload it is
		// 12, and decodingData then accepts only a frame of 12 + 4 + 20 = 36 bytes.
		int iLen = bData.length + BYTE_SIZE_VER;
		byte[] bLen = Parser.IntToByteArray(iLen);
		byte[] bVer = getEncryptionVersion();
		byte[] bSHA1 = calculateSHA1(bData);
		// Layout: length, version, payload and digest, each placed right after the one before.
		result = new byte[bLen.length + bVer.length + bData.length + bSHA1.length];
		System.arraycopy(bLen, 0, result, 0, bLen.length);
		System.arraycopy(bVer, 0, result, bLen.length, bVer.length);
		System.arraycopy(bData, 0, result, bLen.length + bVer.length, bData.length);
		System.arraycopy(bSHA1, 0, result, bLen.length + bVer.length + bData.length, bSHA1.length);
		return result;
	}
	
	public static byte[] encodingDataForC(byte[] bData) {
		byte[] result = null;
		if (bData == null)
			return null;
		
		int iLen = bData.length + BYTE_SIZE_VER;
		byte[] bLen = Parser.IntToByteArray(iLen);
		bLen = Parser.SwapByteArrayOrderType(bLen, BYTE_SIZE_LEN);
		byte[] bVer = getEncryptionVersion();
		// The length bytes and the payload both go through the swap before anything is hashed, so
		// the digest covers the swapped payload. decodingDataForC checks the digest before
		// swapping back.
		bData = Parser.SwapByteArrayOrderType(bData, BYTE_SIZE_LEN);
		byte[] bSHA1 = calculateSHA1(bData);
		result = new byte[bLen.length + bVer.length + bData.length + bSHA1.length];
		System.arraycopy(bLen, 0, result, 0, bLen.length);
		System.arraycopy(bVer, 0, result, bLen.length, bVer.length);
		System.arraycopy(bData, 0, result, bLen.length + bVer.length, bData.length);
		System.arraycopy(bSHA1, 0, result, bLen.length + bVer.length + bData.length, bSHA1.length);
		return result;
	}
	
	public static byte[] encodingDataForC(byte[] bData, int type) {
		byte[] result = null;
		if (bData == null)
			return null;
		
		// For a typed frame the length adds one marker byte and one type byte: an 8-byte payload
		// gives 8 + 2 + 1 + 1 = 12.
		int iLen = bData.length + BYTE_SIZE_VER + BYTE_SIZE_ID + BYTE_SIZE_TYPE;
		byte[] bLen = Parser.IntToByteArray(iLen);
		bLen = Parser.SwapByteArrayOrderType(bLen, BYTE_SIZE_LEN);
		byte[] bID = { 73 };
		byte[] bVer = getEncryptionVersion();
		// Only the low eight bits of type are kept, and the decoder casts the expected type the
		// same way before comparing.
		byte[] bType = { (byte) type };
		bData = Parser.SwapByteArrayOrderType(bData, BYTE_SIZE_LEN);
		byte[] bSHA1 = calculateSHA1(bData, type);
		result = new byte[bLen.length + bID.length + bVer.length + bType.length + bData.length + bSHA1.length];
		System.arraycopy(bLen, 0, result, 0, bLen.length);
		System.arraycopy(bID, 0, result, bLen.length, bID.length);
		System.arraycopy(bVer, 0, result, bLen.length + bID.length, bVer.length);
		System.arraycopy(bType, 0, result, bLen.length + bID.length + bVer.length, bType.length);
		System.arraycopy(bData, 0, result, bLen.length + bID.length + bVer.length + bType.length, bData.length);
		System.arraycopy(bSHA1, 0, result, bLen.length + bID.length + bVer.length + bType.length + bData.length, bSHA1.length);
		return result;
	}

	/**
	 * Reverses encodingDataForC(byte[]) by checking the length field against the frame size, then
	 * the version, then the digest, and only after that swapping the payload back. A frame of four
	 * bytes or fewer, a wrong length or a bad digest throws ERROR_FORMAT, and an unexpected
	 * version throws ERROR_VERSION.
	 */
	public static byte[] decodingDataForC(byte[] bData) throws Exception {
		if (bData.length <= BYTE_SIZE_LEN) {
			throw new Exception(ERROR_FORMAT);
		}
		
		byte[] bLen = new byte[BYTE_SIZE_LEN];
		System.arraycopy(bData, 0, bLen, 0, bLen.length);
		bLen = Parser.SwapByteArrayOrderType(bLen, BYTE_SIZE_LEN);
		int iLen = Parser.ByteArrayToInt(bLen);
		// The total size must be exactly the length field plus 4 plus 20, so extra or missing
		// bytes are rejected.
		if (bData.length - BYTE_SIZE_LEN - BYTE_SIZE_SHA1 != iLen) {
			throw new Exception(ERROR_FORMAT);
		}
		
		byte[] bVer = new byte[BYTE_SIZE_VER];
		System.arraycopy(bData, BYTE_SIZE_LEN, bVer, 0, bVer.length);
		if (!Arrays.equals(bVer, getEncryptionVersion())) {
			throw new Exception(ERROR_VERSION);
		}
		
		byte[] bTemp = new byte[iLen - BYTE_SIZE_VER];
		System.arraycopy(bData, BYTE_SIZE_LEN + BYTE_SIZE_VER, bTemp, 0, bTemp.length);
		byte[] bSHA1 = new byte[BYTE_SIZE_SHA1];
		System.arraycopy(bData, BYTE_SIZE_LEN + BYTE_SIZE_VER + bTemp.length, bSHA1, 0, bSHA1.length);
		// The digest is recomputed over the payload as stored, still swapped, which matches how
		// the encoder hashed it.
		if (!Arrays.equals(bSHA1, calculateSHA1(bTemp))) {
			throw new Exception(ERROR_FORMAT);
		}
		
		bTemp = Parser.SwapByteArrayOrderType(bTemp, BYTE_SIZE_LEN);
		return bTemp;
	}
	
	/**
	 * Reverses encodingDataForC(byte[], int). The stored marker must match and the stored type
	 * byte must equal type, so a frame written for one type is rejected with ERROR_FORMAT when
	 * read as another.
	 */
	public static byte[] decodingDataForC(byte[] bData, int type) throws Exception {
		if (bData.length <= BYTE_SIZE_LEN) {
			throw new Exception(ERROR_FORMAT);
		}
		
		byte[] bLen = new byte[BYTE_SIZE_LEN];
		System.arraycopy(bData, 0, bLen, 0, bLen.length);
		bLen = Parser.SwapByteArrayOrderType(bLen, BYTE_SIZE_LEN);
		int iLen = Parser.ByteArrayToInt(bLen);
		if (bData.length - BYTE_SIZE_LEN - BYTE_SIZE_SHA1 != iLen) {
			throw new Exception(ERROR_FORMAT);
		}
		byte[] bID = new byte[BYTE_SIZE_ID];
		System.arraycopy(bData, BYTE_SIZE_LEN, bID, 0, bID.length);
		if (!Arrays.equals(bID, new byte[] { 73 })) {
			throw new Exception(ERROR_FORMAT);
		}
		
		byte[] bVer = new byte[BYTE_SIZE_VER];
		System.arraycopy(bData, BYTE_SIZE_LEN + BYTE_SIZE_ID, bVer, 0, bVer.length);
		if (!Arrays.equals(bVer, getEncryptionVersion())) {
			throw new Exception(ERROR_VERSION);
		}
		
		byte[] bType = new byte[BYTE_SIZE_TYPE];
		System.arraycopy(bData, BYTE_SIZE_LEN + BYTE_SIZE_ID + BYTE_SIZE_VER, bType, 0, bType.length);
		if (!Arrays.equals(bType, new byte[] { (byte) type })) {
			throw new Exception(ERROR_FORMAT);
		}
		
		// Here iLen minus BYTE_SIZE_LEN equals the payload size because the marker, version and
		// type bytes total 4: a length field of 12 yields an 8-byte payload.
		byte[] bTemp = new byte[iLen - BYTE_SIZE_LEN];
		System.arraycopy(bData, BYTE_SIZE_LEN + BYTE_SIZE_ID + BYTE_SIZE_VER + BYTE_SIZE_TYPE, bTemp, 0, bTemp.length);
		byte[] bSHA1 = new byte[BYTE_SIZE_SHA1];
		System.arraycopy(bData, BYTE_SIZE_LEN + BYTE_SIZE_ID + BYTE_SIZE_VER + BYTE_SIZE_TYPE + bTemp.length, bSHA1, 0, bSHA1.length);
		// The expected digest covers the marker, version and type bytes as well as the payload, so
		// a changed header byte also fails here.
		if (!Arrays.equals(bSHA1, calculateSHA1(bTemp, type))) {
			throw new Exception(ERROR_FORMAT);
		}
		
		bTemp = Parser.SwapByteArrayOrderType(bTemp, BYTE_SIZE_LEN);
		return bTemp;
	}
	
	/**
	 * The plain counterpart of encodingData makes the same checks as decodingDataForC(byte[]) but
	 * applies no swap, either to the length field or to the payload.
	 */
	public static byte[] decodingData(byte[] bData) throws Exception {
		if (bData.length <= BYTE_SIZE_LEN) {
			throw new Exception(ERROR_FORMAT);
		}
		
		byte[] bLen = new byte[BYTE_SIZE_LEN];
		System.arraycopy(bData, 0, bLen, 0, bLen.length);
		int iLen = Parser.ByteArrayToInt(bLen);
		if (bData.length - BYTE_SIZE_LEN - BYTE_SIZE_SHA1 != iLen) {
			throw new Exception(ERROR_FORMAT);
		}
		
		byte[] bVer = new byte[BYTE_SIZE_VER];
		System.arraycopy(bData, BYTE_SIZE_LEN, bVer, 0, bVer.length);
		if (!Arrays.equals(bVer, getEncryptionVersion())) {
			throw new Exception(ERROR_VERSION);
		}
		
		byte[] bTemp = new byte[iLen - BYTE_SIZE_VER];
		System.arraycopy(bData, BYTE_SIZE_LEN + BYTE_SIZE_VER, bTemp, 0, bTemp.length);
		byte[] bSHA1 = new byte[BYTE_SIZE_SHA1];
		System.arraycopy(bData, BYTE_SIZE_LEN + BYTE_SIZE_VER + bTemp.length, bSHA1, 0, bSHA1.length);
		if (!Arrays.equals(bSHA1, calculateSHA1(bTemp))) {
			throw new Exception(ERROR_FORMAT);
		}
		
		return bTemp;
	}
	
	/**
	 * The digest input is the version bytes, the data and then the trailer byte, so the version
	 * affects the digest as well as being checked on its own.
	 */
	private static byte[] calculateSHA1(byte[] bData) {
		byte[] bVer = getEncryptionVersion();
		byte[] bTarget = new byte[bVer.length + bData.length + end.length];
		System.arraycopy(bVer, 0, bTarget, 0, bVer.length);
		System.arraycopy(bData, 0, bTarget, bVer.length, bData.length);
		System.arraycopy(end, 0, bTarget, bVer.length + bData.length, end.length);
		return getMessageDigest(ALGORITHM_SHA1, bTarget);
	}
	
	/**
	 * Same as above, with the marker byte first and the type byte after the version, so changing
	 * the type changes the digest.
	 */
	private static byte[] calculateSHA1(byte[] bData, int _type) {
		byte[] bId = {73};
		byte[] bVer = getEncryptionVersion();
		byte[] bType = { (byte) _type };
		byte[] bTarget = new byte[bId.length + bVer.length + bType.length + bData.length + end.length];
		System.arraycopy(bId, 0, bTarget, 0, bId.length);
		System.arraycopy(bVer, 0, bTarget, bId.length, bVer.length);
		System.arraycopy(bType, 0, bTarget, bId.length + bVer.length, bType.length);
		System.arraycopy(bData, 0, bTarget, bId.length + bVer.length + bType.length, bData.length);
		System.arraycopy(end, 0, bTarget, bId.length + bVer.length + bType.length + bData.length, end.length);
		return getMessageDigest(ALGORITHM_SHA1, bTarget);
	}
	
	/**
	 * Accepts six algorithm names in any letter case and returns null for any other name.
	 */
	private static byte[] getMessageDigest(String algorithm, byte[] bData) {
		byte[] result = null;
		if (algorithm.equalsIgnoreCase("MD2")) {
			result = calculateMessageDigest(algorithm, bData);
		} else if (algorithm.equalsIgnoreCase("MD5")) {
			result = calculateMessageDigest(algorithm, bData);
		} else if (algorithm.equalsIgnoreCase("SHA-1")) {
			result = calculateMessageDigest(algorithm, bData);
		} else if (algorithm.equalsIgnoreCase("SHA-256")) {
			result = calculateMessageDigest(algorithm, bData);
		} else if (algorithm.equalsIgnoreCase("SHA-384")) {
			result = calculateMessageDigest(algorithm, bData);
		} else if (algorithm.equalsIgnoreCase("SHA-512")) {
			result = calculateMessageDigest(algorithm, bData);
		}
		return result;
	}
	
	/**
	 * Returns null when the platform has no provider for the algorithm; otherwise returns the
	 * digest of bData computed in one pass.
	 */
	private static byte[] calculateMessageDigest(String algorithm, byte[] bData) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.toString());
			return null;
		}
		md.update(bData);
		return md.digest();
	}
	
	/**
	 * A new array is built on every call, so a caller writing into the result cannot change the
	 * version that others compare against.
	 */
	private static byte[] getEncryptionVersion(){
		return new byte[]{ 1, 0 };
	}
}
