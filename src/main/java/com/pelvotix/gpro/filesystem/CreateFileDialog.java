/*
 * Asks the user for a new file name and hands the resulting path to MainActivity. newInstance
 * packs the folder, file type and work code into the fragment arguments. onCreate copies them into
 * static fields and picks the extension, and the OK listener joins folder, name and extension
 * before calling doFileTask. Cancel instead calls openFile with the same type and work code.
 */
package com.pelvotix.gpro.filesystem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CreateFileDialog extends DialogFragment
{
	private static final String TAG = "4GXCreateFileDialog";
	private static final boolean D = false;
	
	/**
	 * File type codes: onCreate maps 0 to the .sgpro extension and 1 to .pgpro, and any other
	 * value gives no extension.
	 */
	public static final int FILE_TYPE_GBS = 0;
	public static final int FILE_TYPE_GBP = 1;
	
	/**
	 * These fields are static, so every instance shares them. Each onCreate overwrites them, and
	 * the button listeners read whatever was set last.
	 */
	private static String mOldPath = null;
	private static int mDoWork;
	private static int mFileType;
	private static String suffix = null;
	private static String title = null;
	private EditText inputName;
	private View inputView;
	
	public static CreateFileDialog newInstance(String oldPath, int fileType, int doWork){
		CreateFileDialog f = new CreateFileDialog();
		// Kept in the arguments, so a dialog restored after the process was killed has them;
		// onCreate reads them back.
		Bundle args = new Bundle();
		args.putString("oldPath", oldPath);
		args.putInt("fileType", fileType);
		args.putInt("doWork", doWork);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are read before super.onCreate. getArguments must be non-null, which holds for
		// instances built through newInstance.
		mOldPath = getArguments().getString("oldPath");
		mFileType = getArguments().getInt("fileType");
		mDoWork = getArguments().getInt("doWork");
		switch (mFileType) {
		case FILE_TYPE_GBS:
			suffix = ".sgpro";
			break;
		case FILE_TYPE_GBP:
			suffix = ".pgpro";
			break;
		default:
			suffix = "";
			break;
		}
		title = getResources().getString(R.string.dialog_title_new_file);
		super.onCreate(savedInstanceState);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		inputView = getActivity().getLayoutInflater().inflate(R.layout.filedialog_text_input, null);
		inputName = (EditText) inputView.findViewById(R.id.filedialog_input_name);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
        builder.setTitle(title);
        builder.setView(inputView);
		builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel),
				new DialogInterface.OnClickListener() {
					
					// Cancelling skips doFileTask and calls MainActivity.openFile with the same
					// type and work code.
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						((MainActivity)getActivity()).openFile(mFileType, mDoWork);
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String fileName = null;
						String newFilePath = null;
						// Only a zero-length entry counts as empty, so a name made of spaces is
						// used as typed.
						if (!inputName.getText().toString().isEmpty()) {
							fileName = inputName.getText().toString() + suffix;
							// The folder and name are joined with one slash: for folder /x, name a
							// and type 0 the path is /x/a.sgpro.
							newFilePath = mOldPath+"/"+fileName;
							((MainActivity)getActivity()).doFileTask(newFilePath, fileName, mFileType, mDoWork);
						}
						else
						{
							Toast.makeText(getActivity(),
									getResources().getString(R.string.dialog_toast_no_file_name),
									Toast.LENGTH_SHORT).show();
							// With no name given, the file is named from the current local time.
							// The name is 15 characters (8 date digits, an underscore, 6 time
							// digits) plus the extension, so two saves within the same second
							// produce the same path.
							SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
							String newtime = sdfDateTime.format(new Date(System.currentTimeMillis()));
							fileName = newtime + suffix;
							newFilePath = mOldPath+"/"+fileName;
							((MainActivity)getActivity()).doFileTask(newFilePath, fileName, mFileType, mDoWork);
						}
					}
				});
        return builder.create();
	}
}
