/*
 * Main screen of the app: it connects to a Bluetooth device, mirrors the connection state in its
 * widgets, and routes the user to parameter, setting, introduction, language and website pages.
 * Button clicks and Service messages mostly act by setting a mode on the GlobalVariable
 * application object, while mHandler turns messages posted by the Service into toasts, dialogs,
 * broadcasts and EnableFunction calls. Files are handled in three steps: openFile or createFile
 * shows a dialog, and that dialog's result reaches doFileTask, which reads or writes through
 * FileManager. Initial must run before any EnableFunction call, because it binds the views that
 * EnableFunction updates.
 */
package com.pelvotix.gpro.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.bluetooth.Service;
import com.pelvotix.gpro.filesystem.CreateFileDialog;
import com.pelvotix.gpro.filesystem.FileManager;
import com.pelvotix.gpro.filesystem.OpenFileDialog;
import com.pelvotix.gpro.introductionpage.IntroductionPageActivity;
import com.pelvotix.gpro.parameterpage.ParameterPageActivity;
import com.pelvotix.gpro.password.InputCodeDialog;
import com.pelvotix.gpro.settingpage.SettingPageActivity;
import com.pelvotix.gpro.settingpage.SettingPageFirstActivity;
import com.pelvotix.gpro.ui.WarningDialog;

