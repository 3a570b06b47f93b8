/*
 * Runs request/reply exchanges with a remote device over an already-open pair of byte streams,
 * using two frame formats. PTM frames carry an additive one-byte checksum and poll the connection
 * or read and write the parameter and setting blocks. Frames led by 0x3F carry an XOR check and
 * serve the ID, version and password queries. Each request goes through WriteData, which first
 * drains stale input, and its reply is parsed by ReadData or ReadAPSMData into a buffer sized by
 * the caller. Decoded payloads and version numbers go into the GlobalVariable application object,
 * and outgoing blocks are taken from it; I/O failures come back as the status codes below, so
 * requests sharing these streams must run one at a time.
 */
package com.pelvotix.gpro.bluetooth;

import android.content.Context;
import android.util.Log;

import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Parser;
import com.pelvotix.gpro.struct.Radio;
import com.pelvotix.gpro.struct.Setting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class Transmission {
	// Debugging
    private static final String TAG = "4GXBluetoothTransmission";
    /**
     * Gates logging of caught IOExceptions and of the timeout in ReadAPSMData; the timeout log in
     * ReadData is written regardless.
     */
    private static final boolean D = true;
    
    // Member fields
    private final Context mmContext;
    /**
     * Read one byte at a time by both receivers, and drained by WriteData before every request and
     * by each receiver after every frame.
     */
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    
    // Bluetooth TIMEOUT
    public static final long timeout = 1000;
    
    // Bluetooth DATALENGTH
    public static final int DATA_LEN_ZERO_BYTE = 0x00;
    /**
     * These are the DataLengthStatus states in ReadData, chosen from the reply's type byte: no
     * length byte, one length byte at index 4, or a two-byte length at indexes 4 and 5.
     */
    public static final int DATA_LEN_ONE_BYTE = 0x01;
    public static final int DATA_LEN_TWO_BYTE = 0x02;
    
    // Bluetooth ASK
    private final static byte[] askparameter = { 0x50, 0x54, 0x4D, 0x01, 0x15, 0x07 };
    /**
     * This and askparameter use the mCheckConnect layout with the checksum already filled in; for
     * askparameter, 0x50+0x54+0x4D+0x01+0x15 = 0x107, which truncates to the stored 0x07.
     */
    private final static byte[] asksetting = { 0x50, 0x54, 0x4D, 0x01, 0x14, 0x06 };
   
    // Bluetooth DEVICE ID
    private final static byte DEVICE_ID = 0x49;
    
    // Bluetooth TRANSMISSION RETURN
    public static final int DATA_ERR_TIMEOUT = -1;
    /**
     * Failure codes are negative and success codes positive, so the two can be told apart by sign;
     * every request method returns one of these values.
     */
    public static final int DATA_ERR_CHKSUM = -2;
    public static final int DATA_ERR_DATA = -3;
    public static final int DATA_ERR_READ = -4;
    public static final int DATA_ERR_WRITE = -5;
    public static final int DATA_ERR_RETURN = -6;
    public static final int DATA_ERR_CLEAR = -7;
    public static final int DATA_ERR_DEVICE_ID = -8;
    public static final int DATA_ERR_DEVICE_VERSION = -9;
    public static final int DATA_ERR_DEVICE_PASSWORD = -10;
    
    /**
     * DATA_SUCCESS_RADIO is returned only by mCheckConnect, when the reply carried radio data.
     */
    public static final int DATA_SUCCESS = 1;
    public static final int DATA_SUCCESS_RADIO = 2;
    public static final int DATA_SUCCESS_CLEAR = 3;
    
    /**
     * The streams are stored as given and used for every exchange; the context's application
     * object is later cast to GlobalVariable, so it must be of that type.
     */
    public Transmission(InputStream tmpIn, OutputStream tmpOut, Context tmpCon) {
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
        mmContext = tmpCon;
    }
    
	//////////////////////////////////////////////////////////////////////////////////////
	//external call section
	//////////////////////////////////////////////////////////////////////////////////////
    
    public int CheckConnect(int page) {
        // Public entry points only delegate to the private m-prefixed methods, which hold the
        // frame logic.
        return mCheckConnect(page);
    }
    
    public int ReadParameterData() {
        return mReadParameterData();
    }
    
    public int ReadSettingData() {
        return mReadSettingData();
    }
    
    public int WriteParameterData() {
        return mWriteParameterData();
    }
    
    public int WriteSettingData() {
        return mWriteSettingData();
    }
    
    public int WriteSingleData(int SettingPage, int DataIndex, int DataType, float SingleData) { 
        return mWriteSingleData(SettingPage, DataIndex, DataType, SingleData);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
  	//internal call section
  	//////////////////////////////////////////////////////////////////////////////////////
    
    private int mCheckConnect(int SettingPage) {
        int Err = DATA_SUCCESS;
        byte chksum = 0x00;
        
        // The request is P, T, M, 0x01, the page byte and a checksum; 30 bytes fit an R reply,
        // whose 24 radio bytes at 5..28 are followed by the checksum at 29.
        byte[] checkconnect = new byte[6];
        byte[] confirmconnect = new byte[30];
        
        checkconnect[0] = 0x50;
        checkconnect[1] = 0x54;
        checkconnect[2] = 0x4D;
        checkconnect[3] = 0x01;
        checkconnect[4] = (byte) SettingPage;
        
        // The checksum is the sum of every earlier byte, header included, cut to one byte by the
        // byte accumulator; page 0x15 gives 0xF2+0x15 = 0x107, stored as 0x07.
        for (int j = 0; j < (checkconnect.length - 1); j++){
            chksum += checkconnect[j];
        }
        checkconnect[(checkconnect.length - 1)] = chksum;
       
        Err = WriteData(checkconnect);
        if (Err == DATA_SUCCESS) {
            Err = ReadData(confirmconnect);
            if (Err == DATA_SUCCESS) {
                // A C reply is a zero-length frame with nothing to store, so Err stays
                // DATA_SUCCESS.
                if (confirmconnect[3] == 0x43) { // okay "C"
                    
                } else if (confirmconnect[3] == 0x52) { // okay "R"
                    // The radio payload starts at 5, after the type byte at 3 and the length byte
                    // at 4.
                    mPutRadioData(confirmconnect, 5);
                    Err = DATA_SUCCESS_RADIO;
                } else {
                    Err = DATA_ERR_RETURN;
                }
            }
        }
        return Err;
    }
    
    private int mReadParameterData() {
        int Err = DATA_SUCCESS;
        // ReadData returns DATA_ERR_DATA for any reply that would not fit these 1024 bytes.
        byte[] askparameterforack = new byte[1024];
        
        Err = WriteData(askparameter);
        if (Err == DATA_SUCCESS) {
            Err = ReadData(askparameterforack);
            if (Err == DATA_SUCCESS) {
                // 0x50 is a one-length-byte type in ReadData, so the payload starts at index 5,
                // where mPutParameterData takes 248 bytes.
                if (askparameterforack[3] == 0x50) { // okay
                    mPutParameterData(askparameterforack, 5);
                } else {
                    Err = DATA_ERR_RETURN;
                }
            }
        }
        return Err;
    }
    
    private int mReadSettingData() {
        int Err = DATA_SUCCESS;
        byte[] asksettingforack = new byte[1024];
        
        Err = WriteData(asksetting);
        if (Err == DATA_SUCCESS) {
            Err = ReadData(asksettingforack);
            if (Err == DATA_SUCCESS) {
                if (asksettingforack[3] == 0x53) { // okay
                	mPutSettingData(asksettingforack, 5);
                } else {
                    Err = DATA_ERR_RETURN;
                }
            }
        }
        return Err;
    }
    
    private int mWriteParameterData() {
        int Err = DATA_SUCCESS;
        byte chksum = 0x00;
        // Frame layout: three header bytes, a length byte, the 0x1F control byte, 248 data bytes
        // at 5..252 and the checksum at 253.
        byte[] parameterdata = new byte[254];
        byte[] parameterforack = new byte[6];
        
        GlobalVariable app = ((GlobalVariable) mmContext.getApplicationContext());
        Parameter parameter = app.getParameter();
        // The same Parser.SwapByteArrayOrderType step with 4 is applied on the read side in
        // mPutParameterData.
        byte[] data = Parser.FloatArrayToByteArray(parameter.getData());
        data = Parser.SwapByteArrayOrderType(data, 4);
        
        parameterdata[0] = 0x50;
        parameterdata[1] = 0x54;
        parameterdata[2] = 0x4D;
        // For a 248-byte data array this is 249, the payload plus the control byte.
        parameterdata[3] = (byte) (data.length + 1); // data length 248 + control byte 1
        
        parameterdata[4] = 0x1F;
        // Exactly 248 bytes are copied, so a shorter data array throws
        // ArrayIndexOutOfBoundsException and anything past byte 248 is not sent.
        for (int j = 0; j < 248; j++) {
            parameterdata[(j + 5)] = data[j];
        }
        
        for (int j = 0; j < parameterdata.length - 1; j++) {
            chksum += parameterdata[j];
        }
        parameterdata[(parameterdata.length - 1)] = chksum;
        Err = WriteData(parameterdata);
        if (Err == DATA_SUCCESS) {
            // The acknowledgement is a zero-length frame of six bytes; only type 0x42 counts as
            // accepted.
            Err = ReadData(parameterforack);
            if (Err == DATA_SUCCESS) {
                if (parameterforack[3] == 0x42) { // okay
                } else {
                    Err = DATA_ERR_RETURN;
                }
            }
        }
        return Err;
    }
    
    private int mWriteSettingData() {
        int Err = DATA_SUCCESS;
        byte chksum = 0x00;
        // Same layout as mWriteParameterData, with control byte 0x1E and acknowledgement type
        // 0x41.
        byte[] settingdata = new byte[254];
        byte[] settingforack = new byte[6];
        
        GlobalVariable app = ((GlobalVariable) mmContext.getApplicationContext());
        Setting setting = app.getSetting();
        byte[] data = Parser.FloatArrayToByteArray(setting.getData());
        data = Parser.SwapByteArrayOrderType(data, 4);
        
        settingdata[0] = 0x50;
        settingdata[1] = 0x54;
        settingdata[2] = 0x4D;
        settingdata[3] = (byte) (data.length + 1); // data length 248 + control byte 1
        
        settingdata[4] = 0x1E;
        for (int j = 0; j < 248; j++) {
            settingdata[(j + 5)] = data[j];
        }
        
        for (int j = 0; j < settingdata.length - 1; j++) {
            chksum += settingdata[j];
        }
        settingdata[(settingdata.length - 1)] = chksum;
        Err = WriteData(settingdata);
        if (Err == DATA_SUCCESS) {
            Err = ReadData(settingforack);
            if (Err == DATA_SUCCESS) {
                if (settingforack[3] == 0x41) { // okay
                } else {
                    Err = DATA_ERR_RETURN;
                }
            }
        }        
        return Err;
    }
    
    private int mWriteSingleData(int SettingPage, int DataIndex, int DataType, float SingleData) { 
        // DataType selects the expected acknowledge byte
    
        int Err = DATA_SUCCESS;
        byte chksum = 0x00;
        // Layout: header, 0x06, page, data index, four value bytes at 6..9 and the checksum at 10.
        byte[] singledata = new byte[11];
        byte[] singledataforack = new byte[6];
        
        byte[] ack = { 0x41, 0x42 };
        // The copy loop places data from index 6, so data longer than 4 bytes would run past the
        // checksum slot.
        byte[] data = Parser.FloatToByteArray(SingleData);
        data = Parser.SwapByteArrayOrderType(data, 4);
        
        singledata[0] = 0x50; // P
        singledata[1] = 0x54; // T
        singledata[2] = 0x4D; // M
        singledata[3] = 0x06; // 6
        singledata[4] = (byte) SettingPage;
        singledata[5] = (byte) DataIndex;
        for (int j = 0; j < data.length; j++) {
            singledata[(j + 6)] = data[j];
        }
        
        for (int j = 0; j < (singledata.length - 1); j++) {
            chksum += singledata[j];
        }
        singledata[(singledata.length - 1)] = chksum;
        Err = WriteData(singledata);
        
        if (Err == DATA_SUCCESS) {
            Err = ReadData(singledataforack);
            if (Err == DATA_SUCCESS) {
                // DataType 0 expects 0x41 and 1 expects 0x42, the same acknowledgements as the
                // full setting and parameter writes; any other value throws
                // ArrayIndexOutOfBoundsException.
                if (singledataforack[3] == ack[DataType]) {
                    // okay
                } else {
                    Err = DATA_ERR_RETURN;
                }
            }
        }
    
        return Err;
    }
    
    private void mPutParameterData(byte[] Data, int startIndex) {
        GlobalVariable app = ((GlobalVariable) mmContext.getApplicationContext());
        Parameter parameter = app.getParameter();
        
        // Data must hold at least startIndex+248 bytes; the 1024-byte reply buffer does.
        byte[] data = new byte[248];
        for (int index = 0; index < data.length; index++) {
            data[index] = Data[(index + startIndex)];
        }
        data = Parser.SwapByteArrayOrderType(data, 4);
        parameter.clearData();
        parameter.setData(Parser.ByteArrayToFloatArray(data));
    }
    
    private void mPutSettingData(byte[] Data, int startIndex) {
        GlobalVariable app = ((GlobalVariable) mmContext.getApplicationContext());
        Setting setting = app.getSetting();
        
        byte[] data = new byte[248];
        for (int index = 0; index < data.length; index++) {
            data[index] = Data[(index + startIndex)];
        }
        data = Parser.SwapByteArrayOrderType(data, 4);
        setting.clearData();
        setting.setData(Parser.ByteArrayToFloatArray(data));
    }
    
    private void mPutRadioData(byte[] Data, int startIndex) {
        GlobalVariable app = ((GlobalVariable) mmContext.getApplicationContext());
        Radio radio = app.getRadio();
        
        // The radio block is 24 bytes, passed to the swap with 2 rather than 4 and converted
        // through chars to ints instead of floats.
        byte[] data = new byte[24];
        for (int index = 0; index < data.length; index++) {
            data[index] = Data[(index + startIndex)];
        }
        data = Parser.SwapByteArrayOrderType(data, 2);
        radio.clearData();
        radio.setData(Parser.CharArrayToIntArray(Parser.ByteArrayToCharArray(data)));
    }
    
    /* Sends data to the remote device */
    private int WriteData(byte[] buffer) {
        boolean LoopFlag = true;
        byte[] dummy = new byte[2048];
        int Err = DATA_SUCCESS;
        
        try {
            // read buffer clear
            while (LoopFlag) {
                // Discards bytes already waiting, so a late reply from an earlier exchange is not
                // parsed as the answer to this request.
                if (mmInStream.available() != 0) {
                    mmInStream.read(dummy);
                } else {
                    LoopFlag = false;
                }
            }
            mmOutStream.write(buffer);
        } catch (IOException e) {
            if (D) {
                Log.e(TAG, "Exception during write", e);
            }
            // An IOException from either the drain or the write maps to DATA_ERR_WRITE.
            Err = DATA_ERR_WRITE;
        }
        return Err;
    } 
     
    /* Receives a PTM frame from the remote device */
    private int ReadData(byte[] buffer) {
        boolean LoopFlag = true;
        int index = 0;
        int final_index = 0;
        byte[] dummy = new byte[2048];
        // The seed equals the sum of the three header bytes, 0x4D+0x54+0x50 = 0xF1, which the loop
        // never adds, so the result is the byte sum of everything before the checksum.
        byte chksum = (byte) 0xF1;
        int DataLengthStatus = 0;
        // The deadline runs from entry, not from the last byte: the whole frame must arrive within
        // timeout, 1000 ms against getTime differences, and the loop spins without sleeping while
        // no byte is available.
        Date srtime = new Date();
        long srtimeInMillis = srtime.getTime();
        
        while (LoopFlag) {
            try {
                Date curtime = new Date();
                long curtimeInMillis = curtime.getTime();
                if (mmInStream.available() != 0) {
                    // Checked before every read, so a frame longer than buffer ends in
                    // DATA_ERR_DATA rather than an out-of-bounds write.
                    if (index >= buffer.length) {
                        return DATA_ERR_DATA;
                    }
                    // index advances only when a byte is accepted, so a rejected byte is
                    // overwritten by the next one.
                    mmInStream.read(buffer, index, 1);
                } else {
                    if ((curtimeInMillis - srtimeInMillis) > timeout) {
                        Log.e(TAG, "Timeout index:" + index);
                        return DATA_ERR_TIMEOUT;
                    } else {
                        continue;
                    }
                }             
                // The header is expected as M, T, P. A wrong byte at index 0 falls through to the
                // final continue, so leading noise is skipped. A wrong byte at index 1 to 3 meets
                // index > final_index, still 0, and returns DATA_ERR_DATA.
                if (index == 0 && buffer[index] == 0x4D) { // M - Header
                    index++;
                    continue;
                }
                if (index == 1 && buffer[index] == 0x54) { // T - Header
                    index++;
                    continue;
                }
                if (index == 2 && buffer[index] == 0x50) { // P - Header
                    index++;
                    continue;
                }
                if (index == 3 && ((buffer[index] == 0x41) || // A - 0 Byte
                        (buffer[index] == 0x42) || (buffer[index] == 0x43) || (buffer[index] == 0x44))) { // B,C,D - 0 Byte
                    DataLengthStatus = DATA_LEN_ZERO_BYTE;
                    chksum += buffer[index];
                    index++;
                    continue;
                }
                if (index == 3
                        && ((buffer[index] == 0x52) || (buffer[index] == 0x53) || (buffer[index] == 0x50))) { // R,S,P - 1 Byte
                    DataLengthStatus = DATA_LEN_ONE_BYTE;
                    chksum += buffer[index];
                    index++;
                    continue;
                }
                if (index == 3 && (buffer[index] == 0x54)) { // TwoByte
                    DataLengthStatus = DATA_LEN_TWO_BYTE;
                    chksum += buffer[index];
                    index++;
                    continue;
                }
                // Zero-length types: the byte at 4 is summed and the checksum sits at 5, a
                // six-byte frame.
                if (index == 4 && (DataLengthStatus == DATA_LEN_ZERO_BYTE)) {
                    final_index = index + 1;
                    chksum += buffer[index];
                    index++;
                    continue;
                }
                // With length byte L the checksum sits at 5+L; L = 24 puts it at 29, the last slot
                // of mCheckConnect's 30-byte buffer.
                if (index == 4 && (DataLengthStatus == DATA_LEN_ONE_BYTE)) {
                    final_index = index + Parser.unsignedByteToInt(buffer[index]) + 1;
                    chksum += buffer[index];
                    index++;
                    continue;
                }
                // Two-byte length, high byte first: final_index is hi*256 here and becomes
                // hi*256+lo+6 at index 5; hi = 1 and lo = 4 put the checksum at 266.
                if (index == 4 && (DataLengthStatus == DATA_LEN_TWO_BYTE)) {
                    final_index = (Parser.unsignedByteToInt(buffer[index]) * 256) + final_index;
                    chksum += buffer[index];
                    index++;
                    continue;
                }
                if (index == 5 && (DataLengthStatus == DATA_LEN_TWO_BYTE)) {
                    final_index = final_index + index + Parser.unsignedByteToInt(buffer[index]) + 1;
                    chksum += buffer[index];
                    index++;
                    continue;
                }
                // Payload bytes are summed until index reaches final_index; the byte read there is
                // the checksum, left in buffer[index] for the comparison below.
                if ((index > 4) && (DataLengthStatus != DATA_LEN_TWO_BYTE)) {
                    if (index != final_index) {
                        chksum += buffer[index];
                        index++;
                    } else {
                        LoopFlag = false;
                    }
                } else if ((index > 5) && (DataLengthStatus == DATA_LEN_TWO_BYTE)) {
                    if (index != final_index) {
                        chksum += buffer[index];
                        index++;
                    } else {
                        LoopFlag = false;
                    }
                } else if (index > final_index){
                    return DATA_ERR_DATA;
                } else {
                    continue;
                }
            } catch (IOException e) {
                if (D){ Log.e(TAG, "Exception during read", e); }
                return DATA_ERR_READ;
            }
        }
        // Trailing bytes are discarded before the check, so a checksum failure still leaves the
        // input empty for the next exchange.
        try {
            LoopFlag = true;
            // read buffer clear
            while (LoopFlag) {
                if (mmInStream.available() != 0) {
                    mmInStream.read(dummy);
                } else {
                    LoopFlag = false;
                }
            }
            if (chksum != buffer[index]) {
                return DATA_ERR_CHKSUM;
            } else {
                return DATA_SUCCESS;
            }
        } catch (IOException e) {
            if (D){ Log.e(TAG, "Exception during read", e); }
            return DATA_ERR_READ;
        }
        
    }
    
    
    public int AskDeviceID() {
        return mAskDeviceID();
    }
    
    private int mAskDeviceID() {
        int Err = DATA_SUCCESS;
        
        // Sent without the XOR step the other 0x3F requests use; with bytes 2..5 all zero, that
        // step would leave byte 1 at 0x21 anyway.
        byte[] askdeviceid = { 0x3F, 0x21, 0x00, 0x00, 0x00, 0x00 };
        // ReadAPSMData ends a frame at index 5 plus its length, so seven bytes fit a length of 1,
        // with the answer at 6.
        byte[] askdeviceidack = new byte[7];
        
        Err = WriteData(askdeviceid);
        if (Err == DATA_SUCCESS) {
            Err = ReadAPSMData(askdeviceidack);
            if (Err == DATA_SUCCESS) {
            	if(askdeviceidack[6] == DEVICE_ID){
            		
            	}else{
            		Err = DATA_ERR_DEVICE_ID;
            	}
            }
        }
        return Err;
    }
    
    public int AskVersion() {
        return mAskVersion();
    }
    
    private int mAskVersion() {
        int Err = DATA_SUCCESS;
        
        byte[] askversion = { 0x3F, 0x21, 0x49, 0x08, 0x00, 0x00 };
        // Ten bytes fit a reply whose length ends the frame at index 9, with the version bytes at
        // 6..9.
        byte[] askversionack = new byte[10];
        
        // Byte 1 starts at 0x21 and absorbs the XOR of bytes 2..5, so the XOR of bytes 1..5 is
        // 0x21, the value ReadAPSMData accepts; here 0x21^0x49^0x08 = 0x60.
        for(int j = 2 ; j < askversion.length ; j++){
        	askversion[1] ^= askversion[j];
        }
        
        Err = WriteData(askversion);
        if (Err == DATA_SUCCESS) {
            Err = ReadAPSMData(askversionack);
            if (Err == DATA_SUCCESS) {
                GlobalVariable app = (GlobalVariable) mmContext.getApplicationContext();
                // The two revision bytes are passed in reverse order, as ReadAPSMData does with
                // its length pair.
                byte[] rev = {askversionack[7], askversionack[6]};
                
            	int revVersion = Parser.ByteArrayToChar(rev);
                
                // All three values are stored before the check, so the app holds the device's
                // numbers even when DATA_ERR_DEVICE_VERSION is returned; only the byte at 9 is
                // compared.
                app.setRevVersion(revVersion);
                app.setSubVersion(askversionack[8]);
                app.setMainVersion(askversionack[9]);
                if (askversionack[9] != GlobalVariable.MAIN_VERSION) {
                    Err = DATA_ERR_DEVICE_VERSION;
                }
            }
        }
        return Err;
    }
    
    public int CheckPassword(int password) {
        return mCheckPassword(password);
    }
    
    private int mCheckPassword(int password) {
        int Err = DATA_SUCCESS;
        
        byte[] checkpassword = new byte[10];
        byte[] checkpasswordack = new byte[7];
        byte[] pass = Parser.SwapByteArrayOrderType(Parser.IntToByteArray(password), 4);
        
        checkpassword[0] = 0x3F;
        checkpassword[1] = 0x21;
        checkpassword[2] = 0x49;
        // Bytes 4 and 5 hold the length pair (0x04, 0x00) for the four password bytes at 6..9;
        // byte 1 then gets the same XOR step as in mAskVersion.
        checkpassword[3] = 0x0A;
        checkpassword[4] = 0x04;
        checkpassword[5] = 0x00;
        checkpassword[6] = pass[0];
        checkpassword[7] = pass[1];
        checkpassword[8] = pass[2];
        checkpassword[9] = pass[3];
        
        for(int j = 2 ; j < checkpassword.length ; j++){
        	checkpassword[1] ^= checkpassword[j];
        }
        
        Err = WriteData(checkpassword);
        if (Err == DATA_SUCCESS) {
            Err = ReadAPSMData(checkpasswordack);
            if (Err == DATA_SUCCESS) {
            	// A value of 1 at index 6 means accepted; any other value gives
            	// DATA_ERR_DEVICE_PASSWORD.
            	if(checkpasswordack[6] == 1){
            		
            	}else{
            		Err = DATA_ERR_DEVICE_PASSWORD;
            	}
            }
        }
        return Err;
    }
    
    /* Receives an XOR-checked frame from the remote device */
    private int ReadAPSMData(byte[] buffer) {
        boolean LoopFlag = true;
        int index = 0;
        int final_index = 0;
        byte[] dummy = new byte[2048];
        // The seed is replaced at index 1; 0x21 is the value that the XOR of bytes 1 through the
        // last byte must reach.
        byte chksum = 0x21;
        Date srtime = new Date();
        long srtimeInMillis = srtime.getTime();
        
        while (LoopFlag) {
            try {
                Date curtime = new Date();
                long curtimeInMillis = curtime.getTime();
                if (mmInStream.available() != 0) {
                    if (index >= buffer.length) {
                        return DATA_ERR_DATA;
                    }
                    mmInStream.read(buffer, index, 1);
                } else {
                    if ((curtimeInMillis - srtimeInMillis) > timeout) {
                        if (D) Log.e(TAG, "Timeout index:" + index);
                        return DATA_ERR_TIMEOUT;
                    } else {
                        continue;
                    }
                }             
                // Only 0x3F starts a frame; any other byte at index 0 matches no branch, so index
                // stays 0 and leading noise is skipped. Later indexes have no header check.
                if (index == 0 && buffer[index] == 0x3F) {
                    index++;
                    continue;
                }
                if (index == 1){
                	chksum = buffer[index];
                	index++;
                    continue;
                }
                if (index == 2) {
                    chksum ^= buffer[index];
                    index++;
                    continue;
                }
                if (index == 3) { 
                    chksum ^= buffer[index];
                    index++;
                    continue;
                }
                if (index == 4) { 
                    chksum ^= buffer[index];
                    index++;
                    continue;
                }
                if (index == 5) { 
                	// The length pair goes to Parser.ByteArrayToChar as {[5],[4]}, and the frame
                	// ends at 5 plus that value; a length of 1 ends at 6, filling a seven-byte
                	// buffer.
                	byte[] len = {buffer[index], buffer[index-1]};
                	final_index = index + Parser.ByteArrayToChar(len);
                    chksum ^= buffer[index];
                    index++;
                    continue;
                }
                // Bytes 6 through final_index, the last one included, are XORed in; the frame
                // passes when the total is 0x21, as it is when the sender set byte 1 the way
                // mAskVersion does.
                if (index > 5) {
                    if (index != final_index) {
                        chksum ^= buffer[index];
                        index++;
                    } else {
                        chksum ^= buffer[index];
                        LoopFlag = false;
                    }
                }
            } catch (IOException e) {
                if (D) Log.e(TAG, "Exception during read", e);
                return DATA_ERR_READ;
            }
        }
        try {
            LoopFlag = true;
            // read buffer clear
            while (LoopFlag) {
                if (mmInStream.available() != 0) {
                    mmInStream.read(dummy);
                } else {
                    LoopFlag = false;
                }
            }
            // Compared only after the drain, so a failed check still leaves no stale bytes behind.
            if (chksum != 0x21) {
                return DATA_ERR_CHKSUM;
            } else {
                return DATA_SUCCESS;
            }
        } catch (IOException e) {
            if (D) Log.e(TAG, "Exception during read", e);
            return DATA_ERR_READ;
        }
        
    }
    
}
