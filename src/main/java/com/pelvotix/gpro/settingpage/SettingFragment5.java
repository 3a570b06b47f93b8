/*
 * Shows a settings page whose six sliders are bound to trim entries of the shared Setting held by
 * the application object, with three buttons that reset groups of those entries to their defaults
 * after a confirmation dialog. onCreate builds the SeekbarManager that onCreateView then uses to
 * bind each slider to a Setting index. onStart fills the sliders from Setting and registers a
 * receiver, which onStop removes. Each reset writes defaults into Setting, redraws only its own
 * sliders and switches the application mode. A reset-set broadcast received while the page is
 * started redraws every slider.
 */
package com.pelvotix.gpro.settingpage;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.SeekbarManager;
import com.pelvotix.gpro.ui.WarningDialog;

public class SettingFragment5 extends Fragment{

    private final static String TAG = "4GXSettingFragment5";

    /**
     * Created in onCreate, which runs before onCreateView, so it is ready by the time the sliders
     * are bound and redrawn.
     */
    private SeekbarManager sbs = null;
    /**
     * Constant true, so every guarded lifecycle and update log line runs.
     */
    private final static boolean D = true;              // Debug

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(D) Log.d(TAG, "++ onCreate ++");

        // Built before onCreateView, which calls it straight away; the fragment is attached here,
        // so getActivity returns the host.
        sbs = new SeekbarManager(getActivity());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(D) Log.d(TAG, "++ onCreateView ++");

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.setting_fragment5, container, false);

        // Sliders are addressed by the enum ordinal, that is by declaration position in
        // Setting.NAME, so reordering that enum changes which Setting entry each slider reads and
        // writes.
        sbs.setSeekbarType2(v.findViewById(R.id.spf5_sub_trim_ale), Setting.NAME.Subtrim_Ale.ordinal(), GlobalVariable.DATATYPE_SET,
                R.string.spf5_sub_trim_ale_title);
        sbs.setSeekbarType2(v.findViewById(R.id.spf5_sub_trim_ele), Setting.NAME.Subtrim_Ele.ordinal(), GlobalVariable.DATATYPE_SET,
                R.string.spf5_sub_trim_ele_title);
        sbs.setSeekbarType2(v.findViewById(R.id.spf5_sub_trim_pit), Setting.NAME.Subtrim_Pit.ordinal(), GlobalVariable.DATATYPE_SET,
                R.string.spf5_sub_trim_pit_title);

        sbs.setSeekbarType2(v.findViewById(R.id.spf5_swash_trim_pit), Setting.NAME.Swash_Trim_Pit.ordinal(), GlobalVariable.DATATYPE_SET,
                R.string.spf5_swash_trim_pit_title);

        // The two cyclic sliders use type 1, which also takes max and min label strings; the other
        // four use type 2 with a title only.
        sbs.setSeekbarType1(v.findViewById(R.id.spf5_swash_trim_ale), Setting.NAME.Swash_Trim_Ale.ordinal(), GlobalVariable.DATATYPE_SET,
                R.string.spf5_swash_trim_ale_title, R.string.spf5_swash_trim_ale_max_text,
                R.string.spf5_swash_trim_ale_min_text);
        sbs.setSeekbarType1(v.findViewById(R.id.spf5_swash_trim_ele), Setting.NAME.Swash_Trim_Ele.ordinal(), GlobalVariable.DATATYPE_SET,
                R.string.spf5_swash_trim_ele_title, R.string.spf5_swash_trim_ele_max_text,
                R.string.spf5_swash_trim_ele_min_text);


        // Each reset button opens the same warning dialog; only the yes listener differs, and the
        // no button gets a null listener.
        Button btnSubTrimReset = (Button) v.findViewById(R.id.spf5_sub_trim_reset);
        btnSubTrimReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment df = WarningDialog.newInstance(
                        getResources().getString(R.string.temp_warning_title),
                        getResources().getString(R.string.warning_reset_content),
                        getResources().getString(R.string.temp_warning_yes),
                        onClickSubTrimReset,
                        getResources().getString(R.string.temp_warning_no),
                        null);
                // WarningDialog is a platform DialogFragment, so it is shown through the
                // activity's platform FragmentManager and not this support fragment's manager.
                df.show(getActivity().getFragmentManager(), "Warning_Dialog");
            }
        });

        // Collective trim covers the single Swash_Trim_Pit entry.
        Button btnCollectiveTrimReset = (Button) v.findViewById(R.id.spf5_collective_trim_reset);
        btnCollectiveTrimReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment df = WarningDialog.newInstance(
                        getResources().getString(R.string.temp_warning_title),
                        getResources().getString(R.string.warning_reset_content),
                        getResources().getString(R.string.temp_warning_yes),
                        onClickCollectiveTrimReset,
                        getResources().getString(R.string.temp_warning_no),
                        null);
                df.show(getActivity().getFragmentManager(), "Warning_Dialog");
            }
        });

        // Cyclic trim covers the Swash_Trim_Ale and Swash_Trim_Ele entries, the two type 1
        // sliders.
        Button btnCyclicTrimReset = (Button) v.findViewById(R.id.spf5_cyclic_trim_reset);
        btnCyclicTrimReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment df = WarningDialog.newInstance(
                        getResources().getString(R.string.temp_warning_title),
                        getResources().getString(R.string.warning_reset_content),
                        getResources().getString(R.string.temp_warning_yes),
                        onClickCyclicTrimReset,
                        getResources().getString(R.string.temp_warning_no),
                        null);
                df.show(getActivity().getFragmentManager(), "Warning_Dialog");
            }
        });


        return v;
    }

    @Override
    public void onStart() {
        if(D) Log.d(TAG, "++ onStart ++");
        // Runs after onCreateView, so getView is non-null and the sliders show the current Setting
        // values before any broadcast can arrive.
        updateUI();

        // Paired with the unregister in onStop, so the receiver is live only while the fragment is
        // started.
        getActivity().registerReceiver(mBroadcast, new IntentFilter(GlobalVariable.BROADCAST_MESSAGE_RESET_SET));

        super.onStart();
    }


    /**
     * Called from onStart and from the receiver; both run while the view exists, which setSubTrim
     * and the others need for findViewById.
     */
    private void updateUI() {
        View v = getView();

        setSubTrim(v);
        setCollectiveTrim(v);
        setCyclicTrim(v);
    }

    /**
     * Runs when the user confirms; it reads the application object through getActivity at that
     * moment.
     */
    private DialogInterface.OnClickListener onClickSubTrimReset = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
            Setting set = G.getSetting();

            // Each entry is overwritten with the defaultValue from its own property record, so a
            // reset always lands on the value Setting defines for that index.
            set.set(Setting.NAME.Subtrim_Ale.ordinal(), set.getProperty(Setting.NAME.Subtrim_Ale.ordinal()).defaultValue);
            set.set(Setting.NAME.Subtrim_Ele.ordinal(), set.getProperty(Setting.NAME.Subtrim_Ele.ordinal()).defaultValue);
            set.set(Setting.NAME.Subtrim_Pit.ordinal(), set.getProperty(Setting.NAME.Subtrim_Pit.ordinal()).defaultValue);

            View view = getView();
            // Only the three sub-trim sliders are redrawn; the other groups keep their current
            // values on screen.
            setSubTrim(view);
            // Each reset ends with setMode(MODE_SEND_SET_DATA) after the defaults are written and the sliders
            // redrawn, so the mode change sees the reset values.
            G.setMode(GlobalVariable.MODE_SEND_SET_DATA);
        }
    };


    private DialogInterface.OnClickListener onClickCollectiveTrimReset = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
            Setting set = G.getSetting();

            set.set(Setting.NAME.Swash_Trim_Pit.ordinal(), set.getProperty(Setting.NAME.Swash_Trim_Pit.ordinal()).defaultValue);

            View view = getView();
            setCollectiveTrim(view);
            G.setMode(GlobalVariable.MODE_SEND_SET_DATA);
        }
    };

    private DialogInterface.OnClickListener onClickCyclicTrimReset = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            GlobalVariable G = (GlobalVariable)getActivity().getApplicationContext();
            Setting set = G.getSetting();

            set.set(Setting.NAME.Swash_Trim_Ale.ordinal(), set.getProperty(Setting.NAME.Swash_Trim_Ale.ordinal()).defaultValue);
            set.set(Setting.NAME.Swash_Trim_Ele.ordinal(), set.getProperty(Setting.NAME.Swash_Trim_Ele.ordinal()).defaultValue);

            View view = getView();
            setCyclicTrim(view);
            G.setMode(GlobalVariable.MODE_SEND_SET_DATA);
        }
    };

    /**
     * The slider type passed here must match the type used to bind the same view in onCreateView:
     * type 2 for all three sub trims.
     */
    private void setSubTrim(View v){
        sbs.setSeekbarProgress(v.findViewById(R.id.spf5_sub_trim_ale), Setting.NAME.Subtrim_Ale.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE2);
        sbs.setSeekbarProgress(v.findViewById(R.id.spf5_sub_trim_ele), Setting.NAME.Subtrim_Ele.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE2);
        sbs.setSeekbarProgress(v.findViewById(R.id.spf5_sub_trim_pit), Setting.NAME.Subtrim_Pit.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE2);
    }

    private void setCollectiveTrim(View v){
        // Type 2 here matches the setSeekbarType2 binding of the collective slider.
        sbs.setSeekbarProgress(v.findViewById(R.id.spf5_swash_trim_pit), Setting.NAME.Swash_Trim_Pit.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE2);
    }

    private void setCyclicTrim(View v){
        // Type 1 matches the setSeekbarType1 bindings, so the max and min labelled sliders are
        // filled the same way they were set up.
        sbs.setSeekbarProgress(v.findViewById(R.id.spf5_swash_trim_ale), Setting.NAME.Swash_Trim_Ale.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE1);
        sbs.setSeekbarProgress(v.findViewById(R.id.spf5_swash_trim_ele), Setting.NAME.Swash_Trim_Ele.ordinal(), GlobalVariable.DATATYPE_SET, SeekbarManager.SEEKBAR_TYPE1);
    }

    @Override
    public void onStop() {
        if(D) Log.d(TAG, "++ onStop ++");

        // Must follow the registration in onStart; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        getActivity().unregisterReceiver(mBroadcast);

        super.onStop();
    }

    /**
     * Lets another part of the app force this page to reload its sliders from Setting after the
     * settings are reset elsewhere.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            // The filter already limits delivery to this action, and the check keeps any other
            // intent from triggering a redraw.
            if(GlobalVariable.BROADCAST_MESSAGE_RESET_SET.equals(mIntent.getAction())){
                if(D) Log.d(TAG, "-- Update --");
                updateUI();
            }
        }
    };
}
