package com.pelvotix.gpro;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvotix.gpro.bluetooth.MainTimerTask;
import com.pelvotix.gpro.main.DeviceListActivity;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.main.MainActivity;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Setting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FlightControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh app and device stand-in, the main looper run while background work
 * goes on, and the connect flow as a user drives it.
 */
public final class TestSupport {
	public static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * Static so that tearDown can reach every activity that start() built during one test; it is
	 * emptied after each test.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** The app's static state as at a first start, and the stand-in holding the app's defaults. */
	public static GlobalVariable reset() {
		GlobalVariable G = (GlobalVariable) RuntimeEnvironment.getApplication();
		G.setMode(GlobalVariable.MODE_CHECK_CONNECT);
		G.setCheckConnectPage(GlobalVariable.CHECK_CONNECT_PAGE_0);
		G.getParameter().setData(new Parameter().getData());
		G.getSetting().setData(new Setting().getData());
		G.getRadio().clearData();
		G.setErrorChannel(new int[8]);
		G.setTempPassword(GlobalVariable.NO_PASSWORD);
		FlightControllerStandIn.reset();
		// The device and the app start from the same defaults, so a test that changes neither sees
		// them agree.
		FlightControllerStandIn.parameters = new Parameter().getData();
		FlightControllerStandIn.settings = new Setting().getData();
		return G;
	}

	/**
	 * Destroys what start() started, which ends any link, and waits for a tick still running:
	 * its retry would set the shared mode after the next test has begun.
	 */
	public static void tearDown() {
		// Pause, stop and destroy run in lifecycle order; destroying is what ends a link.
		for (ActivityController<?> controller : started)
			controller.pause().stop().destroy();
		started.clear();
		// A tick already inside run can still finish after the destroy and change the mode, so
		// tearDown waits it out.
		waitFor("the last tick", () -> !tickRunning());
	}

	/**
	 * Judged from live stack traces: true while any thread is inside MainTimerTask.run. A task
	 * that is scheduled but not running is not seen.
	 */
	public static boolean tickRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(MainTimerTask.class.getName()) && frame.getMethodName().equals("run"))
					return true;
		return false;
	}

	public static <T extends android.app.Activity> ActivityController<T> start(Class<T> cls, android.content.Intent intent) {
		// The controller is kept so that tearDown can end the activity.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		started.add(controller);
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the device and timers work meanwhile. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Wall time from the first call, because the device and the timers run on real threads,
		// not the looper.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The looper runs before each check, so posted work is handled first. A condition that
			// already holds returns without sleeping.
			idle();
			if (condition.getAsBoolean())
				return;
			// The condition has one more check after the deadline before the test fails.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				// Gives the background threads time between looper runs.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static Fragment shown(android.app.Activity activity, String tag) {
		// Pending transactions run first, so a dialog shown a moment ago is found by its tag.
		activity.getFragmentManager().executePendingTransactions();
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
		// A fragment that is still found but no longer added counts as not shown.
		return fragment != null && fragment.isAdded() ? fragment : null;
	}

	public static AlertDialog dialog(android.app.Activity activity, String tag) {
		// Throws when nothing is shown under the tag.
		return (AlertDialog) ((DialogFragment) shown(activity, tag)).getDialog();
	}

	/** The list a dialog shows, set as its view or as its items. */
	public static ListView list(AlertDialog dialog) {
		// getListView covers item lists. A list set as the dialog's view is found by searching the
		// decor view.
		return dialog.getListView() != null ? dialog.getListView() : find(dialog.getWindow().getDecorView(), ListView.class);
	}

	/**
	 * Depth first, in child order. Returns the first match, or null.
	 */
	private static <V extends View> V find(View view, Class<V> cls) {
		if (cls.isInstance(view))
			return cls.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			V found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Presses a button of the dialog shown under the tag. */
	public static void press(android.app.Activity activity, String tag, int which) {
		// The looper runs after the click, so the button's handler and any dialog it opens have
		// run.
		dialog(activity, tag).getButton(which).performClick();
		idle();
	}

	/** A paired stand-in with Bluetooth on. */
	public static BluetoothDevice pairedDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Flight controller");
		// The device list shows bonded devices, so row 0 of the paired list is this device.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/** Scan, pick the paired stand-in in the device list; returns once the code is asked for. */
	public static void pickDevice(MainActivity main) {
		pairedDevice();
		main.findViewById(R.id.btn_scan).performClick();
		// Bluetooth is already on, so the scan goes straight to the device list and no enable
		// request comes first.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
		ActivityController<DeviceListActivity> list = start(DeviceListActivity.class, request.intent);
		shadowOf((android.widget.ListView) list.get().findViewById(R.id.paired_devices)).performItemClick(0);
		// Picking a row finishes the list with its result. That result is handed back to main
		// here.
		assertTrue(list.get().isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
	}

	/** Types the code into the code dialog and presses OK. */
	public static void enterCode(MainActivity main, String code) {
		// The code dialog comes after the device has answered on another thread, so it is waited
		// for.
		waitFor("the code dialog", () -> shown(main, "Input_Code_Dialog") != null);
		AlertDialog dialog = dialog(main, "Input_Code_Dialog");
		((EditText) dialog.findViewById(R.id.lock_text)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static boolean connected(MainActivity main) {
		return main.getString(R.string.text_connect).equals(((TextView) main.findViewById(R.id.connection_status_text)).getText().toString());
	}

	/** The main screen, connected to the stand-in through the scan button, device list and code. */
	public static MainActivity connectedMain() {
		MainActivity main = start(MainActivity.class, null).get();
		pickDevice(main);
		// The code the device accepts; refusedConnectionsEndTheLink shows "4321" and "123"
		// refused.
		enterCode(main, "1234");
		waitFor("connected", () -> connected(main));
		return main;
	}
}
