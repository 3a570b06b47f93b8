/*
 * Asks for a code and reports the outcome to the application-wide GlobalVariable by setting its
 * mode. On OK, a code of exactly four characters is parsed to an int, stored as the temporary
 * password, and the mode is set to MODE_CHECK_PASSWORD. Any other length hides the keyboard, shows
 * a warning and sets MODE_STOP, and Cancel sets MODE_STOP as well. The soft keyboard is shown when
 * the dialog opens and hidden again in onDismiss.
 */
package com.pelvotix.gpro.password;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.ui.WarningDialog;

public class InputCodeDialog extends DialogFragment
{
	private final static String TAG = "4GXInputCodeDialog";
	private final static boolean D = true;
	
	/**
	 * Written each time onCreateDialog runs and read by the OK listener. Because it is static, it
	 * refers to the edit text of the most recently created dialog.
	 */
	private static LockEditText passwordLockEditText;
	
	public static InputCodeDialog newInstance()
	{
		return new InputCodeDialog();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View passwordDialogView = layoutInflater.inflate(R.layout.password_dialog, null);
		passwordLockEditText = (LockEditText)passwordDialogView.findViewById(R.id.lock_text);
		// Cleared so that a newly built dialog always starts with no code entered.
		passwordLockEditText.setText("");
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);

		builder.setTitle(R.string.input_code_title);
		builder.setView(passwordDialogView);
		
		builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				GlobalVariable G = (GlobalVariable)getActivity().getApplication();
				
				String password = passwordLockEditText.getText().toString();
				if (password.length() == 4)
				{
					// Parsing drops leading zeros: "0123" becomes 123, so the stored int alone
					// does not show that four characters were typed.
					int pass = Integer.valueOf(password);
					G.setTempPassword(pass);
					G.setMode(GlobalVariable.MODE_CHECK_PASSWORD);
				}
				else
				{
					// close soft keyboard
					InputMethodManager imm = (InputMethodManager)//
							getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the warning dialog is shown over this one.
					imm.hideSoftInputFromWindow(//
							getDialog().getCurrentFocus().getWindowToken(), //
							InputMethodManager.HIDE_IMPLICIT_ONLY);
					
					DialogFragment df = WarningDialog.newInstance(//
							getResources().getString(R.string.temp_warning_title), //
							getResources().getString(R.string.version_error_device_password), //
							getResources().getString(R.string.temp_warning_yes), //
							null, //
							null, //
							null);
					df.show(getFragmentManager(), "Warning_Dialog");
					// A code of the wrong length, for example "12345", ends the flow in the same
					// mode as pressing Cancel.
					G.setMode(GlobalVariable.MODE_STOP);
				}
			}
		});

		builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				GlobalVariable G = (GlobalVariable)getActivity().getApplication();
				G.setMode(GlobalVariable.MODE_STOP);
			}
		});
		
		Dialog dialog = builder.create();
		// SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard as soon as the dialog
		// appears, so the code can be typed straight away.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		InputMethodManager imm = (InputMethodManager) //
				getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs on every dismissal, whether from OK or Cancel, and hides the keyboard before the
		// framework's own dismiss handling in super.onDismiss.
		imm.hideSoftInputFromWindow(//
				getDialog().getCurrentFocus().getWindowToken(), //
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		super.onDismiss(dialog);
	}
	
}
