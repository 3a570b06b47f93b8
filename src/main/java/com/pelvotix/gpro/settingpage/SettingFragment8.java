/*
 * Shows two throttle seekbars bound to the Max_Thr and Min_Thr settings. onCreate makes the
 * SeekbarManager, and onCreateView wires each bar to its slot, data type and texts. onStart loads
 * the stored values into the bars and listens for four broadcast actions, each of which reloads
 * both bars from the shared Setting. The receiver is registered in onStart and removed in onStop,
 * so updates only arrive while the page is started.
 */
package com.pelvotix.gpro.settingpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.SeekbarManager;

/**
 * Throttle range page (page byte 13): the maximum and minimum throttle.
 */
public class SettingFragment8 extends Fragment {
	private static final String TAG = "4GXSettingFragment8";
	private static final boolean D = true;

	private SeekbarManager sbs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreate ++");
		// The manager is made here because onCreateView, which runs later, needs it to wire the
		// bars.
		sbs = new SeekbarManager(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreateView ++");
		View v = inflater.inflate(R.layout.setting_fragment8, container, false);

		sbs.setSeekbarType1(v.findViewById(R.id.spf8_max_thr), Setting.NAME.Max_Thr.ordinal(), GlobalVariable.DATATYPE_SET,
				R.string.spf8_max_thr_title, R.string.spf8_max_thr_max_text, R.string.spf8_max_thr_min_text);
		sbs.setSeekbarType1(v.findViewById(R.id.spf8_min_thr), Setting.NAME.Min_Thr.ordinal(), GlobalVariable.DATATYPE_SET,
				R.string.spf8_min_thr_title, R.string.spf8_min_thr_max_text, R.string.spf8_min_thr_min_text);
		return v;
	}

	@Override
	public void onStart() {
		if (D) Log.d(TAG, "++ onStart ++");
		// This runs before the receiver is registered, so the bars show the stored values even
		// when no broadcast comes.
		updateUI();
		IntentFilter filter = new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_UPDATE_UI);
		filter.addAction(GlobalVariable.BROADCAST_MESSAGE_MAX_THR);
		filter.addAction(GlobalVariable.BROADCAST_MESSAGE_MIN_THR);
		filter.addAction(GlobalVariable.BROADCAST_MESSAGE_RESET_SET);
		getActivity().registerReceiver(mBroadcast, filter);
		super.onStart();
	}

	private void updateUI() {
		View v = getView();
		// With Property's scaling, Max_Thr's default 1724 maps to (1724 - 1024) / 7 = 100, and
		// Min_Thr's default 324 maps to -100.
		sbs.setSeekbarProgress(v.findViewById(R.id.spf8_max_thr), Setting.NAME.Max_Thr.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE1);
		sbs.setSeekbarProgress(v.findViewById(R.id.spf8_min_thr), Setting.NAME.Min_Thr.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE1);
	}

	@Override
	public void onStop() {
		if (D) Log.d(TAG, "++ onStop ++");
		getActivity().unregisterReceiver(mBroadcast);
		super.onStop();
	}

	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if (D) Log.d(TAG, "-- Update -- " + mIntent.getAction());
			// Each action causes the same full refresh of both bars, whatever it is.
			updateUI();
		}
	};
}
