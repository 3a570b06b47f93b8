/*
 * Picks a file from external storage, or a folder for a new file, for a read or write of one file
 * type. newInstance stores the type and the work in static fields, which onCreate, onCreateDialog
 * and the click handlers read. onCreate fixes the suffix and starts at the storage root, and
 * onCreateDialog builds the list and fills it through showFolder. A tap on a folder refills the
 * same list in place. A tap on a file hands its path to MainActivity.doFileTask and closes the
 * dialog.
 */
package com.pelvotix.gpro.filesystem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists a folder of external storage, starting at its root: an entry to go up, the subfolders and
 * the files of the chosen type. A file is read or written through MainActivity.doFileTask; when
 * writing, the new-file button asks for a name in CreateFileDialog.
 */
public class OpenFileDialog extends DialogFragment implements AdapterView.OnItemClickListener
{
	private static final String TAG = "4GXOpenFileDialog";
	private static final boolean D = true;

	/**
	 * These are static, so every instance sees the values of the latest newInstance call.
	 */
	private static int mFileType;
	private static int mDoWork;
	private String suffix = null;
	private File mFolder = null;
	private File mRoot = null;
	/**
	 * mFiles and mAdapter are filled together, so row i of the list is always mFiles.get(i).
	 */
	private ArrayList<File> mFiles = new ArrayList<File>();
	private ArrayAdapter<String> mAdapter = null;

	public static OpenFileDialog newInstance(int fileType, int doWork){
		OpenFileDialog f = new OpenFileDialog();
		mFileType = fileType;
		mDoWork = doWork;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// FILE_TYPE_GBS selects the .sgpro suffix, and any other type gets .pgpro.
		suffix = (mFileType == CreateFileDialog.FILE_TYPE_GBS) ? ".sgpro" : ".pgpro";
		mRoot = Environment.getExternalStorageDirectory();
		mFolder = mRoot;
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);
		mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.pager_menu_item);
		listView.setAdapter(mAdapter);
		// showFolder writes into mAdapter, so it runs only after the adapter exists.
		showFolder();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		builder.setTitle(mFolder.getPath());
		builder.setView(listView);
		builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
		// Only a write offers the new-file button. It passes the folder shown at the time of the
		// tap, which changes as the user browses.
		if (mDoWork == FileManager.FILE_WRITE) {
			builder.setPositiveButton(getResources().getString(R.string.dialog_btn_new_file),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							((MainActivity) getActivity()).createFile(mFolder.getPath(), mFileType, mDoWork);
						}
					});
		}
		return builder.create();
	}

	/**
	 * Fills the list with the up entry (except at the root), the subfolders, then the files that end
	 * in the type's suffix.
	 */
	private void showFolder() {
		mFiles.clear();
		mAdapter.clear();
		// At the root no up entry is added, so browsing never climbs above the storage root.
		if (!mFolder.equals(mRoot)) {
			mFiles.add(mFolder.getParentFile());
			mAdapter.add(getResources().getString(R.string.dialog_item_up));
		}
		File[] files = mFolder.listFiles();
		// listFiles gives null when the folder can't be listed, and the folder is then shown as
		// empty.
		if (files == null)
			files = new File[0];
		// One sort by path puts both passes, folders first and then files, in name order, since
		// all entries share a parent.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				mFiles.add(file);
				mAdapter.add(file.getName() + "/");
			}
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(suffix)) {
				mFiles.add(file);
				mAdapter.add(file.getName());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = mFiles.get(position);
		if (D) Log.d(TAG, "Select " + file.getPath());
		if (file.isDirectory()) {
			mFolder = file;
			showFolder();
			// The list is refilled in place, so only the title of the open dialog needs updating.
			getDialog().setTitle(mFolder.getPath());
		} else {
			((MainActivity) getActivity()).doFileTask(file.getPath(), file.getName(), mFileType, mDoWork);
			dismiss();
		}
	}
}
