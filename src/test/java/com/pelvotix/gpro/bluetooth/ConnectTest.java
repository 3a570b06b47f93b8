package com.pelvotix.gpro.bluetooth;

import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.TestSupport;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.main.MainActivity;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.FlightControllerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightControllerStandIn.class)
public class ConnectTest {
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
		parameters[Parameter.NAME.Rud_Gain.ordinal()] = 77;
		float[] settings = new Setting().getData();
		settings[Setting.NAME.Swash_Type.ordinal()] = 3;
		FlightControllerStandIn.parameters = parameters;
		FlightControllerStandIn.settings = settings;

		MainActivity main = TestSupport.connectedMain();

		assertTrue(((TextView) main.findViewById(R.id.version_text)).getText().toString().endsWith("V1.0"));
		assertArrayEquals(parameters, G.getParameter().getData(), 0);
		assertArrayEquals(settings, G.getSetting().getData(), 0);
		assertEquals(GlobalVariable.MODE_CHECK_CONNECT, G.getMode());
	}
}
