package com.pelvotix.gpro.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvotix.gpro.R;

/**
 * Each dialog keeps its own content: the texts in the fragment's arguments, so a recreated dialog
 * shows them again, and the listeners in the instance, so a recreated dialog's buttons only close
 * it.
 */
public class WarningDialog extends DialogFragment {
	
	private static final boolean D = true;
    private static final String TAG = "4GXWarningDialog";
	
	/**
	 * onCreate reads the texts back from the arguments.
	 */
	private String mTitle = null;
	private String mMessage = null;
	private String mPositiveButtonText = null;
	private String mNegativeButtonText = null;
	private DialogInterface.OnClickListener mPositiveButtonOnClickListener = null;
	private DialogInterface.OnClickListener mNegativeButtonOnClickListener = null;
	
	/**
	 * Keeps the four texts in the arguments and the two listeners on the instance; a null
	 * negative text leaves the dialog with only a positive button.
	 */
	public static WarningDialog newInstance(String title , String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener){
		WarningDialog f = new WarningDialog();
		
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positiveButtonText);
		args.putString("negative", negativeButtonText);
		f.setArguments(args);
		f.mPositiveButtonOnClickListener = positiveButtonOnClickListener;
		f.mNegativeButtonOnClickListener = negativeButtonOnClickListener;
		
		return f;
		
	}

	public static WarningDialog newInstance(String title , String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener){
		// No negative button for this variant.
		return newInstance(title, message, positiveButtonText, positiveButtonOnClickListener, null, null);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getArguments().getString("title");
        mMessage = getArguments().getString("message");
        mPositiveButtonText = getArguments().getString("positive");
        mNegativeButtonText = getArguments().getString("negative");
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
    	
    	return builder.create();
    }
}
