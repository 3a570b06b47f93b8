/*
 * Robolectric tests of the setup flow, run against the FlightControllerStandIn shadow.
 * SettingPageFirstActivity either reads the device's setup or writes defaults after two
 * confirmations, and SettingPageActivity pages through the settings. The shadow's static settings,
 * sticks and lastMeasure fields hold the device state; tests change them directly, sometimes while
 * the app polls. sent() and measured() wait for the app's writes. The helpers idle the main looper
 * after each click or drag, so posted work runs before the next check.
 */
package com.pelvotix.gpro.settingpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.TestSupport;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.FlightControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightControllerStandIn.class)
public class SettingPageTest {
	/**
	 * Positions in FlightControllerStandIn.sticks that the tests treat as pitch, aileron and
	 * rudder.
	 */
	private static final int PIT = 0, ALE = 1, RUD = 3;
	private GlobalVariable G;
	private SettingPageFirstActivity first;
	private SettingPageActivity page;

	@Before
	public void setUp() {
		G = TestSupport.reset();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** The first setup page on a connected app; returns the pager activity it started, if any. */
	private Intent openFirst(int button) {
		TestSupport.connectedMain();
		first = TestSupport.start(SettingPageFirstActivity.class, null).get();
		// Clears starts recorded earlier, so only the button's own start is returned; null means
		// the button started nothing.
		shadowOf(first).clearNextStartedActivities();
		first.findViewById(button).performClick();
		TestSupport.idle();
		return shadowOf(first).getNextStartedActivity();
	}

	private void openPager() {
		// The pager is opened through the intent that the use-existing button produces, as in the
		// app.
		Intent intent = openFirst(R.id.spff_use_existing_setup);
		page = TestSupport.start(SettingPageActivity.class, intent).get();
	}

	private View onPage(int position, int id) {
		// Same FragmentPagerAdapter tag as in the app. The lookup finds only created pages, so
		// tests move to a page before reading it.
		Fragment f = page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.setting_pager + ":" + position);
		return f.getView().findViewById(id);
	}

	private void next() {
		page.findViewById(R.id.setting_pager_btn_next).performClick();
		TestSupport.idle();
	}

	private void click(View v) {
		v.performClick();
		TestSupport.idle();
	}

	private void confirm(View v) {
		click(v);
		// Changes that need confirmation show a Warning_Dialog, and its positive button carries
		// the change out.
		TestSupport.press(page, "Warning_Dialog", DialogInterface.BUTTON_POSITIVE);
	}

	/** A user drag to the progress, as the SeekBar reports it. */
	private static void drag(View row, int barId, int progress) {
		SeekBar bar = (SeekBar) row.findViewById(barId);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		// setProgress alone reports fromUser as false, so the change is reported again as a user's
		// before the touch ends.
		l.onProgressChanged(bar, progress, true);
		l.onStopTrackingTouch(bar);
		TestSupport.idle();
	}

	private static Spinner spinner(View row, int id) {
		return (Spinner) row.findViewById(id);
	}

	/**
	 * Waits until the stand-in holds the value at the setting's index and the app polls again, with
	 * no tick running: a multi-write sets polling after each item, and its tick would set it again.
	 */
	private void sent(Setting.NAME name, float value) {
		int index = G.getSetting().getProperty(name.ordinal()).matrix[1];
		// The final assert requires the app's model to hold exactly the written float.
		TestSupport.waitFor(name + " = " + value, () -> FlightControllerStandIn.settings[index] == value && G.getMode() == GlobalVariable.MODE_CHECK_CONNECT && !TestSupport.tickRunning());
		assertEquals(value, G.getSetting().get(name.ordinal()), 0);
	}

	private void measured(float value) {
		// equals() stays false while lastMeasure is null. Clearing it afterwards makes the next
		// call wait for a new measure write instead of matching the old one.
		TestSupport.waitFor("measure " + value, () -> Float.valueOf(value).equals(FlightControllerStandIn.lastMeasure) && G.getMode() == GlobalVariable.MODE_CHECK_CONNECT && !TestSupport.tickRunning());
		FlightControllerStandIn.lastMeasure = null;
	}

