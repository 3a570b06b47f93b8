package com.pelvotix.gpro.bluetooth;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.TestSupport;
import com.pelvotix.gpro.main.DeviceListActivity;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.main.MainActivity;
import com.pelvotix.gpro.parameterpage.ParameterPageActivity;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.FlightControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightControllerStandIn.class)
public class ConnectTest {
	/**
	 * This is the application object whose shared state the app uses; reset() returns it to
	 * first-start values before each test.
	 */
	private GlobalVariable G;

	@Before
	public void setUp() {
		G = TestSupport.reset();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void connectReadsTheDevice() {
		float[] parameters = new Parameter().getData();
		// Rud_Gain and Swash_Type get values that differ from the defaults. The asserts below
		// therefore prove the data was read from the device rather than left as reset() set it.
		parameters[Parameter.NAME.Rud_Gain.ordinal()] = 77;
		float[] settings = new Setting().getData();
		settings[Setting.NAME.Swash_Type.ordinal()] = 3;
		FlightControllerStandIn.parameters = parameters;
		FlightControllerStandIn.settings = settings;

		MainActivity main = TestSupport.connectedMain();

		// Only the end of the version text is checked, so any label in front of the version does
		// not matter.
		assertTrue(((TextView) main.findViewById(R.id.version_text)).getText().toString().endsWith("V1.0"));
		assertArrayEquals(parameters, G.getParameter().getData(), 0);
		assertArrayEquals(settings, G.getSetting().getData(), 0);
		assertEquals(GlobalVariable.MODE_CHECK_CONNECT, G.getMode());
	}

	/** Scanning with Bluetooth off asks to enable it; once enabled the device list opens. */
	@Test
	public void scanAsksToEnableBluetooth() {
		// pairedDevice() is not called here, so the adapter is left as Robolectric starts it and
		// the scan must request enabling.
		MainActivity main = TestSupport.start(MainActivity.class, null).get();
		main.findViewById(R.id.btn_scan).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

		// A cancel only shows the toast. The same request is then answered OK, and that opens the
		// device list.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(main.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(DeviceListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static boolean linkOpen() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("FlightControllerStandIn") && thread.isAlive())
				return true;
		return false;
	}

	/**
	 * Waits for the warning, compares its message with the given string resource and dismisses it
	 * with OK. This leaves no dialog in the way of the next attempt.
	 */
	private static void assertWarning(MainActivity main, int message) {
		TestSupport.waitFor("a warning", () -> TestSupport.shown(main, "Warning_Dialog") != null);
		assertEquals(main.getString(message), shadowOf(TestSupport.dialog(main, "Warning_Dialog")).getMessage().toString());
		TestSupport.press(main, "Warning_Dialog", DialogInterface.BUTTON_POSITIVE);
	}

	/** A wrong code, a code of another length, another firmware version or another device end the link. */
	@Test
	public void refusedConnectionsEndTheLink() {
		MainActivity main = TestSupport.start(MainActivity.class, null).get();

		TestSupport.pickDevice(main);
		// "4321" differs from the "1234" that connectedMain uses, and "123" below is one digit
		// short; both must give the password warning.
		TestSupport.enterCode(main, "4321");
		assertWarning(main, R.string.version_error_device_password);
		TestSupport.waitFor("the link to end", () -> !linkOpen());

		TestSupport.pickDevice(main);
		TestSupport.enterCode(main, "123");
		assertWarning(main, R.string.version_error_device_password);
		TestSupport.waitFor("the link to end", () -> !linkOpen());

		// With mainVersion 2 the version warning comes before any code is asked for, which the
		// null check of the code dialog confirms.
		FlightControllerStandIn.mainVersion = 2;
		TestSupport.pickDevice(main);
		assertWarning(main, R.string.version_error_device_version);
		TestSupport.waitFor("the link to end", () -> !linkOpen());
		assertNull(TestSupport.shown(main, "Input_Code_Dialog"));

		FlightControllerStandIn.mainVersion = 1;
		// mainVersion is put back, so only the device id differs. No warning is awaited for this
		// case, only the link ending with the mode at MODE_STOP.
		FlightControllerStandIn.deviceId = 0x48;
		TestSupport.pickDevice(main);
		TestSupport.waitFor("the link to end", () -> !linkOpen() && G.getMode() == GlobalVariable.MODE_STOP);
		assertNull(TestSupport.shown(main, "Input_Code_Dialog"));
		assertFalse(TestSupport.connected(main));
	}

	@Test
	public void scanButtonDisconnects() {
		MainActivity main = TestSupport.connectedMain();
		// While connected the scan button's label reads as disconnect, and one press must end both
		// the status and the link.
		assertEquals(main.getString(R.string.btn_disconnect), ((TextView) main.findViewById(R.id.btn_scan_text)).getText().toString());
		main.findViewById(R.id.btn_scan).performClick();
		TestSupport.waitFor("disconnected", () -> !TestSupport.connected(main) && !linkOpen());
		assertEquals(main.getString(R.string.text_no_device), ((TextView) main.findViewById(R.id.version_text)).getText().toString());
	}

	/** A device that stops answering: the lost toast, an open page closes, the main screen shows disconnected. */
	@Test
	public void lostConnectionClosesPages() {
		MainActivity main = TestSupport.connectedMain();
		// A second activity is opened over the main screen; the lost connection must finish it.
		ParameterPageActivity page = TestSupport.start(ParameterPageActivity.class, null).get();
		FlightControllerStandIn.silent = true;
		TestSupport.waitFor("the lost connection", () -> !TestSupport.connected(main));
		assertEquals(main.getString(R.string.text_connection_lost), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		TestSupport.waitFor("the link to end", () -> !linkOpen());
	}

	@Test
	public void leavingTheAppEndsTheLink() {
		ActivityController<MainActivity> controller = TestSupport.start(MainActivity.class, null);
		TestSupport.pickDevice(controller.get());
		TestSupport.enterCode(controller.get(), "1234");
		TestSupport.waitFor("connected", () -> TestSupport.connected(controller.get()));

		// A single process entry at IMPORTANCE_CACHED makes ActivityManager report the app as in
		// the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.pelvotix.gpro", 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// Only pause and stop are driven, not destroy. The finishing asserted next must therefore
		// come from the app's own reaction to being in the background.
		controller.pause().stop();
		assertTrue(controller.get().isFinishing());
		TestSupport.waitFor("the link to end", () -> !linkOpen());
	}
}
