/*
 * Holds the app's shared state as static fields of an Application subclass, so every instance and
 * every caller sees one copy for the process. It defines the constants the rest of the app
 * compares against: device ID and version bytes, mode codes, connection-check page codes, data
 * types and broadcast action strings. The mutable state covers the current mode and check page,
 * the targets of single and multi-value writes, the shared Parameter, Setting and Radio objects,
 * two 8-slot channel arrays, reported version numbers and a temporary password. Only the mode and
 * check-page accessors are declared synchronized.
 */
package com.pelvotix.gpro.main;

import android.app.Application;

import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Radio;
import com.pelvotix.gpro.struct.Setting;

public class GlobalVariable extends Application {

	//debug
	public static final boolean debugEnable = true;
	
	//Device ID & Version
	public static final byte DEVICE_ID = 0x49;
	public static final byte MAIN_VERSION = 0x01;
	public static final byte SUB_VERSION = 0x00;
	
	//constant class
	public static final int MODE_CHECK_CONNECT = 1;
	/**
	 * Mode codes run from 1 to 16 without gaps or repeats. Mode starts at MODE_CHECK_CONNECT.
	 */
	public static final int MODE_WRITE_PARA_DATA = 2;
	public static final int MODE_WRITE_SET_DATA = 3;
	public static final int MODE_READ_PARA_DATA = 4;
	public static final int MODE_READ_SET_DATA = 5;
	public static final int MODE_WRITE_SINGLE_DATA = 6;
	public static final int MODE_WRITE_MULTI_DATA = 7;
	public static final int MODE_INIT_PARA_DATA = 8;
	public static final int MODE_INIT_SET_DATA = 9;
	public static final int MODE_SEND_PARA_DATA = 10;
	public static final int MODE_SEND_SET_DATA = 11;
	public static final int MODE_STOP = 12;
	public static final int MODE_ASK_DEVICE_ID = 13;
	public static final int MODE_ASK_VERSION = 14;
	public static final int MODE_CHECK_PASSWORD = 15;
	public static final int MODE_WAIT = 16;
	
	/**
	 * Page codes are not consecutive: 0x00, 0x01, 0x02, 0x04, 0x08, 0x09, 0x0B, 0x0C and 0x0D.
	 * CHECK_CONNECT_PAGE_ELSE has the same value as CHECK_CONNECT_PAGE_2, so a switch cannot list
	 * both as cases.
	 */
	public static final int CHECK_CONNECT_PAGE_0 = 0x00;
	public static final int CHECK_CONNECT_PAGE_1 = 0x01;
	public static final int CHECK_CONNECT_PAGE_2 = 0x02;
	public static final int CHECK_CONNECT_PAGE_3 = 0x04;
	public static final int CHECK_CONNECT_PAGE_4 = 0x08;
	public static final int CHECK_CONNECT_PAGE_5 = 0x09;
	public static final int CHECK_CONNECT_PAGE_6 = 0x0B;
	public static final int CHECK_CONNECT_PAGE_7 = 0x0C;
	public static final int CHECK_CONNECT_PAGE_8 = 0x0D;
	public static final int CHECK_CONNECT_PAGE_ELSE = 0x02;
	
	/**
	 * DataType starts as DATATYPE_SET.
	 */
	public static final int DATATYPE_SET = 0;
	public static final int DATATYPE_PARA = 1;
	
	public static final int CH_NORMAL = 0;
	public static final int CH_USED_ERROR = 1;
	
	/**
	 * TempPassword starts at this -1 value and returns to it whenever -1 is passed to
	 * setTempPassword.
	 */
	public static final int NO_PASSWORD = -1;
	
	/**
	 * Receivers match these actions by exact string, so senders and receivers must both use these
	 * constants.
	 */
	public static final String BROADCAST_MESSAGE_RADIO = "com.innoflight.message.radio";
	public static final String BROADCAST_MESSAGE_UPDATE_UI = "com.innoflight.message.update_ui";
	public static final String BROADCAST_MESSAGE_CONNECT_LOST = "com.innoflight.message.connect_lost";
	
	public static final String BROADCAST_MESSAGE_RESET_SET = "com.innoflight.message.reset_setting";
	public static final String BROADCAST_MESSAGE_RESET_PARA = "com.innoflight.message.reset_parameter";
	
	public static final String BROADCAST_MESSAGE_MAX_THR = "com.innoflight.message.max_thr";
	public static final String BROADCAST_MESSAGE_MIN_THR = "com.innoflight.message.min_thr";
	
	//param
	private static int Mode = MODE_CHECK_CONNECT;
	/**
	 * These fields are static, so every GlobalVariable object reads and writes the same values.
	 */
	private static int CheckConnectPage = CHECK_CONNECT_PAGE_0;
	private static int SettingPage = 0;
	private static int DataIndex = 0;
	private static int DataType = DATATYPE_SET;
	private static float SingleData = 0.0f;
	private static int[] MultiSettingPage = null;
	private static int[] MultiDataIndex = null;
	private static int[] MultiDataType = null;
	private static float[] MultiData = null;
	/**
	 * Each object is created once when the class loads and never replaced here. Callers that
	 * change them through the getters change them for the whole app.
	 */
	private static Parameter parameter = new Parameter();
	private static Setting setting = new Setting();
	private static Radio radio = new Radio();
	/**
	 * Both arrays hold 8 slots. The constructor fills TempChannel in the order Pit, Ale, Ele, Rud,
	 * Thr, Ger, Aux1, Aux2.
	 */
	private static int[] TempChannel = new int[8];
	private static int[] ErrorChannel = new int[8];
	private static int RevVersion = 0;
	private static int SubVersion = 0;
	private static int MainVersion = 0;
	private static int TempPassword = NO_PASSWORD;
	
