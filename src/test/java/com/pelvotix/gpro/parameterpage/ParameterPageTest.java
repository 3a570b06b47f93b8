/*
 * Robolectric tests of the four-tab parameter pager, run against the FlightControllerStandIn
 * shadow, whose static parameters array acts as the device memory. open() brings the app to a
 * connected main screen and then starts the page. Each edit is checked by waiting until the device
 * array holds the value and the app is polling again, then comparing with GlobalVariable's model.
 * Tests that need non-default device values set the array before open().
 */
package com.pelvotix.gpro.parameterpage;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.TestSupport;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Parameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.FlightControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightControllerStandIn.class)
public class ParameterPageTest {
	/**
	 * App-wide state returned by TestSupport.reset(), used to read the parameter model and the
	 * current mode.
	 */
	private GlobalVariable G;
	private ParameterPageActivity page;
	private ViewPager pager;

	@Before
	public void setUp() {
		G = TestSupport.reset();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	private void open() {
		TestSupport.connectedMain();
		page = TestSupport.start(ParameterPageActivity.class, null).get();
		pager = (ViewPager) page.findViewById(R.id.parameter_pager);
	}

	private View onPage(int position, int id) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The lookup
		// finds only pages the pager has already created, so tests read the current page or its
		// neighbour.
		Fragment f = page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.parameter_pager + ":" + position);
		return f.getView().findViewById(id);
	}

	private void click(int id) {
		page.findViewById(id).performClick();
		TestSupport.idle();
	}

	/** Waits until the stand-in holds the value at the parameter's index and the app polls again. */
	private void sent(Parameter.NAME name, float value) {
		// matrix[1] of the parameter's property is the position checked in the device array.
		int index = G.getParameter().getProperty(name.ordinal()).matrix[1];
		// Waiting for MODE_CHECK_CONNECT as well makes sure the write has finished and polling has
		// resumed before the next step.
		TestSupport.waitFor(name + " = " + value, () -> FlightControllerStandIn.parameters[index] == value && G.getMode() == GlobalVariable.MODE_CHECK_CONNECT);
		assertEquals(value, G.getParameter().get(name.ordinal()), 0);
	}

	@Test
	public void tabsNextBackMenuAndHome() {
		open();
		Class<?>[] tabs = { ParameterFragment0.class, ParameterFragment1.class, ParameterFragment2.class, ParameterFragment3.class };
		for (int i = 0; i < tabs.length; i++) {
			// On each tab, back is enabled on every tab but 0 and next on every tab but the last,
			// 3.
			assertEquals(i, pager.getCurrentItem());
			assertEquals(i > 0, page.findViewById(R.id.parameter_pager_btn_back).isEnabled());
			assertEquals(i < 3, page.findViewById(R.id.parameter_pager_btn_next).isEnabled());
			assertEquals(tabs[i], page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.parameter_pager + ":" + i).getClass());
			if (i < 3)
				click(R.id.parameter_pager_btn_next);
		}
		click(R.id.parameter_pager_btn_back);
		assertEquals(2, pager.getCurrentItem());

		click(R.id.parameter_pager_btn_menu);
		ListView menu = TestSupport.list(TestSupport.dialog(page, "Para_Menu_Dialog"));
		assertEquals(4, menu.getCount());
		// Menu positions match tab indexes: item 1 opens tab 1 and closes the menu.
		shadowOf(menu).performItemClick(1);
		TestSupport.idle();
		assertEquals(1, pager.getCurrentItem());
		assertNull(TestSupport.shown(page, "Para_Menu_Dialog"));

		page.findViewById(R.id.parameter_pager_titlebar).findViewById(R.id.btn_titlebar_home).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void heliSizeSeekbarAndButtonsSendTheValue() {
		open();
		Spinner heliSize = (Spinner) onPage(0, R.id.ppf0_heli_size).findViewById(R.id.spt1_spinner);
		heliSize.setSelection(1);
		sent(Parameter.NAME.Heli_Size, 1);

		click(R.id.parameter_pager_btn_next);
		View gain = onPage(1, R.id.ppf1_gyro_gain);
		SeekBar bar = (SeekBar) gain.findViewById(R.id.sbt1_seekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener sees a whole touch: start, new progress, then stop. Progress 70 is expected
		// to arrive as 70.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(70);
		drag.onStopTrackingTouch(bar);
		sent(Parameter.NAME.Swash_Gain, 70);
		assertEquals("70", ((TextView) gain.findViewById(R.id.sbt1_value)).getText().toString());

		// Each plus or minus press moves the value by one: 70, then 71, then two presses down to
		// 69.
		gain.findViewById(R.id.sbt1_plus).performClick();
		sent(Parameter.NAME.Swash_Gain, 71);
		gain.findViewById(R.id.sbt1_minus).performClick();
		gain.findViewById(R.id.sbt1_minus).performClick();
		sent(Parameter.NAME.Swash_Gain, 69);
	}

	@Test
	public void beginnerPresetSetsSecondDefaultsAndSendsAll() {
		float[] device = new Parameter().getData();
		// The device's Heli_Size 1 must survive the preset, which overwrites the other values.
		device[Parameter.NAME.Heli_Size.ordinal()] = 1;
		FlightControllerStandIn.parameters = device;
		open();

		click(R.id.ppf0_beginner_para);
		TestSupport.press(page, "Warning_Dialog", DialogInterface.BUTTON_POSITIVE);

		Parameter p = new Parameter();
		float[] expected = device.clone();
		// Expected result: Heli_Size keeps the device's value, and every other parameter except
		// Length takes its property's defaultValue2.
		for (Parameter.NAME name : Parameter.NAME.values())
			if (name != Parameter.NAME.Heli_Size && name != Parameter.NAME.Length)
				expected[name.ordinal()] = p.getProperty(name.ordinal()).defaultValue2;
		TestSupport.waitFor("the preset sent", () -> java.util.Arrays.equals(expected, FlightControllerStandIn.parameters));
		assertArrayEquals(expected, G.getParameter().getData(), 0);
		// the neighbouring page shows the preset too
		assertEquals("40", ((TextView) onPage(1, R.id.ppf1_gyro_gain).findViewById(R.id.sbt1_value)).getText().toString());
	}

	@Test
	public void tailResetRestoresItsPageAndSendsAll() {
		float[] device = new Parameter().getData();
		// The tail reset is expected to restore only its own page. Rud_Gain and
		// Tail_Cyclic_Compensation go back to defaults, while Swash_Gain keeps 66.
		device[Parameter.NAME.Rud_Gain.ordinal()] = 77;
		device[Parameter.NAME.Tail_Cyclic_Compensation.ordinal()] = 33;
		device[Parameter.NAME.Swash_Gain.ordinal()] = 66;
		FlightControllerStandIn.parameters = device;
		open();
		click(R.id.parameter_pager_btn_next);
		click(R.id.parameter_pager_btn_next);

		click(R.id.ppf2_tail_reset);
		TestSupport.press(page, "Warning_Dialog", DialogInterface.BUTTON_POSITIVE);

		float[] expected = new Parameter().getData();
		expected[Parameter.NAME.Swash_Gain.ordinal()] = 66;
		TestSupport.waitFor("the reset sent", () -> java.util.Arrays.equals(expected, FlightControllerStandIn.parameters));
		// Afterwards the tail page's gyro gain row reads "50".
		assertEquals("50", ((TextView) onPage(2, R.id.ppf2_gyro_gain).findViewById(R.id.sbt1_value)).getText().toString());
	}
}
