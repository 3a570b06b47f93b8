/*
 * Robolectric tests of the launch path. They cover LoadingActivity's timed hand-off to
 * FirstActivity or MainActivity, chosen by the stored "agreement" preference, and what a recreated
 * or early-destroyed splash does. They also cover FirstActivity's consent checkbox, which gates
 * the start button and writes that preference. The hand-off runs on a timer thread, so the tests
 * poll with TestSupport.waitFor instead of only idling the main looper.
 */
package com.pelvotix.gpro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	private static void storeAgreement(String value) {
		// commit() writes synchronously, so the value is in place before the next splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("innoflight.com", Context.MODE_PRIVATE).edit().putString("agreement", value).commit();
	}

	/** The splash waits 2 s, then opens the consent page, or the main screen once consent is stored. */
	@Test
	public void launchOpensConsentThenMainScreen() {
		long begin = System.currentTimeMillis();
		Activity loading = TestSupport.start(LoadingActivity.class, null).get();
		// the timer thread starts the next screen, then finishes the splash
		TestSupport.waitFor("the consent page", loading::isFinishing);
		// The lower bound checks that the splash really waited its 2 s and did not hand off at
		// once.
		assertTrue(System.currentTimeMillis() - begin >= 2000);
		assertEquals(FirstActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());

		storeAgreement("agree");
		Activity again = TestSupport.start(LoadingActivity.class, null).get();
		// peek leaves the recorded start in place, so the next line can take it and check its
		// target.
		TestSupport.waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** A splash rotated before its 2 s opens the next screen once, and a closed one opens none. */
	@Test
	public void rotatedOrClosedSplashOpensTheNextScreenOnce() throws InterruptedException {
		ActivityController<LoadingActivity> rotated = TestSupport.start(LoadingActivity.class, null);
		// recreate() mimics a rotation before the timer fires. The second splash is set up and
		// destroyed straight away, mimicking one closed early.
		rotated.recreate();
		Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy();
		TestSupport.waitFor("the consent page", rotated.get()::isFinishing);
		// Gives any duplicate timer time to fire before the recorded starts are counted.
		Thread.sleep(500);

		assertEquals(FirstActivity.class.getName(), shadowOf(rotated.get()).getNextStartedActivity().getComponent().getClassName());
		// A null here means only one start was recorded after the consent page.
		assertNull(shadowOf(rotated.get()).getNextStartedActivity());
	}

	@Test
	public void consentEnablesStartAndIsStored() {
		FirstActivity first = TestSupport.start(FirstActivity.class, null).get();
		Button start = (Button) first.findViewById(R.id.first_use_start);
		CheckBox agree = (CheckBox) first.findViewById(R.id.first_use_agree);

		// The start button begins disabled and follows each check and uncheck of the box.
		assertFalse(start.isEnabled());
		agree.performClick();
		assertTrue(start.isEnabled());
		agree.performClick();
		assertFalse(start.isEnabled());

		agree.performClick();
		start.performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());
		assertEquals("agree", first.getSharedPreferences("innoflight.com", Context.MODE_PRIVATE).getString("agreement", null));
	}
}
