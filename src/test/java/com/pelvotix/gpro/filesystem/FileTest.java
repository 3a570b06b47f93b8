package com.pelvotix.gpro.filesystem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.TestSupport;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.main.MainActivity;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Parser;
import com.pelvotix.gpro.struct.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.FlightControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightControllerStandIn.class)
public class FileTest {
	private static final String OPEN = "Open_File_Dialog";
	private static final String CREATE = "Create_File_Dialog";
	private GlobalVariable G;
	private File root;

	@Before
	public void setUp() {
		G = TestSupport.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/**
	 * The 62 values step by 0.5, for example distinct(3) gives 3, 3.5, … up to 33.5, all exact in
	 * float.
	 */
	private static float[] distinct(float base) {
		float[] values = new float[62];
		for (int i = 0; i < values.length; i++)
			values[i] = base + i * 0.5f;
		return values;
	}

	/* The values a file holds, decoded by FileEncryption */
	private static float[] content(File file, int type) throws Exception {
		// The type passed must match the type the file was encoded with: FILE_PARA or FILE_SET.
		return Parser.ByteArrayToFloatArray(FileEncryption.decodingDataForC(Files.readAllBytes(file.toPath()), type));
	}

	private static File write(File file, float[] values, int type) throws Exception {
		// Floats become bytes first and are then encoded for the given file type. The file is
		// returned so a test can alter it afterwards.
		Files.write(file.toPath(), FileEncryption.encodingDataForC(Parser.FloatArrayToByteArray(values), type));
		return file;
	}

	/* Clicks a row of the open-file dialog's list */
	private static void pick(MainActivity main, int row) {
		// The open dialog's view is taken as its list. Idling afterwards lets the click's work run
		// before the caller checks anything.
		ListView list = (ListView) shadowOf(TestSupport.dialog(main, OPEN)).getView();
		shadowOf(list).performItemClick(row);
		TestSupport.idle();
	}

	/* New file in the folder the open dialog shows, under the name typed */
	private static void newFile(MainActivity main, String name) {
		// OK on the open dialog brings up the create dialog, whose name field is filled before it
		// is confirmed.
		TestSupport.press(main, OPEN, DialogInterface.BUTTON_POSITIVE);
		AlertDialog create = TestSupport.dialog(main, CREATE);
		((EditText) create.findViewById(R.id.filedialog_input_name)).setText(name);
		TestSupport.press(main, CREATE, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void saveWhileDisconnectedWritesTheAppsValues() throws Exception {
		// Row 0 picked below is expected to enter this folder, so the saved files must land inside
		// it.
		File folder = new File(root, "heli");
		assertTrue(folder.mkdir());
		G.getParameter().setData(distinct(3));
		G.getSetting().setData(distinct(-20));
		MainActivity main = TestSupport.start(MainActivity.class, null).get();

		main.findViewById(R.id.btn_parameter_save).performClick();
		pick(main, 0);
		newFile(main, "trex");
		assertEquals(main.getString(R.string.dialog_toast_save_success), ShadowToast.getTextOfLatestToast());
		// The typed name "trex" gets the .pgpro extension for parameters; settings below get
		// .sgpro.
		assertArrayEquals(distinct(3), content(new File(folder, "trex.pgpro"), FileManager.FILE_PARA), 0);

		// an empty name saves under the time
		main.findViewById(R.id.btn_setting_save).performClick();
		pick(main, 0);
		newFile(main, "");
		assertEquals(main.getString(R.string.dialog_toast_save_success), ShadowToast.getTextOfLatestToast());
		File[] saved = folder.listFiles((dir, name) -> name.endsWith(".sgpro"));
		assertEquals(1, saved.length);
		// Exactly one .sgpro file is expected, named with eight digits, an underscore and six
		// digits.
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_\\d{6}\\.sgpro"));
		assertArrayEquals(distinct(-20), content(saved[0], FileManager.FILE_SET), 0);
	}

	@Test
	public void saveWhileConnectedWritesTheDevicesValues() throws Exception {
		MainActivity main = TestSupport.connectedMain();
		// The device's values change after connecting, so the files must hold what the device
		// returns at save time, not what was read at connect.
		FlightControllerStandIn.parameters = distinct(40);
		FlightControllerStandIn.settings = distinct(-60);

		main.findViewById(R.id.btn_parameter_save).performClick();
		// While connected the open dialog appears only after a wait. No row is picked, so the
		// files land in root.
		TestSupport.waitFor("the open dialog", () -> TestSupport.shown(main, OPEN) != null);
		newFile(main, "device");
		main.findViewById(R.id.btn_setting_save).performClick();
		TestSupport.waitFor("the open dialog", () -> TestSupport.shown(main, OPEN) != null);
		newFile(main, "device");

		assertArrayEquals(distinct(40), content(new File(root, "device.pgpro"), FileManager.FILE_PARA), 0);
		assertArrayEquals(distinct(-60), content(new File(root, "device.sgpro"), FileManager.FILE_SET), 0);
	}

	@Test
	public void loadFillsTheAppAndSendsToTheDevice() throws Exception {
		write(new File(root, "a.pgpro"), distinct(5), FileManager.FILE_PARA);
		write(new File(root, "a.sgpro"), distinct(-5), FileManager.FILE_SET);
		MainActivity main = TestSupport.connectedMain();
		String sent = main.getString(R.string.toast_data_sent);

		main.findViewById(R.id.btn_parameter_load).performClick();
		pick(main, 0);
		// The app's values are checked at once after the pick. The device side is checked only
		// after the sent toast appears.
		assertArrayEquals(distinct(5), G.getParameter().getData(), 0);
		TestSupport.waitFor("parameters sent", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(distinct(5), FlightControllerStandIn.parameters, 0);

		// The toast is reset so the second wait cannot pass on the first load's toast.
		ShadowToast.reset();
		main.findViewById(R.id.btn_setting_load).performClick();
		pick(main, 0);
		assertArrayEquals(distinct(-5), G.getSetting().getData(), 0);
		TestSupport.waitFor("settings sent", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(distinct(-5), FlightControllerStandIn.settings, 0);
	}

	@Test
	public void damagedFileOrNoStorageChangesNothing() throws Exception {
		File file = write(new File(root, "a.pgpro"), distinct(5), FileManager.FILE_PARA);
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Flipping the lowest bit of byte 20 must make the load fail with the format-error toast
		// and leave the parameters at their defaults.
		bytes[20] ^= 1;
		Files.write(file.toPath(), bytes);
		MainActivity main = TestSupport.start(MainActivity.class, null).get();

		main.findViewById(R.id.btn_parameter_load).performClick();
		pick(main, 0);
		assertEquals(main.getString(R.string.dialog_toast_err_format), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new Parameter().getData(), G.getParameter().getData(), 0);

		// With storage removed, the load button refuses with a toast and no open dialog is shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.btn_setting_load).performClick();
		assertEquals(main.getString(R.string.dialog_toast_no_rights_access), ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.shown(main, OPEN));
	}

	@Test
	public void fileManagerReadsBackWhatItWroteAndRejectsOtherFiles() throws Exception {
		String para = new File(root, "p.pgpro").getPath();
		String set = new File(root, "s.sgpro").getPath();
		FileManager files = new FileManager(G);
		assertTrue(files.CheckPermission(FileManager.FILE_WRITE));
		G.getParameter().setData(distinct(1));
		G.getSetting().setData(distinct(2));
		assertEquals(FileManager.FILE_SUCCESS, files.WriteFile(FileManager.FILE_PARA, para));
		assertEquals(FileManager.FILE_SUCCESS, files.WriteFile(FileManager.FILE_SET, set));
		// reset() returns the app to its defaults, so the values checked next can only have come
		// from the files.
		TestSupport.reset();

		assertEquals(FileManager.FILE_SUCCESS, files.ReadFile(FileManager.FILE_PARA, para));
		assertEquals(FileManager.FILE_SUCCESS, files.ReadFile(FileManager.FILE_SET, set));
		assertArrayEquals(distinct(1), G.getParameter().getData(), 0);
		assertArrayEquals(distinct(2), G.getSetting().getData(), 0);

		// Reading a setting file as parameters is a format error.
		assertEquals(FileManager.FILE_ERR_FORMAT, files.ReadFile(FileManager.FILE_PARA, set));
		byte[] good = Files.readAllBytes(new File(para).toPath());
		// A copy of the good bytes with bit 0x10 flipped at offset 100 must give a format error.
		assertEquals(FileManager.FILE_ERR_FORMAT, readChanged(files, para, good, 100));
		// bytes 5 and 6 are the format version, after the length and the id
		assertEquals(FileManager.FILE_ERR_VERSION, readChanged(files, para, good, 5));
		// The failed reads leave the parameters as the last good read set them.
		assertArrayEquals(distinct(1), G.getParameter().getData(), 0);
	}

	/* Reads the file with one byte of good changed */
	private static int readChanged(FileManager files, String path, byte[] good, int at) throws Exception {
		// Every call starts from a fresh copy of the good bytes, so only the one byte named
		// differs from the file FileManager wrote.
		byte[] bytes = good.clone();
		bytes[at] ^= 0x10;
		Files.write(new File(path).toPath(), bytes);
		return files.ReadFile(FileManager.FILE_PARA, path);
	}
}
