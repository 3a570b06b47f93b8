/*
 * Shows seven seekbars bound to entries of the shared Setting: a high group (collective scale,
 * aileron and elevator trim), a low group with the same three, and a cyclic scale. Buttons and
 * reset dialogs change values in the GlobalVariable application object and then request an action
 * with setMode, which is always the last call. onCreate builds the SeekbarManager that
 * onCreateView and the refresh methods use. onStart refreshes the bars and registers a receiver,
 * and onStop unregisters it. Radio broadcasts enable only the group that matches the pitch stick's
 * end position, and reset broadcasts refresh every bar.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Radio;
import com.pelvotix.gpro.struct.Setting;
import com.pelvotix.gpro.ui.SeekbarManager;
import com.pelvotix.gpro.ui.WarningDialog;

/**
 * Every Setting entry is addressed by its Setting.NAME ordinal, and every read and write uses
 * DATATYPE_SET, so the bars and the write buttons work on the same kind of data.
 */
public class SettingFragment6 extends Fragment {
    private static final String TAG = "4GXSettingFragment6";
    /**
     * Compile-time constant, so each if( D ) Log.d line can be switched off by this one value.
     */
    private static final boolean D = true;

    /**
     * Stays null until onCreate runs; onCreateView, setPositive, setNegative and setCyclic all
     * rely on it being set by then.
     */
    private SeekbarManager sbs = null;

    /**
     * Yes handler for the high-group reset dialog: puts the Property default back into each of the
     * three high entries, redraws those bars, and only then sets the send mode, so the Setting
     * already holds the defaults when the mode changes.
     */
    private DialogInterface.OnClickListener onClickPositiveReset = new DialogInterface.OnClickListener() {
        public void onClick( DialogInterface dialog , int which ) {
            GlobalVariable G = ( GlobalVariable ) getActivity().getApplicationContext();

            Setting set = G.getSetting();
            int Name = Setting.NAME.Collect_High_Scale.ordinal();
            set.set( Name , set.getProperty( Name ).defaultValue );
            Name = Setting.NAME.Ale_High_Trim.ordinal();
            set.set( Name , set.getProperty( Name ).defaultValue );
            Name = Setting.NAME.Ele_High_Trim.ordinal();
            set.set( Name , set.getProperty( Name ).defaultValue );

            // Only the high group is redrawn here; the low and cyclic bars keep what they show.
            View v = getView();
            setPositive( v );

            G.setMode( GlobalVariable.MODE_SEND_SET_DATA );
        }
    };

    /**
     * Same steps as the high reset, but for the three low entries, and only the low bars are
     * redrawn.
     */
    private DialogInterface.OnClickListener onClickNegativeReset = new DialogInterface.OnClickListener() {
        public void onClick( DialogInterface dialog , int which ) {
            GlobalVariable G = ( GlobalVariable ) getActivity().getApplicationContext();

            Setting set = G.getSetting();
            int Name = Setting.NAME.Collect_Low_Scale.ordinal();
            set.set( Name , set.getProperty( Name ).defaultValue );
            Name = Setting.NAME.Ale_Low_Trim.ordinal();
            set.set( Name , set.getProperty( Name ).defaultValue );
            Name = Setting.NAME.Ele_Low_Trim.ordinal();
            set.set( Name , set.getProperty( Name ).defaultValue );

            View v = getView();
            setNegative( v );

            G.setMode( GlobalVariable.MODE_SEND_SET_DATA );
        }
    };

    /**
     * Resets just Cyclic_Scale to its default, redraws that one bar, and then sets the send mode.
     */
    private DialogInterface.OnClickListener onClickCyclicReset = new DialogInterface.OnClickListener() {
        public void onClick( DialogInterface dialog , int which ) {
            GlobalVariable G = ( GlobalVariable ) getActivity().getApplicationContext();

            Setting set = G.getSetting();
            int Name = Setting.NAME.Cyclic_Scale.ordinal();
            set.set( Name , set.getProperty( Name ).defaultValue );

            View v = getView();
            setCyclic( v );

            G.setMode( GlobalVariable.MODE_SEND_SET_DATA );
        }
    };

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The manager is built here rather than in onCreateView because onCreate always runs
        // first, so sbs is ready before any bar is bound.
        if( D ) Log.d( TAG , "++ onCreate ++" );
        sbs = new SeekbarManager( getActivity() );
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        if( D ) Log.d( TAG , "++ onCreateView ++" );
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate( R.layout.setting_fragment6 , container , false );

