/*
 * Robolectric tests, run with the FlightControllerStandIn shadow for Bluetooth devices, of three
 * smaller pieces. They check the introduction page reached from the main screen, WarningDialog
 * fragments keeping their own arguments, and ReminderReceiver posting a notification. Each test
 * starts from TestSupport.reset() and ends with TestSupport.tearDown().
 */
package com.pelvotix.gpro.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.TestSupport;
import com.pelvotix.gpro.introductionpage.IntroductionPageActivity;
import com.pelvotix.gpro.reminder.ReminderReceiver;
import com.pelvotix.gpro.ui.WarningDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.FlightControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightControllerStandIn.class)
public class PagesTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	@Test
	public void introductionOpensFromTheMainScreenAndHomeClosesIt() {
		MainActivity main = TestSupport.start(MainActivity.class, null).get();
		main.findViewById(R.id.btn_introduction).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroductionPageActivity.class.getName(), intent.getComponent().getClassName());

		Activity intro = TestSupport.start(IntroductionPageActivity.class, intent).get();
		// The home button sits inside the included title bar, so it is looked up within that view.
		intro.findViewById(R.id.introduction_titlebar).findViewById(R.id.btn_titlebar_home).performClick();
		assertTrue(intro.isFinishing());
	}

	/** Two warnings built before either shows keep their own texts, also when the screen is recreated. */
	@Test
	public void warningDialogsKeepTheirOwnTexts() {
		ActivityController<MainActivity> main = TestSupport.start(MainActivity.class, null);
		// The second dialog is built but never shown. If its texts leaked into the first, the
		// message would read "two" instead of "one".
		DialogFragment first = WarningDialog.newInstance("first", "one", "yes", null, "no", null);
		WarningDialog.newInstance("second", "two", "ok", null);
		first.show(main.get().getFragmentManager(), "first");
		TestSupport.idle();
		assertEquals("one", shadowOf(TestSupport.dialog(main.get(), "first")).getMessage().toString());
		// Only the first dialog was given a negative label ("no"), so a visible negative button
		// confirms it used its own arguments.
		assertTrue(TestSupport.dialog(main.get(), "first").getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

		// Recreating the activity rebuilds the dialog from its fragment state, which must still
		// carry "one".
		main.recreate();
		TestSupport.idle();
		assertEquals("one", shadowOf(TestSupport.dialog(main.get(), "first")).getMessage().toString());
	}

	@Test
	public void reminderPostsANotificationThatOpensTheApp() {
		Context context = RuntimeEnvironment.getApplication();
		// The broadcast names the receiver class directly, so no intent filter is involved; idling
		// then lets onReceive run.
		context.sendBroadcast(new Intent().setClassName(context, ReminderReceiver.class.getName()));
		TestSupport.idle();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(context.getString(R.string.reminder_title), shadowOf(posted.get(0)).getContentTitle().toString());
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), opens.getComponent().getClassName());
		// Tapping the notification must launch an activity, LoadingActivity, the same screen a
		// normal launch starts with.
		assertTrue(shadowOf(posted.get(0).contentIntent).isActivityIntent());
	}
}
