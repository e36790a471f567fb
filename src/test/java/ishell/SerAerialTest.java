/*
 * Tests the SerAerial plugin layer and the plugins built on it, the wireless monitor and the truck
 * plugin, against a fake device that answers their packets itself. Node records every packet sent
 * and feeds replies back through the normal input path on its own thread. pumpUntil runs the SWT
 * loop on the test thread so that UI updates happen. The static node, display and log capture are
 * shared by all tests, and tearDown resets them after each one. Signed ByteArrayMapper fields and
 * the truck plugin's timer thread are covered too.
 */
package ishell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ishell.device.Device;
import ishell.device.MessageMode;
import ishell.device.MessagePacket;
import ishell.device.NullDevice;
import ishell.device.iSenseDevice;
import ishell.gui.PluginTabs;
import ishell.plugins.Plugin;
import ishell.plugins.seraerial.SerAerialPacket;
import ishell.plugins.seraerial.SerAerialPlugin;
import ishell.util.ByteArrayMapper;
import ishell.util.ByteArrayMapper.Type;
import ishell.util.IconTheme;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.TimeDiff;
import ishell.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SerAerialTest
{
	/** Plays the node: a Confirm for each type-2 Packet; 104 for a 103 sent to a MAC in associating. */
	static class Node extends NullDevice
	{
		/**
		 * Replies are parsed on this single thread in the order they are fed, never on the
		 * caller's thread.
		 */
		ExecutorService reader = Executors.newSingleThreadExecutor();
		/**
		 * Written by the sending plugin's thread and read by the test thread, so a copy-on-write
		 * list is used.
		 */
		List<byte[]> sent = new CopyOnWriteArrayList<byte[]>();
		/**
		 * Destinations that answer association requests; tests add to it to decide when
		 * association succeeds.
		 */
		Set<Integer> associating = new CopyOnWriteArraySet<Integer>();
		/**
		 * Volatile, so a change made by the test is seen by whichever thread calls send.
		 */
		volatile boolean confirm = true;

		public void send(MessagePacket p)
		{
			// Both replies swap the address pairs at bytes 1–2 and 3–4, so dest() of a reply is
			// the original sender.
			byte[] c = p.getContent();
			sent.add(c);
			if (confirm) feed(new byte[] { 1, c[3], c[4], c[1], c[2], 0, 1, 0, 0 });
			if (c[9] == 103 && associating.contains(dest(c)))
				feed(new byte[] { 0, c[3], c[4], c[1], c[2], (byte) 200, 0, 0, 2, 104, 1 });
		}

		void feed(byte[] content)
		{
			// Wraps the content in a type-2 frame with Device.frame and parses it through
			// processInput, as a real read would.
			reader.execute(() -> processInput(new ByteArrayInputStream(Device.frame(new MessagePacket(2, content)))));
		}

		int requests(int dest)
		{
			// Counts the type-103 packets sent to dest, which are the requests the association
			// tests watch.
			int n = 0;
			for (byte[] c : sent)
				if (c[9] == 103 && dest(c) == dest) n++;
			return n;
		}
	}

	static class Counter extends SerAerialPlugin
	{
		/**
		 * Counts each confirm this plugin handles; the other callbacks do nothing.
		 */
		int confirms;
		public void seraerialInit() {}
		public void seraerialHandleConfirm(SerAerialPacket p) { confirms++; }
		public void seraerialHandlePacket(SerAerialPacket p) {}
		public void seraerialShutdown() {}
		public String getName() { return "Counter"; }
		public String getDescription() { return ""; }
	}

	static Display display;
	static PluginTabs tabs;
	static Node node;
	/**
	 * Static because the appender that fills it is added once for the whole class; the association
	 * tests look for messages in it.
	 */
	static List<String> logged = new CopyOnWriteArrayList<String>();
	/**
	 * Per test instance, so tearDown removes only the plugins that test activated.
	 */
	List<Plugin> active = new CopyOnWriteArrayList<Plugin>();

	@BeforeClass
	public static void setUp() throws Exception
	{
		File f = File.createTempFile("seraerial", ".conf");
		f.deleteOnExit();
		// Packet mode, so bytes that are fed in are split into frames and dispatched by type.
		new Settings(f).put(SettingsKey.message_mode, "" + MessageMode.PACKETS.ordinal());
		iSenseDevice.setISenseDevice(node = new Node());
		display = new Display();
		IconTheme.init("ishell/gui/icons");
		tabs = new PluginTabs(new Shell(display), null, 1);
		// Every log message goes into logged as a string; a null message becomes "null".
		Logger.getRootLogger().addAppender(new AppenderSkeleton()
		{
			protected void append(LoggingEvent e) { logged.add(String.valueOf(e.getMessage())); }
			public void close() {}
			public boolean requiresLayout() { return false; }
		});
	}

	@After
	public void tearDown()
	{
		for (Plugin p : active)
		{
			// Both the registrations and the shared node state are reset, since node and logged
			// outlive each test.
			node.deregisterListener(p);
			p.shutdown();
		}
		node.sent.clear();
		node.associating.clear();
		node.confirm = true;
		logged.clear();
	}

	static int dest(byte[] c)
	{
		// Big-endian 16-bit value from bytes 3 and 4; 0xFF, 0xFF gives 65535, the broadcast
		// destination checked in the first test.
		return ((c[3] & 0xFF) << 8) | (c[4] & 0xFF);
	}

	<T extends Plugin> T activate(T p)
	{
		// The tab view is set before init. The plugin is registered for type-2 packets only after
		// it is initialised and active.
		p.setTabView(tabs);
		p.init();
		p.setActive(true);
		node.registerListener(p, 2);
		active.add(p);
		return p;
	}

	static boolean pumpUntil(BooleanSupplier done, long ms)
	{
		// Processes pending SWT events, sleeping 5 ms when none are queued, until done holds or ms
		// have passed. The final check tells whether done held in time.
		TimeDiff t = new TimeDiff(ms);
		while (!done.getAsBoolean() && t.noTimeout())
			if (!display.readAndDispatch()) Tools.sleep(5);
		return done.getAsBoolean();
	}

	static Object field(Object o, String name) throws Exception
	{
		// getDeclaredField looks only at the runtime class, not its superclasses, so the field
		// must be declared by that class itself.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void broadcastGoesOutOnceAndItsConfirmIsHandledOnce()
	{
		Counter a = activate(new Counter()), b = activate(new Counter());
		SerAerialPacket p = new SerAerialPacket();
		p.setContent(new byte[] { 42 });
		TimeDiff t = new TimeDiff();
		assertTrue(a.seraerialBroadcast(p));
		assertTrue(a.seraerialBroadcast(p));
		// Both broadcasts return well under the confirm timeout seen in the next test, so each
		// confirm ended its wait.
		assertTrue(t.ms() < 1000);
		assertEquals(2, node.sent.size());
		assertEquals(65535, dest(node.sent.get(0)));
		// both plugins got each confirm, the sender handles it once
		assertEquals(2, a.confirms);
		assertEquals(0, b.confirms);
	}

	@Test
	public void lostConfirmEndsTheWaitAfterTheTimeout()
	{
		Counter a = activate(new Counter());
		SerAerialPacket p = new SerAerialPacket();
		p.setDest(7);
		p.setContent(new byte[] { 42 });
		node.confirm = false;
		TimeDiff t = new TimeDiff();
		// Without a confirm, transmit still returns true, but only after waiting between 1100 and
		// 2000 ms, and it leaves no confirm pending.
		assertTrue(a.seraerialTransmit(p));
		assertTrue(t.ms() >= 1100 && t.ms() < 2000);
		assertFalse(a.seraerialConfirmPending());
		node.confirm = true;
		t.touch();
		// The next transmit is confirmed quickly, and a counts only this confirm, since the first
		// was lost.
		assertTrue(a.seraerialTransmit(p));
		assertTrue(t.ms() < 1000);
		assertEquals(1, a.confirms);
	}

	@Test
	public void wirelessMonitorShowsTheRateAndOneLqiSeriesPerSender() throws Exception
	{
		WirelessMonitorPlugin wm = activate(new WirelessMonitorPlugin());
		// 25 payload bytes every 100 ms, alternately from node 5 and node 7: 250 bytes/s
		Thread feeder = new Thread(() -> {
			for (int i = 0; i < 30; i++)
			{
				byte[] c = new byte[9 + 25];
				// The sender alternates between 5 for even i and 7 for odd i, because i % 2 * 2 is
				// 0 or 2.
				c[2] = (byte) (5 + i % 2 * 2);
				c[5] = (byte) (100 + i);
				c[8] = 25;
				node.feed(c);
				Tools.sleep(100);
			}
		});
		feeder.start();
		// The event loop is pumped while packets arrive so the monitor's UI updates run, allowing
		// up to 6 s for the 3 s feed.
		pumpUntil(() -> !feeder.isAlive(), 6000);
		Matcher m = Pattern.compile("(\\d+) bits/sec \\((\\d+) bytes/sec\\)").matcher(((JProgressBar) field(wm, "bandwidthBar")).getString());
		assertTrue(m.matches());
		int rate = Integer.parseInt(m.group(2));
		// The range around 250 absorbs timing jitter in the feed.
		assertTrue("rate " + rate, rate >= 175 && rate <= 300);
		assertEquals(rate * 8, Integer.parseInt(m.group(1)));
		// One LQI series per sender, nodes 5 and 7.
		assertEquals(2, ((AerialPacketRouter) field(wm, "packetStore")).sortedSources().size());
		// the rate chart and the LQI chart
		assertEquals(2, ((JPanel) field(wm, "chartPanel")).getComponentCount());
	}

	@Test
	public void statusMessagesGiveColouredLinesAndOnePanelPerPair()
	{
		TruckPlugin truck = activate(new TruckPlugin());
		HexFormat hex = HexFormat.of();
		new Thread(() -> {
			// base 0x5555 with lock 0x21, IO_0 set; lock 0x21 with base 0x5555, locked; base 0x5556 with lock 0x22
			node.feed(hex.parseHex("0055550000c800000b" + "660bb80021010000000000"));
			node.feed(hex.parseHex("0000215555c8000006" + "650bb8555501"));
			node.feed(hex.parseHex("0055560000c800000b" + "660bb80022000000000000"));
		}).start();
		assertTrue(pumpUntil(() -> truck.gui.statusText.getText().split("\n").length == 4, 3000));
		String text = truck.gui.statusText.getText();
		// Three messages give two entries, since the lock's message joins the pair of base 0x5555.
		assertEquals(2, truck.entries.size());
		assertEquals(display.getSystemColor(SWT.COLOR_RED), truck.gui.statusText.getStyleRangeAtOffset(text.indexOf("Base[0x5555]")).foreground);
		assertEquals(display.getSystemColor(SWT.COLOR_GREEN), truck.gui.statusText.getStyleRangeAtOffset(text.indexOf("Lock[0x21]")).foreground);
		// Base 0x5556's line carries no style range, unlike the two lines of the complete pair.
		assertEquals(null, truck.gui.statusText.getStyleRangeAtOffset(text.indexOf("Base[0x5556]")));
	}

	@Test
	public void associateResendsUntilBothConfirm()
	{
		TruckGui gui = activate(new TruckPlugin()).gui;
		node.associating.add(0x5555);
		// Clicks the button by sending it a Selection event. Only 0x5555 answers at first, so the
		// truck side finishes while the lock keeps waiting and the button stays disabled.
		gui.associateButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(pumpUntil(() -> "Done".equals(gui.truckStatusLabel.getText()) && "Waiting...".equals(gui.lockStatusLabel.getText())
				&& !gui.associateButton.isEnabled(), 3000));
		// Requests to lock 0x21 repeat while it stays silent; once it answers, association
		// completes and the button is enabled again.
		assertTrue(pumpUntil(() -> node.requests(0x21) > 2, 3000));
		node.associating.add(0x21);
		assertTrue(pumpUntil(() -> logged.contains("Association ok. Done.") && gui.associateButton.isEnabled(), 3000));
		// The base answered the first time, so it was asked only once.
		assertEquals(1, node.requests(0x5555));
		assertEquals("0000005555000000056755550021", hex(node.sent.get(0)));
	}

	@Test
	public void silentLockTimesOutAfter20sAndAssociateIsAcceptedAgain()
	{
		TruckPlugin truck = activate(new TruckPlugin());
		TruckGui gui = truck.gui;
		node.associating.add(0x5555);
		// the toolbar's Associate
		truck.getToolBar().getItem(0).notifyListeners(SWT.Selection, new Event());
		TimeDiff t = new TimeDiff();
		assertTrue(pumpUntil(() -> gui.statusText.getText().contains("Association failed due to a timeout"), 25000));
		// The failure comes no earlier than about 20 s; the wait allows 25 s.
		assertTrue(t.ms() >= 19500);
		// Afterwards the button is enabled again and the truck status is reset, so a new
		// association with both sides answering succeeds.
		assertTrue(pumpUntil(() -> gui.associateButton.isEnabled() && "Status unknown".equals(gui.truckStatusLabel.getText()), 2000));
		node.associating.add(0x21);
		gui.associateButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(pumpUntil(() -> logged.contains("Association ok. Done."), 3000));
	}

	@Test
	public void signedFieldsReadBackNegative() throws Exception
	{
		ByteArrayMapper m = new ByteArrayMapper();
		m.addMapping(Type.Int8, "a");
		m.addMapping(Type.Int16, "b");
		m.setup();
		m.set("a", -1);
		m.set("b", -2);
		// Int8 −1 and Int16 −2 are stored and read back as negative values, not as 255 and 65534.
		assertEquals("-1 -2", m.get("a") + " " + m.get("b"));
	}

	@Test
	public void truckTimerThreadEndsAtShutdown()
	{
		// Counted against a baseline, since other Timer threads may already be running.
		int before = timerThreads();
		TruckPlugin truck = activate(new TruckPlugin());
		// Activating the truck plugin starts exactly one Timer thread, which must end after
		// shutdown.
		assertEquals(before + 1, timerThreads());
		truck.shutdown();
		assertTrue(pumpUntil(() -> timerThreads() == before, 2000));
	}

	static int timerThreads()
	{
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-")) n++;
		return n;
	}

	static String hex(byte[] b)
	{
		// Lower-case hex, two digits per byte, with no separators.
		return HexFormat.of().formatHex(b);
	}
}
