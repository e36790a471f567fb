/*
 * Runs over-the-air programming from two background threads. startPresenceDetect runs
 * detectPresence, which broadcasts presence requests and drops nodes that stay silent. startOtap
 * runs transfer, which initialises each checked node, broadcasts every chunk and then polls each
 * node's status, resending only what that node lost. seraerialHandlePacket is the only writer of
 * devices during detection and of answers at all times, and request blocks on the answers monitor
 * until that callback posts the reply. The volatile state is the shared stop flag: every loop
 * rechecks it, so stop or shutdown ends either thread at its next check.
 */
package ishell.plugins.seraerial.otap;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.plugins.seraerial.SerAerialPlugin;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.TimeDiff;
import ishell.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Over-the-air programming: sends a .bin image (OtapFile: 64-byte packets, 64 packets a chunk) to
 * the checked nodes. The OTAP messages are the payload of SerAerial packets; byte 0 is the message
 * id, numbers are big-endian:
 *
 * <pre>
 * 0x50 presence request  program -> all     [0x50]
 * 0x51 presence answer   node -> program    [0x51]
 * 0x52 init              program -> node    [0x52, revision, packet count (2)]
 * 0x53 init answer       node -> program    [0x53]
 * 0x54 data              program -> all     [0x54, overall packet number n (2), up to 64 bytes]
 *                        (a resent packet goes to the node that missed it)
 * 0x55 status request    program -> node    [0x55, chunk (2)]
 * 0x56 status answer     node -> program    [0x56, chunk (2), 8 bytes: bit i%8 of byte i/8 set =
 *                                            packet i of the chunk missing]
 * </pre>
 *
 * A node keeps packet n at byte offset n * 64 (packet i of chunk c is n = c * 64 + i). An answer
 * is awaited 10 ms * timeout_multiplier; a node that still misses packets of a chunk after
 * max_retries resends is dropped from the transfer. Presence requests go out at that interval as
 * well, and a node that did not answer for three of them is removed.
 */
public class OtapPlugin extends SerAerialPlugin {

	private static Category log = Logging.get(OtapPlugin.class);

	private static final byte PRESENCE = 0x50, PRESENCE_ANSWER = 0x51, INIT = 0x52,
			INIT_ANSWER = 0x53, DATA = 0x54, STATUS = 0x55, STATUS_ANSWER = 0x56;

	/**
	 * Read by the worker threads on every loop pass and written from other threads, hence
	 * volatile; None ends both worker loops.
	 */
	private volatile OtapState state = OtapState.None;

	/**
	 * Written by the worker threads and read by the view when it refreshes.
	 */
	private volatile String statusText = "Open a .bin file, then start presence detection";

	/**
	 * Set only after the file has loaded without an exception.
	 */
	private String filename = null;

	/**
	 * A failed load leaves the previously loaded file here, so startOtap can still send that one.
	 */
	private OtapFile otapFile = null;

	/** Nodes heard by presence detection, by id. */
	private Map devices = new TreeMap();

	/** The last answer of each node, by id, until the transfer takes it. */
	private Map answers = new HashMap();

	/**
	 * Set in seraerialInit; every start, stop and update path calls it, so init must run before
	 * any of them.
	 */
	OtapConfigDialog view;

	public String getName() {
		return "OTAP";
	}

	public String getDescription() {
		return "Over-the-air programming of nodes from a .bin file";
	}

	public void seraerialInit() {
		getTabItem(getName()).setImage(IconTheme.lookup("network-wireless"));
		view = new OtapConfigDialog(this, getTabContainer(false));
	}

	public void seraerialShutdown() {
		// Only clears the flag; a running thread notices at its next loop check and finishes its
		// own wrap-up.
		state = OtapState.None;
	}

	/**
	 * Confirmations are ignored; delivery is judged only from the status answers.
	 */
	public void seraerialHandleConfirm(SerAerialPacket packet) {
	}

	public void seraerialHandlePacket(SerAerialPacket packet) {
		byte[] c = packet.getContent();
		// An empty payload is dropped before byte 0 is read.
		if (c.length == 0)
			return;
		// Presence answers count only while detection runs, so a late answer cannot add a node
		// during a transfer.
		if (c[0] == PRESENCE_ANSWER && state == OtapState.PresenceDetect) {
			Device d;
			// Lookup and insert share the devices lock so the detection thread never iterates a
			// half-updated map.
			synchronized (devices) {
				if ((d = (Device) devices.get(packet.getSrc())) == null) {
					d = new Device();
					d.setId(packet.getSrc());
					devices.put(packet.getSrc(), d);
				}
			}
			// Resets the age that detectPresence compares with three timeouts.
			d.getHeartbeat().touch();
			d.setPresent(true);
			d.setStatus("Present");
			// AddDeviceRow skips nodes that have a row (Clear may have removed it).
			view.presenceChanged(d, PresenceChange.Added);
			view.presenceChanged(d, PresenceChange.Updated);
		} else if (c[0] == INIT_ANSWER || c[0] == STATUS_ANSWER) {
			synchronized (answers) {
				answers.put(packet.getSrc(), c);
				answers.notifyAll();
			}
		}
	}

