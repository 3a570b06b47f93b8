package com.pelvotix.gpro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvotix.gpro.TestSupport;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.FlightControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightControllerStandIn.class)
public class MainTimerTaskTest {
	private GlobalVariable G;
	private MainTimerTask task;
	/**
	 * The handler fills this list on the main looper. tick() clears it first, so each returned
	 * list holds only that tick's messages.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		G = TestSupport.reset();
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TestSupport.ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		socket.connect();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		// The task gets the shared app object, the collecting handler and an already connected
		// socket.
		task = new MainTimerTask(G, handler, socket);
	}

	@After
	public void tearDown() {
		task.cancel();
	}

	private List<Integer> tick() {
		codes.clear();
		task.run();
		TestSupport.idle();
		return codes;
	}

	/** Polling gives up on the third failure in a row; a reply in between starts the count again. */
	@Test
	public void givesUpAfterThreeFailuresInARow() {
		FlightControllerStandIn.silent = true;
		// Silent ticks post nothing until the third failure in a row, which posts -1. The answered
		// tick in between posts 2 and resets the count, so three more silent ticks are needed to
		// reach -1.
		assertEquals(Arrays.asList(), tick());
		assertEquals(Arrays.asList(), tick());
		FlightControllerStandIn.silent = false;
		assertEquals(Arrays.asList(2), tick());
		FlightControllerStandIn.silent = true;
		assertEquals(Arrays.asList(), tick());
		assertEquals(Arrays.asList(), tick());
		assertEquals(Arrays.asList(-1), tick());
	}

	/** Starts setup page 6's multi-write: measure 0, then 80 to the returned property. */
	private Property startMultiWrite() {
		Property pro = G.getSetting().getProperty(Setting.NAME.Collect_High_Scale.ordinal());
		// The four arrays are parallel, one slot per item. Item 0 targets page 11 at index 1, and
		// item 1 targets the property's matrix page and index; both use type 0.
		G.setMultiSettingPage(new int[] {11, pro.matrix[0]});
		G.setMultiDataIndex(new int[] {1, pro.matrix[1]});
		G.setMultiDataType(new int[] {0, 0});
		G.setMultiData(new float[] {0.0f, 80.0f});
		G.setMode(GlobalVariable.MODE_WRITE_MULTI_DATA);
		return pro;
	}

	/** A multi-write (setup page 6) sends each item once, then goes back to polling. */
	@Test
	public void multiWriteSendsEachItemOnce() {
		Property pro = startMultiWrite();

		tick();
		assertEquals(0.0f, FlightControllerStandIn.lastMeasure, 0);
		assertEquals(80.0f, FlightControllerStandIn.settings[pro.matrix[1]], 0);
		assertEquals(GlobalVariable.MODE_CHECK_CONNECT, G.getMode());

		FlightControllerStandIn.lastMeasure = null;
		FlightControllerStandIn.settings[pro.matrix[1]] = 0;
		tick();
		assertNull(FlightControllerStandIn.lastMeasure);
		assertEquals(0.0f, FlightControllerStandIn.settings[pro.matrix[1]], 0);
	}

	/** A multi-write whose later item keeps failing gives up on the third tick, though the first item goes through each time. */
	@Test
	public void multiWriteGivesUpWhenALaterItemKeepsFailing() {
		FlightControllerStandIn.unansweredIndex = startMultiWrite().matrix[1];

		tick();
		tick();
		// After two failing ticks the multi-write is still queued.
		assertEquals(GlobalVariable.MODE_WRITE_MULTI_DATA, G.getMode());
		FlightControllerStandIn.lastMeasure = null;
		tick();
		// The third tick sends item 0 again before it gives up and leaves the multi-write mode.
		assertEquals(0.0f, FlightControllerStandIn.lastMeasure, 0);
		assertNotEquals(GlobalVariable.MODE_WRITE_MULTI_DATA, G.getMode());
	}
}
