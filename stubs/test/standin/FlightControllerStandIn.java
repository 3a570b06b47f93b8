// Stand-in for the Bluetooth flight controller, used by tests and runs (no device can be had
// here). It is a Robolectric shadow of BluetoothDevice that answers on the socket's far end; it
// is not part of the app.
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Use with @Config(shadows = FlightControllerStandIn.class). The device state is in the public
 * static fields below; reset() restores the defaults.
 */
@Implements(BluetoothDevice.class)
public class FlightControllerStandIn extends ShadowBluetoothDevice {
	private static final String TAG = "4GXFlightControllerStandIn";
	private static final boolean D = true;

	public static final int FLOATS = 62;
	public static final int STICKS = 12;

	// Device state
	public static volatile int deviceId;
	public static volatile int mainVersion;
	public static volatile int subVersion;
	public static volatile int revVersion;
	public static volatile int code;
	public static volatile float[] parameters;
	public static volatile float[] settings;
	public static volatile int[] sticks;
	// true = requests are read and dropped, nothing is sent
	public static volatile boolean silent;
	// A single write to this setting index is read and not answered; -1 for none
	public static volatile int unansweredIndex;
	// Last measure command value (page 11, index 1), null until one came
	public static volatile Float lastMeasure;

	static {
		reset();
	}