        // Three bar layouts are used: type 2 (the two collective scales) gets only a title, type 1
        // (the four trims) also gets max and min captions, and type 3 (cyclic) gets no strings.
        // The types chosen here must match the SEEKBAR_TYPE constants passed to setSeekbarProgress
        // in the refresh methods.
        sbs.setSeekbarType2( v.findViewById( R.id.spf6_collect_high_scale ) , Setting.NAME.Collect_High_Scale.ordinal() , GlobalVariable.DATATYPE_SET , R.string.spf6_collect_high_scale_title );
        sbs.setSeekbarType1( v.findViewById( R.id.spf6_ale_high_trim )      , Setting.NAME.Ale_High_Trim.ordinal()      , GlobalVariable.DATATYPE_SET , R.string.spf6_ale_high_trim_title  , R.string.spf6_ale_high_trim_max_text  , R.string.spf6_ale_high_trim_min_text );
        sbs.setSeekbarType1( v.findViewById( R.id.spf6_ele_high_trim )      , Setting.NAME.Ele_High_Trim.ordinal()      , GlobalVariable.DATATYPE_SET , R.string.spf6_ele_high_trim_title  , R.string.spf6_ele_high_trim_max_text  , R.string.spf6_ele_high_trim_min_text );
        sbs.setSeekbarType2( v.findViewById( R.id.spf6_collect_low_scale )  , Setting.NAME.Collect_Low_Scale.ordinal()   , GlobalVariable.DATATYPE_SET , R.string.spf6_collect_low_scale_title  );
        sbs.setSeekbarType1( v.findViewById( R.id.spf6_ale_low_trim )       , Setting.NAME.Ale_Low_Trim.ordinal()       , GlobalVariable.DATATYPE_SET , R.string.spf6_ale_low_trim_title   , R.string.spf6_ale_low_trim_max_text   , R.string.spf6_ale_low_trim_min_text  );
        sbs.setSeekbarType1( v.findViewById( R.id.spf6_ele_low_trim )       , Setting.NAME.Ele_Low_Trim.ordinal()       , GlobalVariable.DATATYPE_SET , R.string.spf6_ele_low_trim_title   , R.string.spf6_ele_low_trim_max_text   , R.string.spf6_ele_low_trim_min_text  );
        sbs.setSeekbarType3( v.findViewById( R.id.spf6_cyclic_scale )       , Setting.NAME.Cyclic_Scale.ordinal()       , GlobalVariable.DATATYPE_SET );

