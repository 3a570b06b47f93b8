/*
 * Moves the application's setting and parameter values between the GlobalVariable application
 * object and files on external storage. CheckPermission must run first: it records whether storage
 * is readable and writable, and ReadFile and WriteFile return FILE_ERR_PERMISSION until it has set
 * the matching flag. The binary path turns the float array from mGetStructureData into bytes and
 * frames it with FileEncryption, using the file type as the type byte. Reading undoes those steps
 * before mSetStructureData replaces the stored values. Separate methods read and write the same
 * values as line-based XML text.
 */
package com.pelvotix.gpro.filesystem;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Parser;
import com.pelvotix.gpro.struct.Setting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;

public class FileManager {

	private static final String TAG = "4GXFileManager";
	private static final boolean D = true;
	/**
	 * Access modes for CheckPermission; any value other than FILE_READ is treated as a write
	 * check.
	 */
	public static final int FILE_READ = 1;
	public static final int FILE_WRITE = 2;
	/**
	 * Result codes: zero means success, and each failure has its own negative value.
	 */
	public static final int FILE_SUCCESS = 0;
	public static final int FILE_ERR_PERMISSION = -1;
	public static final int FILE_ERR_FORMAT = -2;
	public static final int FILE_ERR_VERSION = -3;
	public static final int FILE_ERR_FORMAT_HEAD = -4;
	public static final int FILE_ERR_INDEX = -5;
	public static final int FILE_ERR_WRITE = -6;
	public static final int FILE_ERR_READ = -7;
	/**
	 * File types. mSetStructureData and mGetStructureData treat every value other than FILE_PARA
	 * as settings.
	 */
	public static final int FILE_SET = 0;
	public static final int FILE_PARA = 1;
	
	private Context mContext = null;
	/**
	 * These are set only by CheckPermission. Both start false, so reads and writes fail until it
	 * has been called.
	 */
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;

	public FileManager(Context context) {
		mContext = context;
		mExternalStorageAvailable = false;
		mExternalStorageWriteable = false;
	}
	
	public boolean CheckPermission(int doWork){
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // For R/W
        	mExternalStorageAvailable = true;
        	mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // For R
        	mExternalStorageAvailable = true;
        	mExternalStorageWriteable = false;
        } else {
            // No R/W
        	mExternalStorageAvailable = false;
        	mExternalStorageWriteable = false;
        }
        
