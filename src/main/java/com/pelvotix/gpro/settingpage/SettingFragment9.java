/*
 * Edits the governor mode through a three-entry spinner and the gear ratio through a type-2
 * seekbar, both held in the shared Setting. A spinner pick turns the position into a stored value.
 * If that value differs, it is saved and GlobalVariable's page, index, type and value fields are
 * filled before the mode is set to a single write. onStart loads both controls from the Setting
 * and listens only for the reset broadcast, which reloads them. onStop removes the receiver.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.SeekbarManager;

/**
 * Governor page: the governor mode and the gear ratio.
 */
public class SettingFragment9 extends Fragment {
	private static final String TAG = "4GXSettingFragment9";
	private static final boolean D = true;

	private SeekbarManager sbs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreate ++");
		sbs = new SeekbarManager(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (D) Log.d(TAG, "++ onCreateView ++");
		View v = inflater.inflate(R.layout.setting_fragment9, container, false);

		// The entry order must match the stored values: with zoom 1 and offset 0, entry i stands
		// for value i.
		String[] governorModeList = {getResources().getString(R.string.spf9_governor_mode_0),
				getResources().getString(R.string.spf9_governor_mode_1),
				getResources().getString(R.string.spf9_governor_mode_2)};
		setGovernorModeSpinner(v.findViewById(R.id.spf9_governor_mode), R.string.spf9_governor_mode_title, governorModeList);

		sbs.setSeekbarType2(v.findViewById(R.id.spf9_gear_ratio), Setting.NAME.Gear_Ratio.ordinal(), GlobalVariable.DATATYPE_SET, R.string.spf9_gear_ratio_title);
		return v;
	}

	private void setGovernorModeSpinner(View v, int titleId, String[] governorModeList) {
		TextView title = (TextView) v.findViewById(R.id.spt1_title);
		title.setText(titleId);

		Spinner governorModeSpinner = (Spinner) v.findViewById(R.id.spt1_spinner);
		governorModeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_style_type1, governorModeList));
		governorModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				GlobalVariable G = (GlobalVariable) getActivity().getApplicationContext();
				Setting set = G.getSetting();
				Property pro = set.getProperty(Setting.NAME.Governor_Mode.ordinal());
				// This reverses updateUI's mapping, so position 2 gives 2 * 1 + 0 = 2.
				float data = position * pro.zoom + pro.offset;

				// as on the tail page, an unchanged value is not sent again
				if (data != set.get(Setting.NAME.Governor_Mode.ordinal())) {
					set.set(Setting.NAME.Governor_Mode.ordinal(), data);
					// matrix holds the page and slot the Setting constructor gave Governor_Mode,
					// here page 2 and slot 37.
					G.setSettingPage(pro.matrix[0]);
					G.setDataIndex(pro.matrix[1]);
					G.setDataType(GlobalVariable.DATATYPE_SET);
					G.setSingleData(set.get(Setting.NAME.Governor_Mode.ordinal()));
					// The mode is set last, after the page, index, type and value are all filled.
					G.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
				}
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	@Override
	public void onStart() {
		if (D) Log.d(TAG, "++ onStart ++");
		updateUI();
		// Unlike the throttle page, only the reset action is listened for.
		getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RESET_SET));
		super.onStart();
	}

	private void updateUI() {
		View v = getView();
		// The spinner sits inside the included spinner layout, so it is looked up under that view.
		Spinner spinner = (Spinner) v.findViewById(R.id.spf9_governor_mode).findViewById(R.id.spt1_spinner);
		Setting set = ((GlobalVariable) getActivity().getApplicationContext()).getSetting();
		Property pro = set.getProperty(Setting.NAME.Governor_Mode.ordinal());
		// A stored 2 becomes (2 - 0) / 1 = 2, the third entry, and the cast drops any fraction.
		// The listener this may fire writes nothing while the position maps back to the same
		// stored value.
		spinner.setSelection((int) ((set.get(Setting.NAME.Governor_Mode.ordinal()) - pro.offset) / pro.zoom));

		sbs.setSeekbarProgress(v.findViewById(R.id.spf9_gear_ratio), Setting.NAME.Gear_Ratio.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE2);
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
			if (D) Log.d(TAG, "-- Update --");
			updateUI();
		}
	};
}
