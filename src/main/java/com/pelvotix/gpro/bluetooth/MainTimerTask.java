package com.pelvotix.gpro.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Setting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.TimerTask;

/*
 *  Runs one transaction per tick according to the global mode.
 *  A transaction returns 1 on success; a failing one is retried
 *  until ERROR_LIMIT is reached.
 */
public class MainTimerTask extends TimerTask{
	// Debugging
    private static final String TAG = "4GXMainTimerTask";
    private static final boolean D = true;
    
    // Retry limits
    public static final int ERROR_COUNT = 3;
    public static final int ERROR_LIMIT = 2;
    // Error code
    private static int[] ErrCode = new int[ERROR_COUNT];
    private static int ErrIndex = 0;
    
    // Handler
    private final Handler mmHandler;
    // Context
    private final Context mmContext;
    // Socket to transmit
    private final BluetoothSocket mmSocket;
    // Transmission
    private final Transmission mmTrans;
	
    public MainTimerTask(Context context, Handler handler, BluetoothSocket socket) {
        Log.d(TAG, "create MainTimerThread");
        mmSocket = socket;
        mmContext = context;
        mmHandler = handler;
         InputStream tmpIn = null;
        OutputStream tmpOut = null;
       // Get the BluetoothSocket input and output streams
         try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
        	 Log.e(TAG, "temp sockets not created", e);
        }
        // Streams are taken once here, so all ticks share the same pair for this socket.
        mmTrans = new Transmission(tmpIn,tmpOut, context);
        resetError();
    }
    
    @Override
    public void run() {
        // Get global variable
        final GlobalVariable G = (GlobalVariable) mmContext.getApplicationContext();
        // Get transmission
        final Transmission T = mmTrans;
        switch(G.getMode() ){
    	case GlobalVariable.MODE_CHECK_CONNECT: // check connection
    		// transaction of checking connection
    		ErrCode[ErrIndex] = T.CheckConnect(G.getCheckConnectPage());
    		// success
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS || ErrCode[ErrIndex] == Transmission.DATA_SUCCESS_RADIO){
    			// result 2 is reported to the UI
    			if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS_RADIO){
    				Message msg = mmHandler.obtainMessage(2);
			        mmHandler.sendMessage(msg);
    			}
    			resetError();
    		}
    		else{ // error
    			// ErrIndex runs 0, 1, 2 and ERROR_LIMIT is 2, so giving up happens on the third
    			// consecutive failure. The slot written is always ErrCode[ErrIndex], so
    			// ERROR_LIMIT must stay below ERROR_COUNT or the write overflows the array.
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				// The log prints all three slots, which holds only while ERROR_COUNT is 3.
    				if(D) Log.e(TAG, "Check Connect Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
    			
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				// Setting the mode to the current value keeps the same transaction for the
    				// next tick. This also overrides any mode the UI set during the call.
    				G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
    			}
    			
    		}
    		break;
   
		case GlobalVariable.MODE_WRITE_PARA_DATA: // write parameter data
			// transaction of writing parameter data
    		ErrCode[ErrIndex] = T.WriteParameterData();
    		// success
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Write Parameter Data Success");
    			// successfully send the parameter to device
    			Message msg = mmHandler.obtainMessage(1);
    			mmHandler.sendMessage(msg);
        		// clear error state
    			resetError();
    			
				G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Write Parameter Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
	        		
				
	        		G.setMode(GlobalVariable.MODE_WAIT);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_WRITE_PARA_DATA);
    			}
    			
    		}
    		
			break;
    	case GlobalVariable.MODE_WRITE_SET_DATA: // write setting data
    		// transaction of writing setting data
    		ErrCode[ErrIndex] = T.WriteSettingData();
    		// success
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Write Setting Data Success");
    			// successfully send the setting to device
    			Message msg = mmHandler.obtainMessage(1);
    			mmHandler.sendMessage(msg);
        		// clear error state
    			resetError();
    			
				G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Write Setting Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
	        		
				
	        		G.setMode(GlobalVariable.MODE_WAIT);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_WRITE_SET_DATA);
    			}
    			
    		}
    		
    		break;
    	case GlobalVariable.MODE_READ_PARA_DATA: // ask parameter data
    		// transaction of reading parameter data
    		ErrCode[ErrIndex] = T.ReadParameterData();
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Ask Parameter Data Success");
    			// successfully receive the parameter
    			Message msg = mmHandler.obtainMessage(3);
    			mmHandler.sendMessage(msg);
        		// clear error state
    			resetError();
    			
				G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Ask Parameter Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
	        		
				
	        		G.setMode(GlobalVariable.MODE_WAIT);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_READ_PARA_DATA);
    			}
    			
    		}
    		break;
    	case GlobalVariable.MODE_READ_SET_DATA: // ask setting data
    		// transaction of reading setting data
    		ErrCode[ErrIndex] = T.ReadSettingData();
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Ask Setting Data Success");
    			// successfully receive the setting
    			Message msg = mmHandler.obtainMessage(4);
    			mmHandler.sendMessage(msg);
        		// clear error state
    			resetError();
				
				G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Save Setting Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
	        	
				
	        		G.setMode(GlobalVariable.MODE_WAIT);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_READ_SET_DATA);
    			}
    			
    		}
    		break;
    	case GlobalVariable.MODE_WRITE_SINGLE_DATA: // write single data
    		ErrCode[ErrIndex] = T.WriteSingleData(G.getSettingPage(), G.getDataIndex(), G.getDataType(), G.getSingleData());
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Write Single Data Success");
    			// notify when the written item is the max or min throttle
    			Setting set = G.getSetting();
				Property pro1 = set.getProperty(Setting.NAME.Max_Thr.ordinal());
				Property pro2 = set.getProperty(Setting.NAME.Min_Thr.ordinal());
				// matrix[0] is compared with the setting page and matrix[1] with the data index.
				// Only the first match broadcasts, so an item matching both properties only sends
				// the max action.
				if(pro1.matrix[0]==G.getSettingPage() && pro1.matrix[1]==G.getDataIndex() ) {
					Intent intent = new Intent();
					intent.setAction(GlobalVariable.BROADCAST_MESSAGE_MAX_THR);
					mmContext.sendBroadcast(intent);
				}
				else if(pro2.matrix[0]==G.getSettingPage() && pro2.matrix[1]==G.getDataIndex() ) {
					Intent intent = new Intent();
					intent.setAction(GlobalVariable.BROADCAST_MESSAGE_MIN_THR);
					mmContext.sendBroadcast(intent);
				}

				// clear error state
				resetError();
				
				G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Write Single Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);	
					
	        		G.setMode(GlobalVariable.MODE_WAIT);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
    			}
    			
    		}
    		break;
    	case GlobalVariable.MODE_WRITE_MULTI_DATA: // write multiple data
    		int[] settingPage = G.getMultiSettingPage();
    		int[] dataIndex = G.getMultiDataIndex();
    		int[] dataType = G.getMultiDataType();
    		float[] multiData = G.getMultiData();
    		// The loop runs over the length of multiData only. The page, index and type arrays
    		// must be at least as long, or an ArrayIndexOutOfBoundsException is thrown on the
    		// timer thread.
    		int size = multiData.length;
    		for( int i=0;i< size;++i ){
    			ErrCode[ErrIndex] = T.WriteSingleData(settingPage[i], dataIndex[i], dataType[i], multiData[i]);
    			// A retry starts again at item 0, so the error state is cleared only once the last
    			// item succeeds; three failing ticks in a row give up, whatever items went through.
    			if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
        			if(D) Log.d(TAG, "Write Single Data Success");
        			// clear error state
    				if(i == size-1) resetError();
    				
    				G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
        		}
        		else{ // error
        			if(ErrIndex == ERROR_LIMIT) { // error counter
        			
        				if(D) Log.e(TAG, "Write Single Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
        				// clear error state
        				resetError();    				
        				Message msg = mmHandler.obtainMessage(-1);
	        			mmHandler.sendMessage(msg);
        				G.setMode(GlobalVariable.MODE_WAIT);
        				break;
        			}
        			else{
        				// try again
        				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
        				ErrIndex++;
        				G.setMode(GlobalVariable.MODE_WRITE_MULTI_DATA);
        				break;
        			}
        			
        		}
    		}
    		
    		break;
    	case GlobalVariable.MODE_INIT_PARA_DATA: // initial parameter data
    		// transaction of reading parameter data
    		ErrCode[ErrIndex] = T.ReadParameterData();
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Initial Parameter Data Success");
    			// successfully receive the parameter, go on with the setting
    			resetError();
				G.setMode(GlobalVariable.MODE_INIT_SET_DATA);
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Initial Parameter Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
			
	        		G.setMode(GlobalVariable.MODE_WAIT);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_INIT_PARA_DATA);
    			}
    			
    		}
    		break;
    	case GlobalVariable.MODE_INIT_SET_DATA: // initial setting data
    		// transaction of reading setting data
    		ErrCode[ErrIndex] = T.ReadSettingData();
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Initial Setting Data Success");
    			// successfully receive the setting
    			resetError();
    			G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Initial Setting Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
			
	        		G.setMode(GlobalVariable.MODE_WAIT);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_INIT_SET_DATA);
    			}
    			
    		}
    		break;
    	case GlobalVariable.MODE_SEND_PARA_DATA: // send parameter data
    		// transaction of writing parameter data
    		ErrCode[ErrIndex] = T.WriteParameterData();
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Send Parameter Data Success");
    			// successfully sent the parameter
    			resetError();
    			G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Send Parameter Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
			
	        		G.setMode(GlobalVariable.MODE_WAIT);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_SEND_PARA_DATA);
    			}
    			
    		}
    		
    		break;
    	case GlobalVariable.MODE_SEND_SET_DATA: // send setting data
    		// transaction of writing setting data
    		ErrCode[ErrIndex] = T.WriteSettingData();
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Send Setting Data Success");
    			// successfully sent the setting
    			resetError();
    			G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Send Setting Data Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
			
	        		G.setMode(GlobalVariable.MODE_WAIT);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_SEND_SET_DATA);
    			}
    			
    		}
    		
    		break;
    	case GlobalVariable.MODE_STOP: // close socket
    		// The timer keeps running until cancel returns. Because the mode stays 12, a tick
    		// already queued could run cancel a second time and post what=6 again.
    		this.cancel();
    		break;
    		
    	case GlobalVariable.MODE_ASK_DEVICE_ID: // check device id
    		// transaction of verifying the device id
    		ErrCode[ErrIndex] = T.AskDeviceID();          
    		// success
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Ask Device ID Success");
    			// clear error state, so the version check gets all its retries
    			resetError();
    			G.setMode(GlobalVariable.MODE_ASK_VERSION);	
    		}
    		else if(ErrCode[ErrIndex] == Transmission.DATA_ERR_DEVICE_ID){
    			
    			if(D) Log.d(TAG, "Wrong Device ID");
    			// clear error state
    			resetError();
    					
				// A wrong ID closes the socket through mode 12 and sends no UI message of its own;
				// cancel then sends what=6.
				G.setMode(GlobalVariable.MODE_STOP);
    			
    		}
    		else{ // error
    			// After the last failure the mode is not changed, so the next tick starts mode 13
    			// again with a fresh count. This loops until something else changes the mode.
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Ask Device ID Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_ASK_DEVICE_ID);
    			}
    			
    		}
    		break;
    	case GlobalVariable.MODE_ASK_VERSION: // check version
    		// transaction of asking the device version
    		ErrCode[ErrIndex] = T.AskVersion();
    		// success
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Ask Version Success");
    			// Get Version
    			Message msg = mmHandler.obtainMessage(5);
        		mmHandler.sendMessage(msg);	
        		// clear error state
        		resetError();
        		// Mode 16 has no case here, so the default branch does nothing and the task idles
        		// until the mode changes.
        		G.setMode(GlobalVariable.MODE_WAIT);
        		
    		}
    		else if(ErrCode[ErrIndex] == Transmission.DATA_ERR_DEVICE_VERSION){   			
    			if(D) Log.d(TAG, "Wrong Device Version");
    			// clear error state
    			resetError();
    					
    			// The UI receives -8 for a wrong version, then 6 when the socket is closed.
    			Message msg = mmHandler.obtainMessage(-8);
    			mmHandler.sendMessage(msg);
				G.setMode(GlobalVariable.MODE_STOP);
    			
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Ask Version Failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_ASK_VERSION);
    			}
    			
    		}
    		break;
    	case GlobalVariable.MODE_CHECK_PASSWORD: // check password
    		// transaction of verifying the device password
    		ErrCode[ErrIndex] = T.CheckPassword(G.getTempPassword());
    		// success go to initial parameter state
    		if(ErrCode[ErrIndex] == Transmission.DATA_SUCCESS) {
    			if(D) Log.d(TAG, "Check Password Success");
    			// Success starts the initial read chain: mode 8, then 9, then mode 1 polling.
    			resetError();
    			G.setMode(GlobalVariable.MODE_INIT_PARA_DATA);		
    		}
    		else if(ErrCode[ErrIndex] == Transmission.DATA_ERR_DEVICE_PASSWORD){
    			
    			if(D) Log.d(TAG, "Wrong Device Password");
    			// clear error state
    			resetError();
    			
    			// A wrong password reports -9, then the socket is closed.
    			Message msg = mmHandler.obtainMessage(-9);
    			mmHandler.sendMessage(msg);
    			
				G.setMode(GlobalVariable.MODE_STOP);
    			
    		}
    		else{ // error
    			if(ErrIndex == ERROR_LIMIT) { // error counter
    			
    				if(D) Log.e(TAG, "Check Device Password failed. Error Code: " + ErrCode[0] +" "+ErrCode[1]+" "+ErrCode[2]+" ");
    				// clear error state
    				resetError();    				
    				Message msg = mmHandler.obtainMessage(-1);
	        		mmHandler.sendMessage(msg);
    			}
    			else{
    				// try again
    				if(D) Log.e(TAG, "Try Again. Error:" + ErrCode[ErrIndex] );
    				ErrIndex++;
    				G.setMode(GlobalVariable.MODE_CHECK_PASSWORD);
    			}
    			
    		}
    		break;
		default:
			break;
    	}
    }
    
    @Override
    public boolean cancel(){
    	// The socket is closed before super.cancel, so a transaction running at the same moment
    	// may fail with an I/O error.
    	try {
            mmSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "close() of connect socket failed", e);
        }
    	// notify the UI that the socket is closed
    	 Message msg = mmHandler.obtainMessage(6);
		 mmHandler.sendMessage(msg);	
		return super.cancel();
    }
    
    private void resetError(){
    	// Clearing ErrCode together with ErrIndex keeps the failure log showing only the current
    	// run.
    	ErrIndex = 0;
    	Arrays.fill(ErrCode, 0);
    }
}