	public OtapState getState() {
		return state;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * Any exception only sets the status text and a log entry; the previous file and filename
	 * stay.
	 */
	public void loadFile(String path) {
		try {
			otapFile = new OtapFile(new File(path));
			filename = path;
			statusText = otapFile.getPacketCount() + " packets in " + otapFile.getChunkCount()
					+ " chunks";
		} catch (Exception e) {
			log.error("Unable to load " + path + ": " + e, e);
			statusText = "Unable to load " + path;
		}
	}

	public void startPresenceDetect() {
		// Set before the thread starts so the loop condition in detectPresence holds on its first
		// check.
		state = OtapState.PresenceDetect;
		statusText = "Presence detection running";
		new Thread("OTAP presence detection") {
			public void run() {
				detectPresence();
			}
		}.start();
		view.refresh();
	}

	/** Starts the transfer to the given nodes; needs a file and at least one node. */
	public void startOtap(final Set targets) {
		if (otapFile == null || targets.isEmpty()) {
			statusText = otapFile == null ? "Open a .bin file first" : "Check the nodes to update";
		} else {
			state = OtapState.OtapInit;
			new Thread("OTAP transfer") {
				public void run() {
					transfer(new ArrayList(targets));
				}
			}.start();
		}
		view.refresh();
	}

	/** Ends presence detection or the transfer. */
	public synchronized void stop() {
		state = OtapState.None;
		statusText = "Stopped";
		view.refresh();
	}

	/**
	 * Wait for one answer in milliseconds: a multiplier of 5 gives 50 ms, and detection then drops
	 * nodes silent for more than 150 ms.
	 */
	private long timeout() {
		return 10L * Settings.instance().getInt(SettingsKey.timeout_multiplier);
	}

	private void detectPresence() {
		// Each pass broadcasts, sleeps one timeout, then removes every node whose last answer is
		// older than three timeouts.
		while (state == OtapState.PresenceDetect) {
			seraerialBroadcast(message(0, new byte[] { PRESENCE }));
			Tools.sleep(timeout());
			synchronized (devices) {
				for (Iterator it = devices.values().iterator(); it.hasNext();) {
					Device d = (Device) it.next();
					if (d.getHeartbeat().ms() > 3 * timeout()) {
						it.remove();
						d.setPresent(false);
						view.presenceChanged(d, PresenceChange.Removed);
					}
				}
				// Rechecked because stop may have set its own text during the sleep, and the node
				// count must not overwrite it.
				if (state == OtapState.PresenceDetect)
					statusText = "Presence detection: " + devices.size() + " node(s)";
			}
			view.refresh();
		}
	}

	private void transfer(List active) {
		// Taken once so loading another file mid-transfer does not change the image being sent.
		OtapFile file = otapFile;
		int total = file.getPacketCount(), targets = active.size(), resent = 0;
		int maxRetries = Settings.instance().getInt(SettingsKey.max_retries);
		statusText = "Initialising " + targets + " node(s)";
		view.refresh();

		// Revision as one byte and packet count as two big-endian bytes; 300 packets gives 0x01,
		// 0x2C.
		byte[] init = { INIT, (byte) file.getRevision(), (byte) (total >> 8), (byte) total };
		for (Iterator it = active.iterator(); it.hasNext();) {
			Device d = (Device) it.next();
			byte[] a = null;
			// Up to maxRetries + 1 attempts per node; a node that never answers is removed before
			// any data goes out.
			for (int i = 0; a == null && i <= maxRetries && state == OtapState.OtapInit; i++)
				a = request(d, init, INIT_ANSWER, -1);
			update(d, a == null ? "No answer" : "Initialised", 0);
			if (a == null)
				it.remove();
		}
		// Only an initialisation that was not stopped advances to Otap.
		synchronized (this) {
			if (state == OtapState.OtapInit)
				state = OtapState.Otap;
		}

		// Ends early once every node has failed or the state has left Otap.
		for (int c = 0; c < file.getChunkCount() && state == OtapState.Otap
				&& !active.isEmpty(); c++) {
			PacketChunk chunk = file.getChunk(c);
			// Packets of earlier chunks, the base of the progress fraction: with 64 before, index
			// 9 and 200 in total, progress is (64 + 9 + 1) / 200 = 0.37.
			int before = file.countPacketsInRange(0, c - 1);
			statusText = "Sending chunk " + (c + 1) + " of " + file.getChunkCount();
			view.refresh();
			for (Iterator it = chunk.getPackets().iterator(); it.hasNext()
					&& state == OtapState.Otap;) {
				Packet p = (Packet) it.next();
				// Each packet is broadcast once to all nodes; only resends go to a single node.
				seraerialBroadcast(message(0, data(p)));
				for (Iterator d = active.iterator(); d.hasNext();)
					update((Device) d.next(), "Chunk " + (c + 1),
							(before + p.getIndex() + 1) / (double) total);
			}
			// Each node reports what it missed; that is resent until it has the whole chunk.
			for (Iterator it = active.iterator(); it.hasNext() && state == OtapState.Otap;) {
				Device d = (Device) it.next();
				// Retry 0 is the first status request. With maxRetries 3 a node gets four status
				// requests and three resends, and fails if the fourth still shows a gap or gets no
				// answer.
				for (int retry = 0; state == OtapState.Otap; retry++) {
					byte[] a = request(d, new byte[] { STATUS, (byte) (c >> 8), (byte) c },
							STATUS_ANSWER, c);
					List missing = new ArrayList();
					// Packet i is bit i % 8 of a[3 + i / 8]; packet 10 is bit 2 of a[4]. A missing
					// answer leaves the list empty, so the break also needs a != null.
					for (int i = 0; a != null && i < chunk.getPacketCount(); i++)
						if ((a[3 + i / 8] >> (i % 8) & 1) != 0)
							missing.add(chunk.getPacket(i));
					if (a != null && missing.isEmpty())
						break;
					if (retry == maxRetries) {
						update(d, "Failed in chunk " + (c + 1), d.getProgress());
						it.remove();
						break;
					}
					// resent counts every resend over all nodes and chunks, for the final status
					// text.
					for (Iterator m = missing.iterator(); m.hasNext(); resent++)
						seraerialTransmit(message(d.getId(), data((Packet) m.next())));
					update(d, "Chunk " + (c + 1) + ", retry " + (retry + 1), d.getProgress());
				}
			}
		}

		// Read before state goes to None below; if every node failed, state is still Otap, so the
		// text reads done with 0 nodes.
		boolean done = state == OtapState.Otap;
		for (Iterator it = active.iterator(); it.hasNext();) {
			Device d = (Device) it.next();
			update(d, done ? "Done" : "Stopped", d.getProgress());
		}
		statusText = (done ? "OTAP done: " + active.size() : "OTAP stopped: 0") + " of " + targets
				+ " node(s) updated, " + resent + " packets resent";
		log.info(statusText);
		state = OtapState.None;
		view.refresh();
	}

	/** Sends a message to one node and returns its answer, or null after the timeout. */
	private byte[] request(Device d, byte[] msg, byte answer, int chunk) {
		Integer id = (int) d.getId();
		synchronized (answers) {
			answers.remove(id);
		}
		seraerialTransmit(message(d.getId(), msg));
		// The timer starts after the transmit, so sending does not count against the wait.
		TimeDiff t = new TimeDiff(timeout());
		synchronized (answers) {
			// Waits in 10 ms steps so the timeout is checked even without a notify; an interrupt
			// ends the wait early.
			while (!answers.containsKey(id) && t.noTimeout()) {
				try {
					answers.wait(10);
				} catch (InterruptedException e) {
					break;
				}
			}
			byte[] a = (byte[]) answers.remove(id);
			// A status request (chunk >= 0) also needs the 11 bytes of id, chunk and bitmap and
			// the echoed chunk number. Init passes -1 and checks only the id.
			if (a == null || a[0] != answer || chunk >= 0
					&& (a.length < 11 || ((a[1] & 0xFF) << 8 | a[2] & 0xFF) != chunk))
				return null;
			return a;
		}
	}

	private void update(Device d, String status, double progress) {
		d.setStatus(status);
		d.setProgress(progress);
		view.presenceChanged(d, PresenceChange.Updated);
	}

	/**
	 * The id is narrowed to int; the broadcast calls pass 0.
	 */
	private static SerAerialPacket message(long dest, byte[] content) {
		SerAerialPacket p = new SerAerialPacket();
		p.setDest((int) dest);
		p.setContent(content);
		return p;
	}

	/**
	 * Builds [DATA, number high, number low, data...]; overall number 130 gives 0x00, 0x82.
	 */
	private static byte[] data(Packet p) {
		byte[] d = p.getData(), m = new byte[3 + d.length];
		m[0] = DATA;
		m[1] = (byte) (p.getOverallPacketNumber() >> 8);
		m[2] = (byte) p.getOverallPacketNumber();
		System.arraycopy(d, 0, m, 3, d.length);
		return m;
	}
}
