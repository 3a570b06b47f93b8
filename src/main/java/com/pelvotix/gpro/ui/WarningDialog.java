package com.pelvotix.gpro.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvotix.gpro.R;

/**
 * Dialog content is held in static fields, not in the fragment's arguments, so every instance
 * shows whatever the most recent newInstance call set. Two dialogs built back to back both display
 * the second one's texts and listeners.
 */
public class WarningDialog extends DialogFragment {
	
	private static final boolean D = true;
    private static final String TAG = "4GXWarningDialog";
	
	/**
	 * These statics are also what onCreateDialog reads after the fragment is recreated, so a
	 * recreated dialog shows the last values set in this process.
	 */
	private static String mTitle = null;
	private static String mMessage = null;
	private static String mPositiveButtonText = null;
	private static String mNegativeButtonText = null;
	private static DialogInterface.OnClickListener mPositiveButtonOnClickListener = null;
	private static DialogInterface.OnClickListener mNegativeButtonOnClickListener = null;
	
	/**
	 * Sets all six shared fields; a null negative text leaves the dialog with only a positive
	 * button.
	 */
	public static WarningDialog newInstance(String title , String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener){
		WarningDialog f = new WarningDialog();
		
		mTitle = title;
		mMessage = message;
		mPositiveButtonText = positiveButtonText;
		mNegativeButtonText = negativeButtonText;
		mPositiveButtonOnClickListener = positiveButtonOnClickListener;
		mNegativeButtonOnClickListener = negativeButtonOnClickListener;
		
		return f;
		
	}

	public static WarningDialog newInstance(String title , String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener){
		WarningDialog f = new WarningDialog();

		mTitle = title;
		mMessage = message;
		mPositiveButtonText = positiveButtonText;
		mPositiveButtonOnClickListener = positiveButtonOnClickListener;
		// No negative button for this variant; clear any left over from a previous dialog.
		mNegativeButtonText = null;
		mNegativeButtonOnClickListener = null;
		
		return f;
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	// Construct the alert dialog.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
        
    	builder.setTitle(mTitle);
    	builder.setMessage(mMessage);
    	builder.setPositiveButton(mPositiveButtonText, mPositiveButtonOnClickListener);
    	// Passing null text here adds no negative button, which is how the four-argument variant
    	// shows a single button.
    	builder.setNegativeButton(mNegativeButtonText, mNegativeButtonOnClickListener);
    	
    	AlertDialog alertDialog = builder.create();
    	
    	return alertDialog;
    }
}