        if (doWork == FILE_READ) {
        	return mExternalStorageAvailable;
		}
		else
		{
			return mExternalStorageWriteable;
		}
	}
	
	public int ReadFile(int fileType, String filePath){
		if (mExternalStorageAvailable) {
			return mReadData(fileType, filePath);
		}
		else
		{
			return FILE_ERR_PERMISSION;
		}
	}
	
	public int WriteFile(int fileType, String filePath){
		if (mExternalStorageWriteable) {
			return mWriteData(fileType, filePath);
		}
		else
		{
			return FILE_ERR_PERMISSION;
		}
	}
	
	private int mReadData(int fileType, String filePath) {
		File file = new File(filePath);
		byte[] bRead = new byte[(int) file.length()];
		float[] fData;
		byte[] bData;
		
		// The stream is closed on leaving the try, a failed decoding included.
		try (BufferedInputStream stream = new BufferedInputStream(
					new FileInputStream(file))) {
			stream.read(bRead, 0, bRead.length);
			// fileType is checked against the frame's type byte, so a parameter file cannot be
			// loaded as settings. The exception message decides which error code is returned
			// below.
			bData = FileEncryption.decodingDataForC(bRead, fileType);
		} catch (Exception e) {
			Log.e(TAG, "Read data failed.\n" + e.toString());
			if (e.getMessage().equals(FileEncryption.ERROR_FORMAT)) {
				return FILE_ERR_FORMAT;
			}
			else if (e.getMessage().equals(FileEncryption.ERROR_VERSION)) {
				return FILE_ERR_VERSION;
			}
			else
			{
				return FILE_ERR_READ;
			}
		}
		// The global values are replaced only after the frame has passed every check.
		fData = Parser.ByteArrayToFloatArray(bData);
		if (D) Log.i(TAG, "Read data success.");
		mSetStructureData(fileType, fData);
		return FILE_SUCCESS;
	}

	private int mWriteData(int fileType, String filePath) {
		File file = new File(filePath);
		float[] fData = mGetStructureData(fileType);
		// fileType is written as the frame's type byte, which mReadData later requires to match.
		byte[] bData = FileEncryption.encodingDataForC(Parser.FloatArrayToByteArray(fData), fileType);

		try (BufferedOutputStream stream = new BufferedOutputStream(
					new FileOutputStream(file))) {
			stream.write(bData, 0, bData.length);
		} catch (Exception e) {
			Log.e(TAG, "Write data failed.\n" + e.toString());
			return FILE_ERR_WRITE;
		}
		if (D) Log.i(TAG, "Write data success.");

		return FILE_SUCCESS;
	}

	/**
	 * Expects the layout that mWriteParameterData produces: a declaration line, <PARAMETERS>, then
	 * one line per value up to </PARAMETERS>. A missing or wrong root line returns
	 * FILE_ERR_FORMAT_HEAD.
	 */
	private int mReadParameterData(String filePath) {
		int iData = 0;
		int iIndex = 0;
		float[] fData = new float[Parameter.NAME.Length.ordinal()];
		String tempString = null;
		String[] nameValue;
		try (FileReader fReader = new FileReader(filePath);
				BufferedReader bReader = new BufferedReader(fReader)) {

			bReader.readLine(); // <?xml>

			tempString = bReader.readLine(); // <PARAMETERS>
			if (!(tempString.equalsIgnoreCase("<PARAMETERS>"))) {
				if (D) Log.e(TAG, "Read parameter data head error.");
				iIndex = FILE_ERR_FORMAT_HEAD;
				return iIndex;
			}
			iIndex = 0;

			tempString = bReader.readLine();
			while (tempString != null) {
				// Splitting on quote marks puts the register at index 1 and the value at index 3.
				// For example, <VALUE Register="3" Value="1.5"/> gives register 3 and value 1.5.
				nameValue = tempString.split("\"");
				iData = Integer.parseInt(nameValue[1]);
				fData[iData] = Float.parseFloat(nameValue[3]);
				// iIndex counts value lines, not distinct registers. A repeated register
				// overwrites the earlier value but still counts, and a register outside the array
				// throws and returns FILE_ERR_FORMAT.
				iIndex++;

				tempString = bReader.readLine();
				// A file that ends before the closing tag yields a null line here, which throws
				// and returns FILE_ERR_FORMAT.
				if (tempString.equalsIgnoreCase("</PARAMETERS>"))
					break;
			}
		} catch (Exception e) {
			Log.e(TAG, "Read parameter data failed.\n" + e.toString());
			return FILE_ERR_FORMAT;
		}

		// The global values change only when the count equals the number of parameters; otherwise
		// nothing is stored.
		if (iIndex != Parameter.NAME.Length.ordinal()) {
			if (D) Log.e(TAG, "Read parameter data index error.");
			iIndex = FILE_ERR_INDEX;
		}
		else
		{
			if (D) Log.i(TAG, "Read parameter data success.");
			iIndex = FILE_SUCCESS;
			mSetStructureData(FILE_PARA, fData);
		}
		return iIndex;
	}

	/**
	 * Uses the same parsing, counting and error codes as mReadParameterData, for settings under a
	 * <SETTINGS> root.
	 */
	private int mReadSettingData(String filePath) {
		int iData = 0;
		int iIndex = 0;
		float[] fData = new float[Setting.NAME.Length.ordinal()];
		String tempString = null;
		String[] nameValue;
		try (FileReader fReader = new FileReader(filePath);
				BufferedReader bReader = new BufferedReader(fReader)) {
			bReader.readLine(); // <?xml>

			tempString = bReader.readLine(); // <SETTINGS>
			if (!(tempString.equalsIgnoreCase("<SETTINGS>"))) {
				if (D) Log.e(TAG, "Read setting data head error.");
				iIndex = FILE_ERR_FORMAT_HEAD;
				return iIndex;
			}
			iIndex = 0;

			tempString = bReader.readLine();
			while (tempString != null) {
				nameValue = tempString.split("\"");
				iData = Integer.parseInt(nameValue[1]);
				fData[iData] = Float.parseFloat(nameValue[3]);
				iIndex++;

				tempString = bReader.readLine();
				if (tempString.equalsIgnoreCase("</SETTINGS>"))
					break;
			}
		} catch (Exception e) {
			Log.e(TAG, "Read setting data failed. " + e.toString());
			return FILE_ERR_FORMAT;
		}

		if (iIndex != Setting.NAME.Length.ordinal()) {
			if (D) Log.e(TAG, "Read setting data index error.");
			iIndex = FILE_ERR_INDEX;
		}
		else
		{
			if (D) Log.i(TAG, "Read setting data success.");
			iIndex = FILE_SUCCESS;
			mSetStructureData(FILE_SET, fData);
		}

		return iIndex;
	}

	private int mWriteParameterData(String filePath) {
		float[] fData = mGetStructureData(FILE_PARA);

		try (FileWriter fWriter = new FileWriter(filePath);
				BufferedWriter bWriter = new BufferedWriter(fWriter)) {

			bWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + "\r\n");
			bWriter.write("<PARAMETERS>" + "\r\n");
			for (int i = 0; i < Parameter.NAME.Length.ordinal(); i++) {
				// Each index is written as its register number and the float in String.valueOf
				// form. For example, index 2 holding 0.5 gives <VALUE Register="2" Value="0.5"/>,
				// which the reader splits back apart.
				String sRegisterValue = "\t<VALUE Register=\"" + String.valueOf(i) + "\"";
				sRegisterValue += " Value=\"" + String.valueOf(fData[i]) + "\"/>" + "\r\n";
				bWriter.write(sRegisterValue);
			}
			// The closing tag has no line break after it, and the reader stops at it without
			// needing one.
			bWriter.write("</PARAMETERS>");
		} catch (Exception e) {
			Log.e(TAG, "Write parameter data failed.\n" + e.toString());
			return FILE_ERR_WRITE;
		}
		if (D) Log.i(TAG, "Write parameter data success.");

		return FILE_SUCCESS;
	}

	private int mWriteSettingData(String filePath) {
		float[] fData = mGetStructureData(FILE_SET);
		try (FileWriter fWriter = new FileWriter(filePath);
				BufferedWriter bWriter = new BufferedWriter(fWriter)) {
			bWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + "\r\n");
			bWriter.write("<SETTINGS>" + "\r\n");
			for (int i = 0; i < Setting.NAME.Length.ordinal(); i++) {
				String sRegisterValue = "\t<VALUE Register=\"" + String.valueOf(i) + "\"";
				sRegisterValue += " Value=\"" + String.valueOf(fData[i]) + "\"/>" + "\r\n";
				bWriter.write(sRegisterValue);
			}
			bWriter.write("</SETTINGS>");
		} catch (Exception e) {
			Log.e(TAG, "Write setting data failed.\n" + e.toString());
			return FILE_ERR_WRITE;
		}
		if (D) Log.i(TAG, "Write setting data success.");
		return FILE_SUCCESS;
	}
	
	/**
	 * The target structure is cleared before the new array is set. Any type other than FILE_PARA
	 * goes to the settings.
	 */
	private void mSetStructureData(int fileType, float[] fData){
		GlobalVariable G = (GlobalVariable) mContext.getApplicationContext();
		if (fileType == FILE_PARA) {
			Parameter para = G.getParameter();
			para.clearData();
			para.setData(fData);
		}
		else
		{
	    	Setting set = G.getSetting();
	    	set.clearData();
	    	set.setData(fData);
		}
	}
	
	private float[] mGetStructureData(int fileType){
		float[] fData;
		GlobalVariable G = (GlobalVariable) mContext.getApplicationContext();
		if (fileType == FILE_PARA) {
			Parameter para = G.getParameter();
			fData = para.getData();
		}
		else
		{
	    	Setting set = G.getSetting();
	    	fData = set.getData();
		}
		return fData;
	}
}