	public static void reset() {
		deviceId = 0x49;
		mainVersion = 1;
		subVersion = 0;
		revVersion = 0;
		code = 1234;
		parameters = new float[FLOATS];
		settings = new float[FLOATS];
		sticks = new int[STICKS];
		for (int i = 0; i < STICKS; i++)
			sticks[i] = 1024;
		silent = false;
		unansweredIndex = -1;
		lastMeasure = null;
	}

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		// The shadow keeps one socket for all calls; clear it so every connection is fresh
		ShadowBluetoothDevice.reset();
		BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
		ShadowBluetoothSocket shadow = shadowOf(socket);
		// Unlike the platform method, which only returns an unconnected socket, this also starts a
		// thread that answers on the socket's far end; as a daemon it does not keep the JVM alive.
		Thread thread = new Thread(new Link(socket, shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()), "FlightControllerStandIn");
		thread.setDaemon(true);
		thread.start();
		return socket;
	}

	/* The far end of one socket: answers requests until the link ends */
	private static class Link implements Runnable {
		private final BluetoothSocket socket;
		private final InputStream in;
		private final OutputStream out;
		private boolean wasConnected = false;

		Link(BluetoothSocket socket, InputStream in, OutputStream out) {
			this.socket = socket;
			this.in = in;
			this.out = out;
		}

		@Override
		public void run() {
			try {
				while (true) {
					byte[] reply = null;
					int b = readByte();
					if (b == 0x50)
						reply = ptmRequest(this);
					else if (b == 0x3F)
						reply = apsmRequest(this);
					if (reply != null && !silent) {
						out.write(reply);
						out.flush();
					}
				}
			} catch (IOException e) {
				if (D) Log.d(TAG, "link ended: " + e);
			}
		}

		/* Polls: the app writes without flush, so a blocking pipe read could wait up to 1 s */
		int readByte() throws IOException {
			while (in.available() == 0) {
				if (socket.isConnected())
					wasConnected = true;
				else if (wasConnected)
					throw new EOFException("socket closed");
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
			int b = in.read();
			if (b < 0)
				throw new EOFException();
			return b;
		}

		byte[] readBytes(int n) throws IOException {
			byte[] data = new byte[n];
			for (int i = 0; i < n; i++)
				data[i] = (byte) readByte();
			return data;
		}
	}

	/* "PTM" request, 0x50 already read */
	private static byte[] ptmRequest(Link link) throws IOException {
		if (link.readByte() != 0x54 || link.readByte() != 0x4D)
			return null;
		int len = link.readByte();
		byte[] body = link.readBytes(len);
		int chk = link.readByte();
		int sum = 0x50 + 0x54 + 0x4D + len;
		for (byte x : body)
			sum += x & 0xFF;
		if ((sum & 0xFF) != chk) {
			if (D) Log.d(TAG, "PTM checksum error");
			return null;
		}
		if (silent)
			return null;

		if (len == 0x01) {
			int c = body[0] & 0xFF;
			if (c <= 0x0D) { // check connect
				int[] s = sticks;
				ByteBuffer buf = le(STICKS * 2);
				for (int i = 0; i < STICKS; i++)
					buf.putShort((short) (i < s.length ? s[i] : 0));
				return ptmReply('R', buf.array(), true);
			}
			if (c == 0x14)
				return ptmReply('S', floatsToBytes(settings), true);
			if (c == 0x15)
				return ptmReply('P', floatsToBytes(parameters), true);
		} else if (len == 0xF9) {
			int control = body[0] & 0xFF;
			float[] values = new float[FLOATS];
			ByteBuffer buf = ByteBuffer.wrap(body, 1, FLOATS * 4).order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < FLOATS; i++)
				values[i] = buf.getFloat();
			if (control == 0x1E) {
				settings = values;
				return ack('A');
			}
			if (control == 0x1F) {
				parameters = values;
				return ack('B');
			}
		} else if (len == 0x06) { // single write
			int page = body[0] & 0xFF;
			int index = body[1] & 0xFF;
			float value = ByteBuffer.wrap(body, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
			if (D) Log.d(TAG, "single write page " + page + " index " + index + " = " + value);
			if (page >= 0x10 && page <= 0x13) {
				store(parameters, index, value);
				return ack('B');
			}
			if (page == 11 && index == 1) // measure command of setup page 6
				lastMeasure = value;
			else if (index == unansweredIndex)
				return null;
			else
				store(settings, index, value);
			return ack('A');
		}
		return null;
	}

	/* "APSM" request, 0x3F already read */
	private static byte[] apsmRequest(Link link) throws IOException {
		byte[] head = link.readBytes(5); // x b2 cmd lenLo lenHi
		int len = (head[3] & 0xFF) + 256 * (head[4] & 0xFF);
		byte[] payload = link.readBytes(len);
		int x = 0;
		for (byte b : head)
			x ^= b & 0xFF;
		for (byte b : payload)
			x ^= b & 0xFF;
		if (x != 0x21) {
			if (D) Log.d(TAG, "APSM checksum error");
			return null;
		}
		if (silent)
			return null;

		int cmd = head[2] & 0xFF;
		if (cmd == 0x00) // device id
			return apsmReply(cmd, new byte[] { (byte) deviceId });
		if (cmd == 0x08) { // version
			int rev = revVersion;
			return apsmReply(cmd, new byte[] { (byte) rev, (byte) (rev >> 8), (byte) subVersion, (byte) mainVersion });
		}
		if (cmd == 0x0A && len == 4) { // password
			int given = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt();
			return apsmReply(cmd, new byte[] { (byte) (given == code ? 1 : 0) });
		}
		return null;
	}

	/* M T P type [len] payload chk, chk = byte sum of all before it */
	private static byte[] ptmReply(int type, byte[] payload, boolean withLength) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x4D);
		frame.write(0x54);
		frame.write(0x50);
		frame.write(type);
		if (withLength)
			frame.write(payload.length);
		frame.write(payload, 0, payload.length);
		int sum = 0;
		for (byte b : frame.toByteArray())
			sum += b & 0xFF;
		frame.write(sum & 0xFF);
		return frame.toByteArray();
	}

	private static byte[] ack(int type) {
		return ptmReply(type, new byte[] { 0x00 }, false);
	}

	/* 3F x id cmd lenLo lenHi payload, x = 0x21 XOR every byte after it */
	private static byte[] apsmReply(int cmd, byte[] payload) {
		byte[] frame = new byte[6 + payload.length];
		frame[0] = 0x3F;
		frame[2] = (byte) deviceId;
		frame[3] = (byte) cmd;
		frame[4] = (byte) payload.length;
		frame[5] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, frame, 6, payload.length);
		int x = 0x21;
		for (int i = 2; i < frame.length; i++)
			x ^= frame[i] & 0xFF;
		frame[1] = (byte) x;
		return frame;
	}

	private static void store(float[] store, int index, float value) {
		if (index < store.length)
			store[index] = value;
	}

	private static byte[] floatsToBytes(float[] values) {
		ByteBuffer buf = le(FLOATS * 4);
		for (int i = 0; i < FLOATS; i++)
			buf.putFloat(i < values.length ? values[i] : 0f);
		return buf.array();
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}
}
