/*
 * Robolectric tests of the main screen's language menu and website button. Each menu row is picked
 * on a fresh MainActivity, which must finish, start its own restart and store language and country
 * in the "innoflight.com" preferences. The restarted screen is then checked through the scan
 * button's label, and a last launch under another default locale checks that the stored choice is
 * applied again.
 */
package com.pelvotix.gpro.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
		// Picking a language changes the process-wide default Locale, so it is set back to US for
		// the tests that follow.
		Locale.setDefault(Locale.US);
	}

	private static String scanText(MainActivity main) {
		return ((TextView) main.findViewById(R.id.btn_scan_text)).getText().toString();
	}

	/** Each menu row restarts the main screen in its language and stores it; a new launch restores it. */
	@Test
	public void languageMenuSwitchesAndIsRestored() {
		// Each row holds language, country and the expected scan button label. Its index is the
		// menu position that is clicked, so the order must match the menu. An empty country is
		// expected to be stored as "".
		String[][] rows = {{"en", "", "Connect"}, {"zh", "TW", "連線"}, {"zh", "CN", "连接"}, {"de", "", "Verbinden"},
				{"fr", "", "Connecter"}, {"ja", "", "接続"}, {"it", "", "Connetti"}};
		for (int row = 0; row < rows.length; row++) {
			MainActivity main = TestSupport.start(MainActivity.class, null).get();
			main.findViewById(R.id.btn_language).performClick();
			AlertDialog menu = TestSupport.dialog(main, "Language_Menu_Dialog");
			shadowOf(TestSupport.list(menu)).performItemClick(row);
			TestSupport.idle();

			assertTrue(main.isFinishing());
			Intent restart = shadowOf(main).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
			SharedPreferences prefs = main.getSharedPreferences("innoflight.com", Context.MODE_PRIVATE);
			assertEquals(rows[row][0], prefs.getString("locale_language", null));
			assertEquals(rows[row][1], prefs.getString("locale_country", null));
			assertEquals(rows[row][2], scanText(TestSupport.start(MainActivity.class, restart).get()));
		}

		// the next launch, in another default locale, switches back to the stored one
		Locale.setDefault(Locale.ENGLISH);
		// After the loop the stored choice is the last row, Italian, so a launch under ENGLISH is
		// expected to finish at once and set the default to it before restarting.
		MainActivity launch = TestSupport.start(MainActivity.class, null).get();
		assertTrue(launch.isFinishing());
		assertEquals(new Locale("it", ""), Locale.getDefault());
		assertEquals("Connetti", scanText(TestSupport.start(MainActivity.class, shadowOf(launch).getNextStartedActivity()).get()));
	}

	@Test
	public void websiteButtonOpensTheWebsite() {
		MainActivity main = TestSupport.start(MainActivity.class, null).get();
		main.findViewById(R.id.btn_website).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(main.getString(R.string.uri_website)), intent.getData());
	}
}