	private static float[] deviceWithOwnSetup() {
		// Starts from the defaults and changes a few items, so the device differs from what a new
		// setup would write.
		float[] device = new Setting().getData();
		device[Setting.NAME.Ch_Number_Pit.ordinal()] = 1;
		device[Setting.NAME.Ch_Number_Thr.ordinal()] = 6;
		device[Setting.NAME.Swash_Type.ordinal()] = 3;
		device[Setting.NAME.Gear_Ratio.ordinal()] = 15;
		device[Setting.NAME.Rud_Llimit.ordinal()] = 120;
		return device;
	}

	@Test
	public void useExistingSetupOpensThePagesWithTheDeviceChannels() {
		FlightControllerStandIn.settings = deviceWithOwnSetup();
		Intent intent = openFirst(R.id.spff_use_existing_setup);

		assertEquals(SettingPageActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(intent.getBooleanExtra("NewSetupFlag", false));
		assertTrue(first.isFinishing());
		// The pitch 1 and throttle 6 from deviceWithOwnSetup appear as the first and fifth entries
		// of the temporary channel list.
		assertArrayEquals(new int[] { 1, 2, 3, 4, 6, 5, 7, 8 }, G.getTempChannel());
	}

	@Test
	public void createNewSetupAsksTwiceThenSendsTheDefaults() {
		FlightControllerStandIn.settings = deviceWithOwnSetup();
		// The first press only shows a warning and starts nothing, so null comes back.
		assertNull(openFirst(R.id.spff_create_new_setup));

		TestSupport.press(first, "Warning_Dialog", DialogInterface.BUTTON_POSITIVE);
		// After the first confirmation a second warning is showing and the page is still open;
		// only the second press writes the defaults.
		assertNotNull(TestSupport.shown(first, "Warning_Dialog"));
		assertFalse(first.isFinishing());
		TestSupport.press(first, "Warning_Dialog", DialogInterface.BUTTON_POSITIVE);

		float[] defaults = new Setting().getData();
		TestSupport.waitFor("defaults sent", () -> Arrays.equals(defaults, FlightControllerStandIn.settings));
		Intent intent = shadowOf(first).getNextStartedActivity();
		assertEquals(SettingPageActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("NewSetupFlag", false));
		// With the defaults, the first and fifth entries swap to 6 and 1.
		assertArrayEquals(new int[] { 6, 2, 3, 4, 1, 5, 7, 8 }, G.getTempChannel());
	}

	@Test
	public void eachPageSendsWhatIsChanged() {
		openPager();
		// page 2: receiver and binding
		View receiver = onPage(0, R.id.spf2_receiver);
		// Receiver position 4 is expected to be sent as type 5, which disables the third box.
		// Position 2 sends type 2, after which clicking the box sends Binding_Mode 2.
		spinner(receiver, R.id.sr_receiver).setSelection(4);
		sent(Setting.NAME.Receiver_Type, 5);
		assertFalse(receiver.findViewById(R.id.sr_check3).isEnabled());
		spinner(receiver, R.id.sr_receiver).setSelection(2);
		sent(Setting.NAME.Receiver_Type, 2);
		click(receiver.findViewById(R.id.sr_check3));
		sent(Setting.NAME.Binding_Mode, 2);

		// page 3: mount type and blade direction, each confirmed
		next();
		// The radio choices on pages 3 and 4 go out only after their warning is confirmed, while
		// the servo reverse box is sent without one.
		confirm(page.findViewById(R.id.spf3_mount_type_2));
		sent(Setting.NAME.Mount_Type, 2);
		confirm(page.findViewById(R.id.spf3_blade_dir_1));
		sent(Setting.NAME.Blade_Dir, 0);

		// page 4: pitch direction, swash type, servo reverse
		next();
		confirm(page.findViewById(R.id.spf4_pit_dir_1));
		sent(Setting.NAME.Pit_Dir, 0);
		confirm(page.findViewById(R.id.spf4_swash_type_3));
		sent(Setting.NAME.Swash_Type, 3);
		click(page.findViewById(R.id.spf4_servo_rev_ele_rev));
		sent(Setting.NAME.Servo_Rev_Ele, 1);

		// page 5: a trim
		next();
		// Bar progress is not the stored value: progress 60 is expected to arrive as 10.
		drag(onPage(3, R.id.spf5_sub_trim_ale), R.id.sbt2_seekbar, 60);
		sent(Setting.NAME.Subtrim_Ale, 10);

		// page 6: opening it releases the measure; a scale, measure, neutral, release
		FlightControllerStandIn.settings[Setting.NAME.Collect_High_Scale.ordinal()] = -1;
		// The device's Collect_High_Scale is set to -1 first, so a 50 seen afterwards must have
		// been written by the app after page 6 opened.
		next();
		measured(0);
		sent(Setting.NAME.Collect_High_Scale, 50);
		drag(onPage(4, R.id.spf6_cyclic_scale), R.id.sbt3_seekbar, 30);
		// Progress 30 is expected to arrive as 80.
		sent(Setting.NAME.Cyclic_Scale, 80);
		// Measure writes 1, while neutral and release write 0.
		click(page.findViewById(R.id.spf6_measure));
		measured(1);
		click(page.findViewById(R.id.spf6_neutral));
		measured(0);
		// Release also rewrites Collect_High_Scale, so the device value is set to -1 again to
		// prove it.
		FlightControllerStandIn.settings[Setting.NAME.Collect_High_Scale.ordinal()] = -1;
		click(page.findViewById(R.id.spf6_release));
		measured(0);
		sent(Setting.NAME.Collect_High_Scale, 50);

		// page 7: tail servo direction and limit
		next();
		spinner(onPage(5, R.id.spf7_servo_rev_rud), R.id.spt1_spinner).setSelection(1);
		sent(Setting.NAME.Servo_Rev_Rud, 1);
		drag(onPage(5, R.id.spf7_rud_l_limit), R.id.sbt2_seekbar, 20);
		// Progress 20 is expected to arrive as 70.
		sent(Setting.NAME.Rud_Llimit, 70);

		// page 8: throttle range
		next();
		drag(onPage(6, R.id.spf8_max_thr), R.id.sbt1_seekbar, 50);
		// The same progress 50 gives 1374 on the maximum row and 674 on the minimum row, so the
		// two bars map to different ranges.
		sent(Setting.NAME.Max_Thr, 1374);
		drag(onPage(6, R.id.spf8_min_thr), R.id.sbt1_seekbar, 50);
		sent(Setting.NAME.Min_Thr, 674);

		// page 9: governor
		next();
		spinner(onPage(7, R.id.spf9_governor_mode), R.id.spt1_spinner).setSelection(2);
		sent(Setting.NAME.Governor_Mode, 2);
		drag(onPage(7, R.id.spf9_gear_ratio), R.id.sbt2_seekbar, 7);
		// Progress 7 is expected to arrive as 12.
		sent(Setting.NAME.Gear_Ratio, 12);
	}

	private boolean swipes() {
		// The result of onTouchEvent for a fresh down event serves as the check of whether the
		// pager allows swiping.
		SettingViewPager pager = (SettingViewPager) page.findViewById(R.id.setting_pager);
		long now = SystemClock.uptimeMillis();
		return pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	private int errorColour(int row) {
		// Text colour of the row's error sign, compared with opaque red 0xFFFF0000 and opaque
		// white 0xFFFFFFFF.
		return ((TextView) onPage(0, row).findViewById(R.id.sc_error_sign)).getCurrentTextColor();
	}

	@Test
	public void twoChannelsOnOneNumberAreRedAndLockPagingUntilMended() {
		openPager();
		assertTrue(swipes());
		// aileron onto the pitch channel 6
		spinner(onPage(0, R.id.spf2_ch_number_ale), R.id.sc_channel).setSelection(5);
		// Spinner position 5 is channel 6, which pitch holds by default, so both rows clash.
		TestSupport.idle();

		assertEquals(0xFFFF0000, errorColour(R.id.spf2_ch_number_pit));
		assertEquals(0xFFFF0000, errorColour(R.id.spf2_ch_number_ale));
		assertEquals(0xFFFFFFFF, errorColour(R.id.spf2_ch_number_ele));
		assertFalse(page.findViewById(R.id.setting_pager_btn_next).isEnabled());
		assertFalse(page.findViewById(R.id.setting_pager_btn_menu).isEnabled());
		assertFalse(swipes());
		assertNotNull(TestSupport.shown(page, "Warning_Dialog"));
		// While the clash lasts, next, menu and swiping are locked, a warning shows, and the model
		// still holds aileron's old channel 2.
		assertEquals(2, G.getSetting().get(Setting.NAME.Ch_Number_Ale.ordinal()), 0);

		// pitch onto the aileron's old channel 2
		spinner(onPage(0, R.id.spf2_ch_number_pit), R.id.sc_channel).setSelection(1);
		// Moving pitch to 2 ends the clash, and only then are both new channel numbers sent.
		TestSupport.idle();

		assertEquals(0xFFFFFFFF, errorColour(R.id.spf2_ch_number_pit));
		assertEquals(0xFFFFFFFF, errorColour(R.id.spf2_ch_number_ale));
		assertTrue(page.findViewById(R.id.setting_pager_btn_next).isEnabled());
		assertTrue(swipes());
		TestSupport.waitFor("channels sent", () -> FlightControllerStandIn.settings[Setting.NAME.Ch_Number_Pit.ordinal()] == 2
				&& FlightControllerStandIn.settings[Setting.NAME.Ch_Number_Ale.ordinal()] == 6);
	}

	private void waitEnabled(String what, View high, View low, boolean highOn, boolean lowOn) {
		TestSupport.waitFor(what, () -> high.isEnabled() == highOn && low.isEnabled() == lowOn);
	}

	@Test
	public void sticksMoveTheChannelBarsAndUnlockOneSide() {
		// The sticks are set before opening, so the first poll already sees them.
		FlightControllerStandIn.sticks[PIT] = 1724;
		FlightControllerStandIn.sticks[ALE] = 674;
		openPager();
		View pit = onPage(0, R.id.spf2_ch_number_pit);
		View ale = onPage(0, R.id.spf2_ch_number_ale);
		// 1724 lies 700 above and 674 lies 350 below the 1024 that reset() gives every stick. The
		// bars are expected at 200 and 50, and the labels at 100% and -50%.
		TestSupport.waitFor("the bars follow the sticks", () -> ((SeekBar) pit.findViewById(R.id.sc_seekbar)).getProgress() == 200
				&& ((SeekBar) ale.findViewById(R.id.sc_seekbar)).getProgress() == 50);
		assertEquals("100%", ((TextView) pit.findViewById(R.id.sc_value)).getText().toString());
		assertEquals("-50%", ((TextView) ale.findViewById(R.id.sc_value)).getText().toString());

		// Jumps straight to page 6 (position 4). Collect high scale is expected to be usable only
		// with pitch high, the elevator low trim only with pitch low, and neither at centre.
		page.setCurrentPage(4);
		TestSupport.idle();
		View high = onPage(4, R.id.spf6_collect_high_scale).findViewById(R.id.sbt2_seekbar);
		View low = onPage(4, R.id.spf6_ele_low_trim).findViewById(R.id.sbt1_plus);
		waitEnabled("pitch high", high, low, true, false);
		FlightControllerStandIn.sticks[PIT] = 1024;
		waitEnabled("pitch centred", high, low, false, false);
		FlightControllerStandIn.sticks[PIT] = 324;
		waitEnabled("pitch low", high, low, false, true);

		next();
		View left = onPage(5, R.id.spf7_rud_l_limit).findViewById(R.id.sbt2_seekbar);
		View right = onPage(5, R.id.spf7_rud_r_limit).findViewById(R.id.sbt2_plus);
		// The same rule holds for the rudder limits on page 7: the right limit unlocks at 1724,
		// the left at 324, and neither at 1024.
		FlightControllerStandIn.sticks[RUD] = 1724;
		waitEnabled("rudder right", right, left, true, false);
		FlightControllerStandIn.sticks[RUD] = 1024;
		waitEnabled("rudder centred", right, left, false, false);
		FlightControllerStandIn.sticks[RUD] = 324;
		waitEnabled("rudder left", right, left, false, true);
	}
}