import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
	private static final String TAG = "4GXMainActivity";
	/**
	 * Debug switch; every Log call in this class is guarded by it.
	 */
	private static final boolean D = true;

	// Message types sent from the Service Handler
	public static final int MESSAGE_TOAST = 1;
	/**
	 * Values of msg.what handled in mHandler; the Service must post these same numbers.
	 */
	public static final int MESSAGE_WARNING = 2;
	public static final int MESSAGE_DEVICE_NAME = 3;
	public static final int MESSAGE_CONNECT_LOST = 4;
	public static final int MESSAGE_CONNECT_STOP = 5;
	public static final int MESSAGE_CREATE_FILE_PARA = 6;
	public static final int MESSAGE_CREATE_FILE_SET = 7;
	public static final int MESSAGE_UPDATE_LIVE_DISPLAY = 8;
	public static final int MESSAGE_INPUT_PASSWORD = 9;

	// Key names received from the Service Handler
	public static final String DEVICE_NAME = "device_name";
	/**
	 * Bundle keys that mHandler reads to get the toast text, warning text and device name from a
	 * message.
	 */
	public static final String TOAST = "toast";
	public static final String WARNING = "warning";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Request codes that onActivityResult uses to tell the device picker result apart from the
	 * enable-Bluetooth result.
	 */
	private static final int REQUEST_ENABLE_BT = 2;

	private ImageButton paraPageButton;
	private ImageButton setPageButton;
	private ImageButton loadParaButton;
	private ImageButton loadSetButton;
	private ImageButton saveParaButton;
	private ImageButton saveSetButton;
	private ImageButton introductionButton;
	private ImageButton languageButton;
	private TextView connectionStatusText;
	private TextView versionText;
	private ImageView connectionIcon;
	private ImageButton websiteButton;
	private ImageView languageIcon;
	private Button scanButton;
	private TextView scanText;

	/**
	 * Connected state of the screen; only EnableFunction assigns it, so it always matches the
	 * button text and status icon.
	 */
	private boolean mConnectFlag = false;
	/**
	 * Set from MESSAGE_DEVICE_NAME; nothing else in this class reads it.
	 */
	private String mConnectedDeviceName = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private Service mService = null;

	private OnClickListener stopConnection = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mConnectFlag) {
				((GlobalVariable) getApplicationContext()).setMode(GlobalVariable.MODE_STOP);
			}
		}
	};

	/**
	 * Acts as a toggle. When disconnected it first asks the system to enable Bluetooth, and
	 * onActivityResult then opens the device list; if Bluetooth is already on it opens the list
	 * directly. When connected it sets MODE_STOP instead. A null adapter never reaches this code,
	 * because Initial disables the scan button in that case.
	 */
	private OnClickListener scanDevice = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mConnectFlag) {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				} else {
					Intent serverIntent = new Intent(getBaseContext(), DeviceListActivity.class);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				}
			} else {
				((GlobalVariable) getApplicationContext()).setMode(GlobalVariable.MODE_STOP);
			}
		}
	};

	private OnClickListener paraPage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent pageIntent = new Intent(getBaseContext(), ParameterPageActivity.class);
			startActivity(pageIntent);
		}
	};
	
	/**
	 * Positive action for both parameter-page warnings built in Initial.
	 */
	private DialogInterface.OnClickListener onParaPage = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialogInterface, final int i) {
			Intent pageIntent = new Intent(getBaseContext(), ParameterPageActivity.class);
			startActivity(pageIntent);
		}
	};

	private OnClickListener setPage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent pageIntent = new Intent(getBaseContext(), SettingPageActivity.class);
			startActivity(pageIntent);
		}
	};
	
	/**
	 * Positive action for the not-connected warning on the setting button; it opens
	 * SettingPageFirstActivity, which is the same page a connected click opens directly.
	 */
	private DialogInterface.OnClickListener onSetPage = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialogInterface, final int i) {
			Intent setfIntent = new Intent(getBaseContext(), SettingPageFirstActivity.class);
			startActivity(setfIntent);
		}
	};

	private OnClickListener loadPara = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openFile(FileManager.FILE_PARA, FileManager.FILE_READ);
		}
	};

	/**
	 * When connected, the click only sets MODE_READ_PARA_DATA; the save dialog is opened later, by
	 * the MESSAGE_CREATE_FILE_PARA case in mHandler. When disconnected, the write dialog opens at
	 * once.
	 */
	private OnClickListener savePara = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mConnectFlag) {
				((GlobalVariable) getApplicationContext()).setMode(GlobalVariable.MODE_READ_PARA_DATA);
			} else
				openFile(FileManager.FILE_PARA, FileManager.FILE_WRITE);
		}
	};

	private OnClickListener loadSet = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openFile(FileManager.FILE_SET, FileManager.FILE_READ);
		}
	};

	/**
	 * Same split as savePara, but for setting data and MESSAGE_CREATE_FILE_SET.
	 */
	private OnClickListener saveSet = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mConnectFlag) {
				((GlobalVariable) getApplicationContext()).setMode(GlobalVariable.MODE_READ_SET_DATA);
			} else
				openFile(FileManager.FILE_SET, FileManager.FILE_WRITE);
		}
	};

	private OnClickListener introductionPage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent pageIntent = new Intent(getBaseContext(), IntroductionPageActivity.class);
			startActivity(pageIntent);
		}
	};
	
	private OnClickListener languageMenu = new OnClickListener() {
		@Override
		public void onClick(View view) {
			final DialogFragment df = LanguageMenuDialog.newInstance();
			df.show(MainActivity.this.getFragmentManager(), "Language_Menu_Dialog");
		}
	};
	
	private OnClickListener websiteConnect = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Uri uri = Uri.parse(getResources().getString(R.string.uri_website));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	/**
	 * The Handler that gets information back from the Service
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// The Handler is created during field initialisation on the main thread, so every case
		// here runs on the UI thread and can touch views directly.
		@Override
		public void handleMessage(Message msg) {
			// Only the two broadcast cases use this Intent; they give it an action before sending
			// it.
			Intent intent = new Intent();
			switch (msg.what) {
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_WARNING:
				final DialogFragment warningDf1 = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title), msg.getData().getString(WARNING), getResources().getString(R.string.temp_warning_yes), null, null, null);
				warningDf1.show(MainActivity.this.getFragmentManager(), "Warning_Dialog");
				break;
			case MESSAGE_DEVICE_NAME:
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				break;
			// This case has no break, so after the broadcast and toast it falls into
			// MESSAGE_CONNECT_STOP. A lost connection and a stop therefore both end in
			// EnableFunction(false).
			case MESSAGE_CONNECT_LOST:
				intent.setAction(GlobalVariable.BROADCAST_MESSAGE_CONNECT_LOST);
				sendBroadcast(intent);
				Toast.makeText(getApplicationContext(), getString(R.string.text_connection_lost), Toast.LENGTH_LONG).show();
			case MESSAGE_CONNECT_STOP:
				EnableFunction(false);
				break;
			case MESSAGE_CREATE_FILE_PARA:
				openFile(FileManager.FILE_PARA, FileManager.FILE_WRITE);
				break;
			case MESSAGE_CREATE_FILE_SET:
				openFile(FileManager.FILE_SET, FileManager.FILE_WRITE);
				break;
			// Every live-display update calls EnableFunction(true), so the first one switches the
			// screen to the connected state. Later updates repeat the same widget writes and then
			// broadcast to listeners.
			case MESSAGE_UPDATE_LIVE_DISPLAY:
				EnableFunction(true);
				intent.setAction(GlobalVariable.BROADCAST_MESSAGE_RADIO);
				sendBroadcast(intent);
				break;
			// The dialog is made non-cancelable, so it can only be left through its own buttons.
			case MESSAGE_INPUT_PASSWORD:
				final DialogFragment passwordDf = InputCodeDialog.newInstance();
				passwordDf.setCancelable(false);
				passwordDf.show(MainActivity.this.getFragmentManager(), "Input_Code_Dialog");
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		if (D) Log.i(TAG, "ON CREATE");
		
		// Set up the window layout
		setContentView(R.layout.activity_main);
		
		// Check preferences for locale language and country
		String langPref = "locale_language";
		String countryPref = "locale_country";
		// The locale choice is kept in this private preferences file under the two keys above.
		SharedPreferences prefs = getSharedPreferences("innoflight.com", MODE_PRIVATE);
		String lang = prefs.getString(langPref, null);
		String country = prefs.getString(countryPref, null);
		Locale locale = Locale.getDefault();
		if (D) Log.d(TAG, "SharedPreferences locale language: " + lang + " " + country + " Default locale language: " + locale.getLanguage() + " " + locale.getCountry());
		
		// If no language is stored yet, the current default locale is saved instead. If a stored
		// pair differs from the default, that locale is applied to the resources and the activity
		// restarts itself.
		if (lang != null) {
			if (!locale.getLanguage().equals(lang) || !locale.getCountry().equals(country)) {
				locale = new Locale(lang, country);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getResources().updateConfiguration(config, getResources().getDisplayMetrics());
				// finish followed by startActivity(getIntent()) builds a new instance that
				// inflates its layout under the new configuration. The rest of this onCreate still
				// runs, because there is no return here.
				finish();
				startActivity(getIntent());
				// Stores the pair that was just applied, which equals the stored values read
				// above.
				prefs.edit().putString(langPref, locale.getLanguage()).commit();
				prefs.edit().putString(countryPref, locale.getCountry()).commit();
			}
		} else {
			prefs.edit().putString(langPref, locale.getLanguage()).commit();
			prefs.edit().putString(countryPref, locale.getCountry()).commit();
		}
		
		// Set title bar to app name
		setTitle(R.string.app_name);

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not available.
		if (mBluetoothAdapter == null) {
			// Only a toast is shown here; Initial later disables the scan button for the same null
			// adapter.
			Toast.makeText(this, getString(R.string.bt_not_available), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mService doubles as a first-run marker, so views are bound and the Service is created
		// once per instance, even though onStart runs again after each stop.
		if (D) Log.i(TAG, "ON START");

		// Initialize service object
		if (mService == null)
			Initial();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStart always runs before this, so on first resume mService already exists from
		// Initial. start() is called only while the Service reports STATE_NONE.
		if (D) Log.i(TAG, "ON RESUME");

		// Set check connect page
		((GlobalVariable) getApplicationContext()).setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_0);

		if (mService != null) {
			// Only start the service if it has not been started yet
			if (mService.getState() == Service.STATE_NONE) {
				// Start the Bluetooth service
				mService.start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Bluetooth Service this activity created, so it does not outlive the screen.
		if (D) Log.i(TAG, "ON DESTROY");

		// Stop the Bluetooth service
		if (mService != null) mService.stop();
	}

	@Override
	protected void onPause(){
		super.onPause();
		if (D) Log.i(TAG, "ON PAUSE");
	}

	@Override
	protected void onStop(){
		super.onStop();
		// When the whole app has left the foreground, the device mode is set to MODE_STOP. The
		// activity finishes as well, but only if the screen is still on, so turning the screen off
		// keeps it alive.
		if (D) Log.i(TAG, "ON STOP");

		// Check if app in foreground or not
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if (!isAppOnForeground()) {
			((GlobalVariable) getApplicationContext()).setMode(GlobalVariable.MODE_STOP);
			// Close app if screen is on
			if (powerManager.isScreenOn())
				finish();
		}
	}

	/**
	 * Scans the running processes for one whose name equals this package and whose importance is
	 * IMPORTANCE_FOREGROUND. A null process list counts as not foreground.
	 */
	public boolean isAppOnForeground() {
		boolean flag = false;

		// Get activity manager and package name
		ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getPackageName();

		// Get running process information and check if the package is running background or foreground
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return flag;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Binds every view and listener, then creates the Service with mHandler, so the handler can be
	 * called only after the views it updates exist.
	 */
	private void Initial() {
		if (D) Log.d(TAG, "Call Initial()");

		// Initialize the scan button and set up the click listener
		scanButton = (Button) findViewById(R.id.btn_scan);
		scanButton.setOnClickListener(scanDevice);
		scanText = (TextView) findViewById(R.id.btn_scan_text);

		// Check if Bluetooth is available on the device
		if (mBluetoothAdapter == null) {
			scanButton.setEnabled(false);
		}

		// Initialize the parameter page button and set up the listener
		paraPageButton = (ImageButton) findViewById(R.id.btn_parameter_page);
		// When connected, the warning offers yes and no, and only yes opens the parameter page.
		// When disconnected, a different title and text are shown with only a yes button, and that
		// button also opens the page.
		paraPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogFragment warningDf2;
				if (mConnectFlag) {
					warningDf2 = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title), getResources().getString(R.string.home_warning_content_2), getResources().getString(R.string.temp_warning_yes), onParaPage, getResources().getString(R.string.temp_warning_no), null);
				} else {
					warningDf2 = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title2), getResources().getString(R.string.home_warning_content_1), getResources().getString(R.string.temp_warning_yes), onParaPage, null, null);
				}
				warningDf2.show(MainActivity.this.getFragmentManager(), "Warning_Dialog");
			}
		});

		// Initialize the setting page button and set up the listener
		setPageButton = (ImageButton) findViewById(R.id.btn_setting_page);
		// Unlike the parameter button, a connected click opens SettingPageFirstActivity without
		// any warning.
		setPageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConnectFlag) {
					Intent setfIntent = new Intent(getBaseContext(), SettingPageFirstActivity.class);
					startActivity(setfIntent);
				} else {
					final DialogFragment warningDf3 = WarningDialog.newInstance(getResources().getString(R.string.temp_warning_title2), getResources().getString(R.string.home_warning_content_1), getResources().getString(R.string.temp_warning_yes), onSetPage, null, null);
					warningDf3.show(MainActivity.this.getFragmentManager(), "Warning_Dialog");
				}
			}
		});

		// Initialize the load parameter button and set up the listener
		loadParaButton = (ImageButton) findViewById(R.id.btn_parameter_load);
		loadParaButton.setOnClickListener(loadPara);
		
		// Initialize the save parameter button and set up the listener
		saveParaButton = (ImageButton) findViewById(R.id.btn_parameter_save);
		saveParaButton.setOnClickListener(savePara);
		
		// Initialize the load setting button and set up the listener
		loadSetButton = (ImageButton) findViewById(R.id.btn_setting_load);
		loadSetButton.setOnClickListener(loadSet);
		
		// Initialize the save setting button and set up the listener
		saveSetButton = (ImageButton) findViewById(R.id.btn_setting_save);
		saveSetButton.setOnClickListener(saveSet);
		
		// Initialize the introduction button and set up the listener
		introductionButton = (ImageButton) findViewById(R.id.btn_introduction);
		introductionButton.setOnClickListener(introductionPage);
		
		// Initialize the language button and set up the listener
		languageButton = (ImageButton) findViewById(R.id.btn_language);
		languageButton.setOnClickListener(languageMenu);
		languageIcon = (ImageView) findViewById(R.id.btn_language_icon);
		
		// Initialize the website button and set up the listener
		websiteButton = (ImageButton) findViewById(R.id.btn_website);
		websiteButton.setOnClickListener(websiteConnect);
		
		// Initialize connection status text object
		connectionStatusText = (TextView)findViewById(R.id.connection_status_text);
		
		// Initialize connection icon object
		connectionIcon = (ImageView)findViewById(R.id.connection_icon);
		
		// Initialize version text object
		versionText = (TextView)findViewById(R.id.version_text);
		
		// Set up function by default
		EnableFunction(false);

		// Initialize the Bluetooth Service to perform bluetooth connections
		mService = new Service(this, mHandler);
	}

	/**
	 * Single place where mConnectFlag changes. It swaps the scan label between scan and
	 * disconnect, and the status text, colour and icon. It also locks the language button while
	 * connected and dims its icon to 0.3 alpha.
	 */
	private void EnableFunction(final boolean enable) {
		// Enable or disable app function
		languageButton.setEnabled(!enable);
		mConnectFlag = enable;

		if (mConnectFlag) {
			// Update text and image in button and text view
			scanText.setText(R.string.btn_disconnect);
			connectionStatusText.setText(R.string.text_connect);
			connectionStatusText.setTextColor(Color.parseColor("#FFA5BC1C"));
			connectionIcon.setImageDrawable(getResources().getDrawable(R.drawable.connection_connect_icon));
			languageIcon.setAlpha(0.3f);
			
			// Get and update software version
			GlobalVariable globalVariable = (GlobalVariable) getApplicationContext();
			// The left operand is a String, so the chars are appended as text. With main version 2
			// and sub version 5, the text ends in "V2.5".
			String ver = getResources().getString(R.string.version_text) + 'V' + globalVariable.getMainVersion() + '.' + globalVariable.getSubVersion();
			versionText.setText(ver);
		} else {
			// Update text and image in button and text view
			scanText.setText(R.string.btn_scan);
			connectionStatusText.setText(R.string.text_disconnect);
			connectionStatusText.setTextColor(Color.parseColor("#FFFF0000"));
			connectionIcon.setImageDrawable(getResources().getDrawable(R.drawable.connection_disconnect_icon));
			languageIcon.setAlpha(1f);
			
			// Show that no device is connected
			versionText.setText(R.string.text_no_device);
		}
	}

	/**
	 * The address comes from the DeviceListActivity result extras. MODE_ASK_DEVICE_ID is set
	 * before connect is called.
	 */
	private void connectDevice(Intent data) {
		// Get the device address
		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

		// Execute connect request
		((GlobalVariable) getApplicationContext()).setMode(GlobalVariable.MODE_ASK_DEVICE_ID);
		mService.connect(device);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D) Log.d(TAG, "onActivityResult " + resultCode);

		// Check request code
		switch (requestCode) {
		// A cancelled device pick gives a result other than RESULT_OK, so nothing happens.
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data);
			}
			break;
		// A successful enable goes straight on to the device list, which finishes the flow that
		// scanDevice started.
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so let the user pick a device
				Intent serverIntent = new Intent(getBaseContext(), DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else {
				// User did not enable Bluetooth or an error occured
				if (D) Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * A read-only mount also passes this check, even for a write; whether writing is allowed is
	 * checked later, in doFileTask, through CheckPermission.
	 */
	@SuppressLint("InlinedApi")
	public void openFile(int fileType, int doWork) {
		// Check external storage state
		String state = Environment.getExternalStorageState();
		if (!(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)))
			Toast.makeText(this, getString(R.string.dialog_toast_no_rights_access), Toast.LENGTH_SHORT).show();
		else {
			// Initial and show open file dialog
			final DialogFragment df = OpenFileDialog.newInstance(fileType, doWork);
			df.show(getFragmentManager(), "Open_File_Dialog");
		}
	}
	
	/**
	 * Shows CreateFileDialog with the previous path plus the file type and work kind, for whatever
	 * code calls it.
	 */
	public void createFile(String oldPath, int fileType, int doWork) {
			// Initial and show create file dialog
			final DialogFragment df = CreateFileDialog.newInstance(oldPath, fileType, doWork);
			df.show(getFragmentManager(), "Create_File_Dialog");
	}
	
	/**
	 * Called with the path picked in a file dialog. A successful read sets MODE_WRITE_PARA_DATA
	 * for FILE_PARA, and MODE_WRITE_SET_DATA for any other type. A failed read shows a format
	 * error. A write only reports success or failure.
	 */
	public void doFileTask(String path, String fileName, int fileType, int doWork) {
		if (D) Log.d(TAG, "File path: " + path + "\nFile name: " + fileName);
		FileManager fileManager = new FileManager(this);
		// If the permission check for this kind of work fails, neither a read nor a write is
		// tried.
		if (fileManager.CheckPermission(doWork)) {
			if (doWork == FileManager.FILE_READ) {
				if (fileManager.ReadFile(fileType, path) == FileManager.FILE_SUCCESS) {
					if (D) Log.d(TAG, "Open File Success");
					if (fileType == FileManager.FILE_PARA)
						((GlobalVariable) getApplicationContext()).setMode(GlobalVariable.MODE_WRITE_PARA_DATA);
					else
						((GlobalVariable) getApplicationContext()).setMode(GlobalVariable.MODE_WRITE_SET_DATA);
				} else {
					Toast.makeText(this, getResources().getString(R.string.dialog_toast_err_format), Toast.LENGTH_SHORT).show();
				}
			} else {
				if (fileManager.WriteFile(fileType, path) == FileManager.FILE_SUCCESS) {
					Toast.makeText(this, getResources().getString(R.string.dialog_toast_save_success), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getResources().getString(R.string.dialog_toast_save_failed), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.dialog_toast_no_rights_access), Toast.LENGTH_SHORT).show();
		}
	}
}
