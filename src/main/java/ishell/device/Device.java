/*
 * Base device class that owns the listener lists, the current message mode and the framing state,
 * and turns incoming bytes into plain-text or packet callbacks. Subclasses hand their input stream
 * to processInput. In packet mode each byte goes through decode, a small state machine that
 * buffers a frame and passes the finished packet to dispatch. Listeners are either general or
 * keyed by message type, and setNext copies both kinds to a following device. Operation results
 * and progress go to the general listeners, and the mode follows the message_mode setting through
 * a listener.
 */
package ishell.device;

import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Category;

/**
 * Base of every device connection: keeps the listeners, decodes the incoming byte stream by the
 * message mode and reports the progress and outcome of operations.
 * <p>
 * In packet mode a frame is <code>10 02 &lt;type&gt; &lt;content&gt; 10 03</code>, where every
 * 0x10 inside the frame is doubled. In plain mode the bytes are passed on as they come.
 */
public abstract class Device extends iSenseDevice
{
	static Category logger = Logging.get(Device.class);

	/**
	 * DLE escapes the next byte: DLE STX opens a frame, DLE ETX closes it, and DLE DLE is a
	 * literal 0x10.
	 */
	private static final int DLE = 0x10, STX = 0x02, ETX = 0x03;

	MessageMode messageMode = MessageMode.PLAIN;

	/**
	 * Copy-on-write lists let the callbacks below iterate while listeners are added or removed on
	 * another thread.
	 */
	private List<iSenseDeviceListener> listeners = new CopyOnWriteArrayList<iSenseDeviceListener>();
	/**
	 * The map is guarded by its own monitor, and each per-type list is copy-on-write so dispatch
	 * can iterate it outside that lock.
	 */
	private Map<Integer, List<iSenseDeviceListener>> typeListeners = new HashMap<Integer, List<iSenseDeviceListener>>();

	/** The running operation, if any; cancelOperation asks it to stop. */
	protected OperationThread operationThread;

	/**
	 * Decoder state is kept between processInput calls, so a frame split across reads is joined;
	 * for example 10 02 01 in one read and 41 10 03 in the next still give one packet [01 41].
	 */
	private ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private boolean inFrame = false;
	private boolean escape = false;

	public Device()
	{
		try
		{
			Settings settings = Settings.instance();
			// The stored int is the ordinal of the mode.
			messageMode = MessageMode.values()[settings.getInt(SettingsKey.message_mode)];
			settings.addSettingsListener(new MessageModeListener(this), SettingsKey.message_mode);
		}
		catch (Error e)
		{
			// No settings yet (the NullDevice made when the class loads): keep the default mode
		}
	}

	public abstract Operation getOperation();

	public abstract void disconnect();

	public boolean isBusy()
	{
		Operation op = getOperation();
		// A null operation counts as idle, the same as Operation.NONE.
		return op != null && op != Operation.NONE;
	}

	public boolean isConnected()
	{
		return false;
	}

	public boolean reset()
	{
		return false;
	}

	public void registerListener(iSenseDeviceListener l)
	{
		// A listener added twice is kept once, so it is not called twice for one message through
		// this list.
		if (!listeners.contains(l)) listeners.add(l);
	}

	/** Also drops the listener's registrations for single message types. */
	public void deregisterListener(iSenseDeviceListener l)
	{
		listeners.remove(l);
		synchronized (typeListeners)
		{
			for (List<iSenseDeviceListener> list : typeListeners.values())
				list.remove(l);
		}
	}

	public void registerListener(iSenseDeviceListener l, int messageType)
	{
		List<iSenseDeviceListener> list = typeList(messageType);
		if (!list.contains(l)) list.add(l);
	}

	public void deregisterListener(iSenseDeviceListener l, int messageType)
	{
		typeList(messageType).remove(l);
	}

	private List<iSenseDeviceListener> typeList(int messageType)
	{
		synchronized (typeListeners)
		{
			List<iSenseDeviceListener> list = typeListeners.get(messageType);
			// Lists are created on first use and never removed, so even a lookup for a type from
			// dispatch leaves an empty list behind.
			if (list == null)
				typeListeners.put(messageType, list = new CopyOnWriteArrayList<iSenseDeviceListener>());
			return list;
		}
	}

	/** Hands every registration over to the device that follows this one. */
	void setNext(Device next)
	{
		// The following device only gains registrations; this device keeps its own lists.
		for (iSenseDeviceListener l : listeners)
			next.registerListener(l);
		synchronized (typeListeners)
		{
			for (Map.Entry<Integer, List<iSenseDeviceListener>> e : typeListeners.entrySet())
				for (iSenseDeviceListener l : e.getValue())
					next.registerListener(l, e.getKey());
		}
	}

