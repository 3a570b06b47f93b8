package com.pelvotix.gpro.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.main.MainActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.UUID;

/*
 *  Opens the RFCOMM link to the device and runs MainTimerTask on it.
 *  Codes from the task are turned into MainActivity's messages.
 */
@SuppressWarnings("deprecation")
public class Service {
	// Debugging
	private static final String TAG = "4GXBluetoothService";
	private static final boolean D = true;

	// Serial port profile
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Tick period of the timer task in ms
	private static final long PERIOD = 100;

	// Connection states
	public static final int STATE_NONE = 0;
	private static final int STATE_WAITING = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private final Context mContext;
	// MainActivity's handler
	private final Handler mHandler;
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private BluetoothSocket mSocket;
	private MainTimerTask mTask;
	private Timer mTimer;

	/**
	 * Receives the codes of MainTimerTask on the main thread
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mServiceHandler;

	/**
	 * The handler is built with no Looper, so it runs on the thread that constructs this Service;
	 * that thread must have a Looper, such as the main thread.
	 */
	public Service(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mServiceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Positive codes report progress and negative ones report errors; any code not
				// listed here is dropped.
				switch (msg.what) {
				case 2: // radio data
					mHandler.obtainMessage(MainActivity.MESSAGE_UPDATE_LIVE_DISPLAY).sendToTarget();
					break;
				case 1: // data written
					sendText(MainActivity.MESSAGE_TOAST, MainActivity.TOAST, R.string.toast_data_sent);
					break;
				case 3: // parameters read
					mHandler.obtainMessage(MainActivity.MESSAGE_CREATE_FILE_PARA).sendToTarget();
					break;
				case 4: // settings read
					mHandler.obtainMessage(MainActivity.MESSAGE_CREATE_FILE_SET).sendToTarget();
					break;
				case 5: // version read
					mHandler.obtainMessage(MainActivity.MESSAGE_INPUT_PASSWORD).sendToTarget();
					break;
				case 6: // socket closed
					linkEnded();
					break;
				case -1: // connection lost
					linkLost();
					break;
				case -8: // wrong version
					sendText(MainActivity.MESSAGE_WARNING, MainActivity.WARNING, R.string.version_error_device_version);
					break;
				case -9: // wrong password
					sendText(MainActivity.MESSAGE_WARNING, MainActivity.WARNING, R.string.version_error_device_password);
					break;
				default:
					break;
				}
			}
		};
	}

	private synchronized void setState(int state) {
		if (D) Log.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
	}

	public synchronized int getState() {
		return mState;
	}

	public synchronized void start() {
		if (D) Log.d(TAG, "start");
		setState(STATE_WAITING);
	}

	public synchronized void stop() {
		if (D) Log.d(TAG, "stop");
		endLink();
		setState(STATE_NONE);
	}

	/**
	 * Ending the old connect or link first keeps at most one ConnectThread and one task alive. The
	 * state is set after start(), but the thread's callbacks are synchronized too, so they cannot
	 * run before this method returns.
	 */
	public synchronized void connect(BluetoothDevice device) {
		if (D) Log.d(TAG, "connect to: " + device);
		endLink();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/* Ends a pending connect and a running link */
	private synchronized void endLink() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		// cancel closes the socket and posts code 6
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mSocket = null;
	}

	/**
	 * Runs on ConnectThread.
	 */
	private synchronized void connected(ConnectThread thread, BluetoothSocket socket, BluetoothDevice device) {
		// A connect ended by stop() or a newer connect is dropped
		if (thread != mConnectThread) {
			closeSocket(socket);
			return;
		}
		if (D) Log.d(TAG, "connected");
		mConnectThread = null;
		mSocket = socket;

		// Posted before the task is scheduled, so the name is queued ahead of anything the task's
		// codes lead to.
		sendName(device.getName());

		mTask = new MainTimerTask(mContext, mServiceHandler, socket);
		// A daemon timer thread does not keep the process alive. The first tick runs at once, then
		// one runs every PERIOD ms.
		mTimer = new Timer(true);
		mTimer.schedule(mTask, 0, PERIOD);
		setState(STATE_CONNECTED);
	}

	/**
	 * A failure from a thread that stop() or a newer connect has replaced changes nothing.
	 */
	private synchronized void connectionFailed(ConnectThread thread) {
		if (thread != mConnectThread)
			return;
		mConnectThread = null;
		sendText(MainActivity.MESSAGE_TOAST, MainActivity.TOAST, R.string.text_connect_failed);
		setState(STATE_WAITING);
	}

	private synchronized void linkLost() {
		// Mode 12 makes the task end the link; a tick already running would set its own mode
		// back afterwards, so the task is also cancelled here (this posts code 6)
		((GlobalVariable) mContext.getApplicationContext()).setMode(GlobalVariable.MODE_STOP);
		// mTask is not cleared here; linkEnded() clears it when code 6 arrives.
		if (mTask != null)
			mTask.cancel();
		mHandler.obtainMessage(MainActivity.MESSAGE_CONNECT_LOST).sendToTarget();
	}

	private synchronized void linkEnded() {
		// A code 6 left over from an earlier link is ignored
		if (mSocket != null && mSocket.isConnected())
			return;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTask = null;
		mSocket = null;
		// Only a connected link drops back to waiting; a newer connect that is still in CONNECTING
		// keeps its state.
		if (mState == STATE_CONNECTED)
			setState(STATE_WAITING);
		mHandler.obtainMessage(MainActivity.MESSAGE_CONNECT_STOP).sendToTarget();
	}

	/**
	 * The string resource is resolved here and sent as text under key.
	 */
	private void sendText(int what, String key, int resId) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, mContext.getString(resId));
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private void sendName(String name) {
		Message msg = mHandler.obtainMessage(MainActivity.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(MainActivity.DEVICE_NAME, name);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Accepts null. A failed close is only logged because the socket is being dropped either way.
	 */
	private static void closeSocket(BluetoothSocket socket) {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close() of socket failed", e);
		}
	}

	/* Opens the socket and connects on its own thread */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		/**
		 * Volatile because cancel() reads it from a thread other than the one that runs run().
		 */
		private volatile BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		@Override
		public void run() {
			if (D) Log.d(TAG, "BEGIN ConnectThread");
			setName("ConnectThread");
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
				// Discovery slows the connection down
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null)
					adapter.cancelDiscovery();
				mmSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				// The socket may be half open or null here; either way the link is over.
				closeSocket(mmSocket);
				connectionFailed(this);
				return;
			}
			// connected() checks the thread itself, so a connect cancelled meanwhile is closed
			// rather than used.
			connected(this, mmSocket, mmDevice);
		}

		void cancel() {
			closeSocket(mmSocket);
		}
	}
}
