/*
 * Runs the serial and socket links end to end against external stub processes. Each test writes a
 * settings file, registers a packet listener and talks to the stub over a text control socket,
 * sending packet and heartbeat lines and awaiting rx echoes. Received packets are queued as type
 * plus hex content so assertions compare plain strings.
 */
package ishell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import ishell.device.MessagePacket;
import ishell.device.iSenseDevice;
import ishell.device.iSenseDeviceListenerAdapter;
import ishell.device.jennic.JennicConnection;
import ishell.gui.DeviceConnectTask;
import ishell.util.Settings;
import ishell.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** Serial and gateway links against the stand-ins that stubs/start.sh starts. */
public class LinkTest
{
	// CI's stand-ins; -Dishell.node=... etc. point a run at private ones
	static final String NODE = System.getProperty("ishell.node", "/tmp/ishell-node");
	static final int NODE_CONTROL = Integer.getInteger("ishell.node.control", 9301);
	static final int GATEWAY = Integer.getInteger("ishell.gateway", 9077);
	static final int GATEWAY_CONTROL = Integer.getInteger("ishell.gateway.control", 9302);

	/**
	 * Filled from the device listener and drained by next, so a test waits for packets without
	 * polling.
	 */
	BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	Socket control;
	PrintWriter toNode;
	BufferedReader fromNode;

	/** Settings as a user writes them, then a listener registered the way plugins are: on the device of start-up. */
	void start(String settings, int controlPort) throws Exception
	{
		File f = File.createTempFile("ishell", ".properties");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("message_mode=0\n" + settings);
		w.close();
		new Settings(f);
		// Registered before the test installs its connection, so the assertions also show that
		// listeners get packets from a device set later.
		iSenseDevice.getISenseDevice().registerListener(new iSenseDeviceListenerAdapter()
		{
			public void receivePacket(MessagePacket p)
			{
				received.add(p.getType() + " " + Tools.toHexString(p.getContent()));
			}
		}, 7);
		// The stub takes commands on this socket and reports back there what it received.
		control = new Socket("127.0.0.1", controlPort);
		toNode = new PrintWriter(control.getOutputStream(), true);
		fromNode = new BufferedReader(new InputStreamReader(control.getInputStream()));
	}

	@After
	public void stop() throws Exception
	{
		// Turns heartbeats back on in case a test left them off, then drops the device so the next
		// test starts without one.
		toNode.println("heartbeat on");
		iSenseDevice.setISenseDevice(null);
		control.close();
	}

	void awaitLine(String line) throws Exception
	{
		// Each read blocks at most 5 s; a timeout throws and fails the test, while end of stream
		// returns with no match.
		control.setSoTimeout(5000);
		for (String l; (l = fromNode.readLine()) != null;)
			if (l.equals(line)) return;
	}

	String next() throws InterruptedException
	{
		// Returns null after 10 s without a packet, which then fails the equality check.
		return received.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void serialNodeSendsAndReceivesPackets() throws Exception
	{
		start("", NODE_CONTROL);
		iSenseDevice.setISenseDevice(new JennicConnection(NODE));
		// Arrives as type 7 with spaced lowercase bytes from Tools.toHexString.
		toNode.println("packet 7 41ff1042");
		assertEquals("7 41 ff 10 42", next());
		iSenseDevice.getISenseDevice().send(new MessagePacket(7, new byte[] { 1, 0x10, 2 }));
		// The stub echoes the type in decimal and the content as unspaced hex.
		awaitLine("rx 7 011002");
	}

	@Test
	public void gatewayFiltersNodesAndReconnects() throws Exception
	{
		// main_node and debug_nodes decide which source nodes reach the listener.
		start("connection_type=socket\nserver_addr=127.0.0.1\nsocket_port=" + GATEWAY + "\nmain_node=1\ndebug_nodes=5-7,33000\n", GATEWAY_CONTROL);
		new Thread(new DeviceConnectTask()).start();
		SocketConnection first = awaitConnection(null);
		// @ gives the source node. Node 9 is outside both settings, so its packet must not arrive,
		// and the next three come from nodes 1, 6 and 33000.
		toNode.println("packet 7 61 @1");
		toNode.println("packet 7 62 @9");
		toNode.println("packet 7 63 @6");
		toNode.println("packet 7 64 @33000");
		assertEquals("7 61", next());
		assertEquals("7 63", next());
		assertEquals("7 64", next());
		// Type 0x10 is echoed as decimal 16.
		first.send(new MessagePacket(0x10, new byte[] { 0x10, 3 }));
		awaitLine("rx 16 1003");

		// With heartbeats off, the first link must drop, and awaitConnection waits for a
		// different, connected one.
		toNode.println("heartbeat off");
		SocketConnection second = awaitConnection(first);
		toNode.println("heartbeat on");
		assertTrue(!first.isConnected());
		toNode.println("packet 7 65 @1");
		assertEquals("7 65", next());
		assertNotSame(first, second);
	}

	SocketConnection awaitConnection(SocketConnection old) throws InterruptedException
	{
		// Up to 150 polls 100 ms apart, about 15 s, for a connected SocketConnection other than
		// old.
		for (int i = 0; i < 150; i++)
		{
			Object d = iSenseDevice.getISenseDevice();
			if (d != old && d instanceof SocketConnection && ((SocketConnection) d).isConnected())
				return (SocketConnection) d;
			Thread.sleep(100);
		}
		throw new AssertionError("no connection to the gateway");
	}
}