        // Measure and Neutral differ only in the value written: 1.0f or 0.0f, sent as a single
        // write to settings page 11, data index 1.
        Button btnMeasure = ( Button ) v.findViewById( R.id.spf6_measure );
        btnMeasure.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                GlobalVariable G = ( GlobalVariable ) getActivity().getApplicationContext();
                // Page, index, type and value are all stored before setMode, so the single-write
                // request is complete when the mode changes.
                G.setSettingPage( 11 );
                G.setDataIndex( 1 );
                G.setDataType( GlobalVariable.DATATYPE_SET );
                G.setSingleData( 1.0f );
                G.setMode( GlobalVariable.MODE_WRITE_SINGLE_DATA );
            }
        });

        Button btnNeutral = ( Button ) v.findViewById( R.id.spf6_neutral );
        btnNeutral.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalVariable G = ( GlobalVariable ) getActivity().getApplicationContext();
                G.setSettingPage( 11 );
                G.setDataIndex( 1 );
                G.setDataType( GlobalVariable.DATATYPE_SET );
                G.setSingleData( 0.0f );
                G.setMode( GlobalVariable.MODE_WRITE_SINGLE_DATA );
            }
        });

        // Release sends two writes in one multi-write request. The arrays are parallel, so element
        // i of each array describes write i. Write 0 puts 0.0f at page 11, index 1, the slot
        // Neutral also clears. Write 1 sends the current Collect_High_Scale value to the page and
        // index held in its Property matrix. For example, with matrix {3, 5} and a value of 80,
        // the writes are (11, 1, 0.0) and (3, 5, 80).
        Button btnRelease = ( Button ) v.findViewById( R.id.spf6_release );
        btnRelease.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                GlobalVariable G = ( GlobalVariable ) getActivity().getApplicationContext();
                Setting set = G.getSetting();

                Property pro = set.getProperty( Setting.NAME.Collect_High_Scale.ordinal() );
                int[] multiSettingPage = new int[] { 11 , pro.matrix[0] };
                int[] multiDataIndex = new int[] { 1 , pro.matrix[1] };
                float[] multiData = new float[] { 0.0f , set.get( Setting.NAME.Collect_High_Scale.ordinal() ) };

                G.setMultiSettingPage( multiSettingPage );
                G.setMultiDataIndex( multiDataIndex );
                G.setMultiDataType( new int[] { GlobalVariable.DATATYPE_SET , GlobalVariable.DATATYPE_SET } );
                G.setMultiData( multiData );

                // The mode is set last, after all four arrays are stored.
                G.setMode( GlobalVariable.MODE_WRITE_MULTI_DATA );

            }
        });

        Button btnPositiveReset = ( Button ) v.findViewById( R.id.spf6_positive_reset );
        btnPositiveReset.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Each reset button opens the same warning dialog. Only its Yes listener differs,
                // and a null listener means No just closes it without changing anything.
                DialogFragment df = WarningDialog.newInstance( getResources().getString( R.string.temp_warning_title ) , getResources().getString( R.string.warning_reset_content ) , getResources().getString( R.string.temp_warning_yes ) , onClickPositiveReset , getResources().getString( R.string.temp_warning_no ) , null );
                df.show( getActivity().getFragmentManager() , "Warning_Dialog" );
            }
        });

        Button btnNegativeReset = ( Button ) v.findViewById( R.id.spf6_negative_reset );
        btnNegativeReset.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                DialogFragment df = WarningDialog.newInstance( getResources().getString( R.string.temp_warning_title ) , getResources().getString( R.string.warning_reset_content ) , getResources().getString( R.string.temp_warning_yes ) , onClickNegativeReset , getResources().getString( R.string.temp_warning_no ) , null );
                df.show( getActivity().getFragmentManager() , "Warning_Dialog" );
            }
        });

        Button btnCyclicReset = ( Button ) v.findViewById( R.id.spf6_cyclic_reset );
        btnCyclicReset.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                DialogFragment df = WarningDialog.newInstance( getResources().getString( R.string.temp_warning_title ) , getResources().getString( R.string.warning_reset_content ) , getResources().getString( R.string.temp_warning_yes ) , onClickCyclicReset , getResources().getString( R.string.temp_warning_no ) , null );
                df.show( getActivity().getFragmentManager() , "Warning_Dialog" );
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        // updateUI calls getView, which is only valid here because onStart comes after
        // onCreateView.
        if( D ) Log.d( TAG, "++ onStart ++" );
        updateUI();
        // One receiver is registered twice, once per action. The single unregisterReceiver in
        // onStop removes both registrations.
        getActivity().registerReceiver( mBroadcast , new IntentFilter( GlobalVariable.BROADCAST_MESSAGE_RADIO ) );
        getActivity().registerReceiver( mBroadcast , new IntentFilter( GlobalVariable.BROADCAST_MESSAGE_RESET_SET ) );
        super.onStart();
    }

    /**
     * Reloads all seven bars from the current Setting values. It is used on start and whenever a
     * reset-set broadcast arrives.
     */
    private void updateUI() {
        View v = getView();
        setPositive( v );
        setNegative( v );
        setCyclic( v );
    }

    private void setPositive( View v ) {
        // Each call repeats the view id, setting index and bar type used when the bar was bound in
        // onCreateView, so the progress is drawn for the same entry and layout.
        sbs.setSeekbarProgress( v.findViewById( R.id.spf6_collect_high_scale ) , Setting.NAME.Collect_High_Scale.ordinal() , GlobalVariable.DATATYPE_SET , SeekbarManager.SEEKBAR_TYPE2 );
        sbs.setSeekbarProgress( v.findViewById( R.id.spf6_ale_high_trim )      , Setting.NAME.Ale_High_Trim.ordinal()      , GlobalVariable.DATATYPE_SET , SeekbarManager.SEEKBAR_TYPE1 );
        sbs.setSeekbarProgress( v.findViewById( R.id.spf6_ele_high_trim )      , Setting.NAME.Ele_High_Trim.ordinal()      , GlobalVariable.DATATYPE_SET , SeekbarManager.SEEKBAR_TYPE1 );
    }

    private void setNegative( View v ) {
        sbs.setSeekbarProgress( v.findViewById( R.id.spf6_collect_low_scale ) , Setting.NAME.Collect_Low_Scale.ordinal()   , GlobalVariable.DATATYPE_SET , SeekbarManager.SEEKBAR_TYPE2 );
        sbs.setSeekbarProgress( v.findViewById( R.id.spf6_ale_low_trim )      , Setting.NAME.Ale_Low_Trim.ordinal()       , GlobalVariable.DATATYPE_SET , SeekbarManager.SEEKBAR_TYPE1 );
        sbs.setSeekbarProgress( v.findViewById( R.id.spf6_ele_low_trim )      , Setting.NAME.Ele_Low_Trim.ordinal()       , GlobalVariable.DATATYPE_SET , SeekbarManager.SEEKBAR_TYPE1 );
    }

    private void setCyclic( View v ) {
        sbs.setSeekbarProgress( v.findViewById( R.id.spf6_cyclic_scale ) , Setting.NAME.Cyclic_Scale.ordinal() , GlobalVariable.DATATYPE_SET , SeekbarManager.SEEKBAR_TYPE3 );
    }

    @Override
    public void onStop() {
        if( D ) Log.d( TAG , "++ onStop ++" );
        // Pairs with the registrations in onStart, so no broadcasts reach this fragment while it
        // is stopped.
        getActivity().unregisterReceiver( mBroadcast );
        super.onStop();
    }

    /**
     * Handles two actions. A radio update changes which bar group can be edited, based on the
     * pitch stick. A reset-set message redraws every bar from the Setting.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive( Context mContext , Intent mIntent ) {
            if( GlobalVariable.BROADCAST_MESSAGE_RADIO.equals( mIntent.getAction() ) ) {

                View v = getView();
                LinearLayout positiveArea =   ( LinearLayout ) v.findViewById( R.id.spf6_positive_area );
                LinearLayout negativeArea = ( LinearLayout ) v.findViewById( R.id.spf6_negative_area );
                // Each bar layout contributes one SeekBar plus its plus and minus buttons. Type 2
                // views use the sbt2_ ids and type 1 views use the sbt1_ ids, giving 3 seekbars
                // and 6 buttons per group.
                SeekBar[] pSeekbar = new SeekBar[ 3 ];
                Button [] pButton = new Button[ 6 ];
                v = getView().findViewById( R.id.spf6_collect_high_scale );
                pSeekbar[ 0 ] = ( SeekBar ) v.findViewById( R.id.sbt2_seekbar );
                pButton[ 0 ] = ( Button ) v.findViewById( R.id.sbt2_plus );
                pButton[ 1 ] = ( Button ) v.findViewById( R.id.sbt2_minus );
                v = getView().findViewById( R.id.spf6_ale_high_trim );
                pSeekbar[ 1 ] = ( SeekBar ) v.findViewById( R.id.sbt1_seekbar );
                pButton[ 2 ] = ( Button ) v.findViewById( R.id.sbt1_plus );
                pButton[ 3 ] = ( Button ) v.findViewById( R.id.sbt1_minus );
                v = getView().findViewById( R.id.spf6_ele_high_trim );
                pSeekbar[ 2 ] = ( SeekBar ) v.findViewById( R.id.sbt1_seekbar );
                pButton[ 4 ] = ( Button ) v.findViewById( R.id.sbt1_plus );
                pButton[ 5 ] = ( Button ) v.findViewById( R.id.sbt1_minus );
                SeekBar[] nSeekbar = new SeekBar[ 3 ];
                Button [] nButton = new Button[ 6 ];
                v = getView().findViewById( R.id.spf6_collect_low_scale );
                nSeekbar[ 0 ] = ( SeekBar ) v.findViewById( R.id.sbt2_seekbar );
                nButton[ 0 ] = ( Button ) v.findViewById( R.id.sbt2_plus );
                nButton[ 1 ] = ( Button ) v.findViewById( R.id.sbt2_minus );
                v = getView().findViewById( R.id.spf6_ale_low_trim );
                nSeekbar[ 1 ] = ( SeekBar ) v.findViewById( R.id.sbt1_seekbar );
                nButton[ 2 ] = ( Button ) v.findViewById( R.id.sbt1_plus );
                nButton[ 3 ] = ( Button ) v.findViewById( R.id.sbt1_minus );
                v = getView().findViewById( R.id.spf6_ele_low_trim );
                nSeekbar[ 2 ] = ( SeekBar ) v.findViewById( R.id.sbt1_seekbar );
                nButton[ 4 ] = ( Button ) v.findViewById( R.id.sbt1_plus );
                nButton[ 5 ] = ( Button ) v.findViewById( R.id.sbt1_minus );

                GlobalVariable G = ( GlobalVariable ) getActivity().getApplicationContext();
                Radio radio = G.getRadio();
                // pitch stick position as a percentage around its centre
                double valuePit = ( radio.get( Radio.NAME.Pit.ordinal() ) - 1024.0 ) / 700.0 * 100.0;

                // With centre 1024 and span 700, raw 1710 gives 686 / 700 * 100 = 98.0, so the
                // high group becomes editable. Raw 338 gives -98.0 and selects the low group. Raw
                // 1024 gives 0 and falls through to the last branch.
                if( valuePit >= 98 ) {
                    positiveArea.setAlpha( 1.0f );
                    negativeArea.setAlpha( 0.3f );
                    // One index covers both arrays because pButton and nButton both have 6
                    // entries. The seekbar loop likewise pairs the two 3-entry arrays.
                    for( int i = 0 ; i < pButton.length ; i++ ) {
                        pButton[ i ].setEnabled( true );
                        nButton[ i ].setEnabled( false );
                    }
                    for( int i = 0 ; i < pSeekbar.length ; i++ ) {
                        pSeekbar[ i ].setEnabled( true );
                        nSeekbar[ i ].setEnabled( false );
                    }
                } else if( valuePit <= -98 ) {
                    // At the low end the states swap: the low group is fully visible and enabled,
                    // while the high group is dimmed to 0.3 and disabled.
                    positiveArea.setAlpha( 0.3f );
                    negativeArea.setAlpha( 1.0f );
                    for( int i = 0 ; i < pButton.length ; i++ ) {
                        pButton[ i ].setEnabled( false );
                        nButton[ i ].setEnabled( true );
                    }
                    for( int i = 0 ; i < pSeekbar.length ; i++ ) {
                        pSeekbar[ i ].setEnabled( false );
                        nSeekbar[ i ].setEnabled( true );
                    }
                } else {
                    // Anywhere between -98 and 98, both groups are dimmed and every bar and button
                    // is disabled, so neither group can be edited unless the stick is near an end.
                    positiveArea.setAlpha( 0.3f );
                    negativeArea.setAlpha( 0.3f );
                    for( int i = 0 ; i < pButton.length ; i++ ) {
                        pButton[ i ].setEnabled( false );
                        nButton[ i ].setEnabled( false );
                    }
                    for( int i = 0 ; i < pSeekbar.length ; i++ ) {
                        pSeekbar[ i ].setEnabled( false );
                        nSeekbar[ i ].setEnabled( false );
                    }
                }

            } else if( GlobalVariable.BROADCAST_MESSAGE_RESET_SET.equals( mIntent.getAction() ) ) {
                // Sent from elsewhere after set data is reset. The full refresh redraws all three
                // groups, not only the one that changed.
                if( D ) Log.d( TAG , "-- Update --" );
                updateUI();
            }
        }
    };

}
