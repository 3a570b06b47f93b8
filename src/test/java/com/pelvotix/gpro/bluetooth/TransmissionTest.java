package com.pelvotix.gpro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.pelvotix.gpro.TestSupport;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

import standin.FlightControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightControllerStandIn.class)
public class TransmissionTest {
	private GlobalVariable G;
	private BluetoothSocket socket;
	private Transmission T;

	@Before
	public void setUp() throws Exception {
		G = TestSupport.reset();
		socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TestSupport.ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		socket.connect();
		T = new Transmission(socket.getInputStream(), socket.getOutputStream(), G);
	}

	@After
	public void tearDown() throws Exception {
		socket.close();
		TestSupport.tearDown();
	}

	/**
	 * The 62 values step by 1.25, so a swapped, dropped or shifted value fails an exact
	 * comparison. For example, distinct(-7) runs -7, -5.75, … up to -7 + 61 × 1.25 = 69.25, and
	 * all of these are exact in float.
	 */
	private static float[] distinct(float base) {
		float[] values = new float[62];
		for (int i = 0; i < values.length; i++)
			values[i] = base + i * 1.25f;
		return values;
	}

	@Test
	public void writtenFramesArriveAsTheAppsValues() {
		G.getParameter().setData(distinct(-7));
		G.getSetting().setData(distinct(300));

		assertEquals(Transmission.DATA_SUCCESS, T.WriteParameterData());
		assertEquals(Transmission.DATA_SUCCESS, T.WriteSettingData());

		assertArrayEquals(distinct(-7), FlightControllerStandIn.parameters, 0);
		assertArrayEquals(distinct(300), FlightControllerStandIn.settings, 0);
	}

	@Test
	public void readFramesFillTheApp() {
		FlightControllerStandIn.parameters = distinct(11);
		FlightControllerStandIn.settings = distinct(-500);

		assertEquals(Transmission.DATA_SUCCESS, T.ReadParameterData());
		assertEquals(Transmission.DATA_SUCCESS, T.ReadSettingData());

		assertArrayEquals(distinct(11), G.getParameter().getData(), 0);
		assertArrayEquals(distinct(-500), G.getSetting().getData(), 0);
	}

	@Test
	public void checkConnectFillsTheRadio() {
		// Twelve channel values are set, including 0 and 2047. CheckConnect must report
		// DATA_SUCCESS_RADIO and copy each of the first STICKS values into the app's radio.
		FlightControllerStandIn.sticks = new int[] { 324, 1724, 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 2047, 0 };

		assertEquals(Transmission.DATA_SUCCESS_RADIO, T.CheckConnect(0));

		for (int i = 0; i < FlightControllerStandIn.STICKS; i++)
			assertEquals(FlightControllerStandIn.sticks[i], G.getRadio().get(i));
	}

	@Test
	public void singleWriteLandsAtThePropertysIndex() {
		Property rudGain = G.getParameter().getProperty(Parameter.NAME.Rud_Gain.ordinal());

		// The property's matrix entries are passed as page and index, with type 1. Only Rud_Gain
		// may change on the device; every other parameter and all settings must stay at their
		// defaults.
		assertEquals(Transmission.DATA_SUCCESS, T.WriteSingleData(rudGain.matrix[0], rudGain.matrix[1], 1, 77.5f));

		float[] expected = new Parameter().getData();
		expected[Parameter.NAME.Rud_Gain.ordinal()] = 77.5f;
		assertArrayEquals(expected, FlightControllerStandIn.parameters, 0);
		assertArrayEquals(new Setting().getData(), FlightControllerStandIn.settings, 0);
	}

	@Test
	public void deviceFaultsAreReported() {
		FlightControllerStandIn.mainVersion = 2;
		assertEquals(Transmission.DATA_ERR_DEVICE_VERSION, T.AskVersion());
		// a parameter page acknowledges 'B', which a setting write (type 0) does not take
		assertEquals(Transmission.DATA_ERR_RETURN, T.WriteSingleData(0x12, 8, 0, 1f));

		// a 'C' reply: the sum of M T P C 0 is 0x134, so 0x34 is its checksum
		assertEquals(Transmission.DATA_SUCCESS, answering(0x34).CheckConnect(0));
		// A checksum one above the low byte of the sum is rejected.
		assertEquals(Transmission.DATA_ERR_CHKSUM, answering(0x35).CheckConnect(0));

		FlightControllerStandIn.silent = true;
		assertEquals(Transmission.DATA_ERR_TIMEOUT, T.CheckConnect(0));
	}

	/* A device that answers the first request with a 'C' frame ending in the checksum given */
	private Transmission answering(int checksum) {
		// The reply is six bytes: four letters, a zero byte and the checksum given.
		final byte[] reply = { 0x4D, 0x54, 0x50, 0x43, 0x00, (byte) checksum };
		final ByteArrayOutputStream request = new ByteArrayOutputStream();
		InputStream in = new InputStream() {
			int next;

			@Override
			public int available() {
				// Nothing is available until Transmission has written its request into the byte
				// stream, so the reply only shows up after a request. From then on the count is
				// the number of reply bytes left.
				return request.size() == 0 ? 0 : reply.length - next;
			}

			@Override
			public int read() {
				// Masking with 0xFF returns each byte as 0 to 255, as InputStream.read requires.
				// -1 marks the end after all six bytes are read.
				return available() > 0 ? reply[next++] & 0xFF : -1;
			}
		};
		return new Transmission(in, request, G);
	}
}