	public void cancelOperation(Operation o)
	{
		OperationThread t = operationThread;
		// Only a running operation of the given kind is stopped, and listeners are told right
		// after the stop is requested.
		if (t != null && t.getOperation() == o)
		{
			t.requestStop();
			for (iSenseDeviceListener l : listeners)
				l.operationCanceled(o);
		}
	}

	public void operationDone(Operation op, Object result)
	{
		// Cleared before notifying, so a listener that starts a new operation from its callback
		// does not have it wiped out afterwards.
		operationThread = null;
		for (iSenseDeviceListener l : listeners)
			l.operationDone(op, result);
	}

	protected void operationProgress(Operation op, float progress)
	{
		for (iSenseDeviceListener l : listeners)
			l.operationProgress(op, progress);
	}

	/** Decodes what the stream has available, by the current message mode. */
	protected void processInput(InputStream in)
	{
		try
		{
			// Reads only what is already buffered, so the call does not wait for more input; the
			// count actually read then replaces n.
			int n = in.available();
			if (n <= 0) return;
			byte[] buf = new byte[n];
			n = in.read(buf, 0, n);
			if (n <= 0) return;
			if (messageMode == MessageMode.PLAIN)
			{
				// The data is copied to exactly n bytes, since read may return fewer bytes than
				// were allocated.
				byte[] data = new byte[n];
				System.arraycopy(buf, 0, data, 0, n);
				MessagePlainText text = new MessagePlainText(data);
				for (iSenseDeviceListener l : listeners)
					try
					{
						l.receivePlainText(text);
					}
					catch (RuntimeException e)
					{
						logger.warn("Listener failed on plain text: " + e, e);
					}
				return;
			}
			// Bytes are masked to 0..255 so the comparisons with DLE, STX and ETX also hold for
			// values above 0x7F.
			for (int i = 0; i < n; i++)
				decode(buf[i] & 0xFF);
		}
		catch (IOException e)
		{
			logger.warn("Error while reading input: " + e, e);
		}
	}

	private void decode(int b)
	{
		if (escape)
		{
			escape = false;
			// DLE STX always restarts and drops any partial frame; for example 10 02 05 10 02 06
			// 10 03 delivers only the frame [06].
			if (b == STX)
			{
				frame.reset();
				inFrame = true;
			}
			else if (b == ETX && inFrame)
			{
				inFrame = false;
				// An empty frame, 10 02 10 03, is dropped without being dispatched.
				if (frame.size() > 0)
				{
					byte[] data = frame.toByteArray();
					dispatch(MessagePacket.parse(data, 0, data.length));
				}
			}
			else if (b == DLE && inFrame)
			{
				frame.write(DLE);
			}
			else
			{
				// Any other escaped byte, or ETX or DLE outside a frame, abandons the current
				// frame until the next DLE STX.
				inFrame = false;
			}
		}
		else if (b == DLE)
		{
			escape = true;
		}
		else if (inFrame)
		{
			// Bytes outside a frame are discarded.
			frame.write(b);
		}
	}

	private void dispatch(MessagePacket p)
	{
		for (iSenseDeviceListener l : listeners)
			deliver(l, p);
		// Type listeners are called after the general ones, so a listener registered in both gets
		// the packet twice.
		for (iSenseDeviceListener l : typeList(p.getType()))
			deliver(l, p);
	}

	/** A listener that throws is logged; the others and the rest of the input still get theirs. */
	private void deliver(iSenseDeviceListener l, MessagePacket p)
	{
		try
		{
			l.receivePacket(p);
		}
		catch (RuntimeException e)
		{
			logger.warn("Listener failed on packet of type " + p.getType() + ": " + e, e);
		}
	}

	/** Frames a packet as described above. */
	public static byte[] frame(MessagePacket p)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(DLE);
		out.write(STX);
		// The type byte is stuffed like the content, so a type of 0x10 goes out as 10 10.
		stuff(out, p.getType());
		for (byte b : p.getContent())
			stuff(out, b & 0xFF);
		out.write(DLE);
		out.write(ETX);
		return out.toByteArray();
	}

	private static void stuff(ByteArrayOutputStream out, int b)
	{
		out.write(b);
		// For example, content 10 41 is written as 10 10 41, which decode turns back into 10 41.
		if (b == DLE) out.write(DLE);
	}
}