	/**
	 * Each time an instance is built, TempChannel is overwritten with the Setting defaults, each
	 * cast to int. Because the array is static, a second instance resets values an earlier caller
	 * stored.
	 */
	public GlobalVariable(){
		//default channel numbers
		Property pro = setting.getProperty(Setting.NAME.Ch_Number_Pit.ordinal());
		TempChannel[0] = (int) pro.defaultValue;
		pro = setting.getProperty(Setting.NAME.Ch_Number_Ale.ordinal());
		TempChannel[1] = (int) pro.defaultValue;
		pro = setting.getProperty(Setting.NAME.Ch_Number_Ele.ordinal());
		TempChannel[2] = (int) pro.defaultValue;
		pro = setting.getProperty(Setting.NAME.Ch_Number_Rud.ordinal());
		TempChannel[3] = (int) pro.defaultValue;
		pro = setting.getProperty(Setting.NAME.Ch_Number_Thr.ordinal());
		TempChannel[4] = (int) pro.defaultValue;
		pro = setting.getProperty(Setting.NAME.Ch_Number_Ger.ordinal());
		TempChannel[5] = (int) pro.defaultValue;
		pro = setting.getProperty(Setting.NAME.Ch_Number_Aux1.ordinal());
		TempChannel[6] = (int) pro.defaultValue;
		pro = setting.getProperty(Setting.NAME.Ch_Number_Aux2.ordinal());
		TempChannel[7] = (int) pro.defaultValue;
	}

	public Parameter getParameter(){
		return parameter;
	}
	
	public Setting getSetting(){
		return setting;
	}
	
	public Radio getRadio(){
		return radio;
	}

	/**
	 * The lock is this instance, so the synchronization covers only callers that share the same
	 * GlobalVariable object.
	 */
	public synchronized void setMode(int modeName){
		Mode = modeName;
	}
	
	public synchronized int getMode(){
		return Mode;
	}
	
	public synchronized void setCheckConnectPage(int page) {
		CheckConnectPage = page;
	}

	public synchronized int getCheckConnectPage() {
		return CheckConnectPage;
	}
	
	public void setSettingPage(int page){
		SettingPage = page;
	}
	
	public void setDataIndex(int index){
		DataIndex = index;
	}
	
	public void setDataType(int type){
		DataType = type;
	}
	
	public void setSingleData(float data){
		SingleData = data;
	}
	
	public int getSettingPage(){
		return SettingPage;
	}
	
	public int getDataIndex(){
		return DataIndex;
	}
	
	public int getDataType(){
		return DataType;
	}
	
	public float getSingleData(){
		return SingleData;
	}

	/**
	 * The multi-value setters keep the caller's array reference rather than a copy, so later
	 * changes to that array show up through the matching getter.
	 */
	public void setMultiSettingPage(int[] multiSettingPage) {
		MultiSettingPage = multiSettingPage;
	}

	public void setMultiDataIndex(int[] multiDataIndex) {
		MultiDataIndex = multiDataIndex;
	}

	public void setMultiDataType(int[] multiDataType) {
		MultiDataType = multiDataType;
	}

	public void setMultiData(float[] multiData) {
		MultiData = multiData;
	}
	
	public int[] getMultiSettingPage(){
		return MultiSettingPage;
	}
	
	public int[] getMultiDataIndex(){
		return MultiDataIndex;
	}
	
	public int[] getMultiDataType(){
		return MultiDataType;
	}
	
	public float[] getMultiData(){
		return MultiData;
	}
	
	/**
	 * This replaces the whole array, including the one the constructor filled with defaults. It is
	 * kept by reference, as given.
	 */
	public void setTempChannel(int[] tempChannel) {
		TempChannel = tempChannel;
	}

	public void setErrorChannel(int[] errorChannel) {
		ErrorChannel = errorChannel;
	}
	
	public int[] getTempChannel(){
		return TempChannel;
	}
	
	public int[] getErrorChannel(){
		return ErrorChannel;
	}

	/**
	 * The three version fields start at 0 until set. They are separate from the constant version
	 * bytes above.
	 */
	public void setRevVersion(int revVersion) {
		RevVersion = revVersion;
	}

	public void setSubVersion(int subVersion) {
		SubVersion = subVersion;
	}

	public void setMainVersion(int mainVersion) {
		MainVersion = mainVersion;
	}
	
	public int getRevVersion(){
		return RevVersion;
	}

	public int getSubVersion(){
		return SubVersion;
	}

	public int getMainVersion(){
		return MainVersion;
	}
	
	public void setTempPassword(int tempPassword) {
		TempPassword = tempPassword;
	}
	
	public int getTempPassword() {
		return TempPassword;
	}
}
