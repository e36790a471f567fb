/*
 * A Device that exchanges framed packets with a server over TCP. connect reads the port and
 * address from Settings and retries until a socket opens or disconnect clears running, then starts
 * a thread running the HeartbeatSender and a SocketReader thread that calls back readAvailable to
 * feed PacketInputStream data into processInput. send and writeBytes synchronize on this instance,
 * so a framed packet and a raw write cannot interleave on the stream. onHeartbeatTimeout
 * disconnects and starts a DeviceConnectTask on a new thread.
 */
package ishell;

import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.device.Device;
import ishell.device.Operation;
import ishell.device.jennic.BinaryImage;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Category;

public class SocketConnection extends Device {
	
	private static Category log = Logging.get(SocketConnection.class);

	public static SocketConnection create() {
		return new SocketConnection();
	}

	private InputStream input = null;
	private OutputStream output = null;
	private Socket socket = null;

	private Thread readerThread = null;
	private Thread writerThread = null;

	private volatile boolean connected = false;
	private volatile boolean running = true;
	
	DebugNodeFilter nodeFilter = DebugNodeFilter.getInstance();
	
	HeartbeatSender heartbeat;

	public final void connect() throws IOException {
		try {
			int port = Settings.instance().getInt(SettingsKey.socket_port);
			String address = Settings.instance().get(SettingsKey.server_addr);

			// Resetting running lets connect loop again after an earlier disconnect; a disconnect
			// from another thread clears this volatile flag and ends the retry loop.
			running = true;

			log.debug("Using socket port " + port + " and address " + address);
			while (true) {
				try {
					log.debug("Trying to connect to " + address + ":" + port);
					socket = new Socket(address, port);
				} catch (UnknownHostException e) {
					log.error("Unknown Host: " + e, e);
				} catch (IOException e) {
					/* retry below */
				}

				// The Tools.sleep(1000) pause follows every attempt, so even a first-try
				// connection waits before it is set up.
				Tools.sleep(1000);

				// With no socket yet, the loop tries again; once running is false it returns, even
				// if a socket did open on the last attempt.
				if (socket == null && running) {
					continue;
				}

				if (!running) {
					return;
				}

				if (socket.isConnected()) {
					socket.setReuseAddress(true);
					socket.setTcpNoDelay(true);

					// This must be set before the readers start, because PacketInputStream and
					// SocketReader loop only while isConnected is true, and the first heartbeat
					// frame resets the heartbeat's timeout.
					this.connected = true;
					this.heartbeat = new HeartbeatSender(this);

					input = new PacketInputStream(this, socket.getInputStream());
					output = socket.getOutputStream();

					writerThread = new Thread(heartbeat);
					writerThread.start();

					readerThread = new Thread(new SocketReader(this, input));
					readerThread.start();

					log.info("Connection established to " + address + ":" + port);
					return;
				}
			}
		} catch (Throwable e) {
			// Checked exceptions escape unchanged through sneakyThrow even though the method
			// declares only IOException.
			throw sneakyThrow(e);
		}
	}

	public final void readAvailable() {
		processInput(input);
	}
	
	@Override
	public synchronized void send(MessagePacket packet) {
		try {
			// output is null before connect and after disconnect, so packets sent then are dropped
			// with only a debug log.
			if (output == null) {
				log.debug("No socket connection available, dropping packet");
				return;
			}
			
			// Frame layout: 16 2 0, the main node address, 16, then 16 2, the type, the payload
			// and the trailer 16 16 3 16 3; for main node 0x0102, type 5 and payload {16} the
			// bytes are 16 2 0 1 2 16 16 2 5 16 16 16 16 16 16 3 16 3.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			/* start sequence */
			bytes.write(16);	// DLE
			bytes.write(2);		// header
			bytes.write((byte) 0x00);	// length
	
			/* source address */
			int mainNode;
			mainNode = nodeFilter.getMainNode();
			
			// The main node address is written high byte first, and these two bytes are not
			// repeated even when one equals 16.
			bytes.write((mainNode >> 8) & 0xFF);
			bytes.write(mainNode & 0xFF);
			bytes.write(16);
			
			/* sequence */
			bytes.write(16);
			bytes.write(2);	
			
			/* message type */
			bytes.write(packet.getType() & 0xFF);
			// A type equal to 16 is written four times, like a payload byte.
			if ((packet.getType() & 0xFF) == 16) {
				bytes.write(packet.getType() & 0xFF);
				bytes.write(packet.getType() & 0xFF);
				bytes.write(packet.getType() & 0xFF);
			}
			
			/* payload */
			byte[] payload = packet.getContent();
			for (byte b : payload) {
				bytes.write(b);
				// A payload byte equal to 16 appears four times in total, matching the treatment
				// of a type of 16.
				if (b == 16) {
					bytes.write(b);
					bytes.write(b);
					bytes.write(b);
				}
			}
			
			bytes.write(16);
			bytes.write(16);	// trailer
			bytes.write(3);		// trailer
			bytes.write(16);	// trailer
			bytes.write(3);		// trailer
			
			this.output.write(bytes.toByteArray());
			this.output.flush();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Uses the same lock as send; calling it while output is null throws NullPointerException.
	 */
	final synchronized void writeBytes(byte[] bytes) throws IOException {
		this.output.write(bytes);
		this.output.flush();
	}

	@Override
	public final Operation getOperation() {
		return null;
	}

	@Override
	public final boolean isBusy() {
		return false;
	}

	@Override
	public final void disconnect() {
		log.debug("Shutdown Socket connection");
		if (readerThread != null) {
			readerThread.interrupt();
		}
		// Clearing connected also ends the SocketReader loop and the PacketInputStream loop, which
		// both check isConnected.
		this.connected = false;
		this.running = false;
		try {
			// Each stream is nulled after closing so a repeated disconnect skips it; an exception
			// from one close skips the remaining closes and is only logged as a warning.
			if (this.input != null) {
				log.debug("Closing socket instream");
				this.input.close();
				this.input = null;
			}
			if (this.output != null) {
				log.debug("Closing socket outstream");
				this.output.close();
				this.output = null;
			}
			if (this.socket != null) {
				log.debug("Closing socket connection");
				this.socket.close();
				this.socket = null;
			}
		} catch (Throwable e) {
			log.warn("Error while closing the socket");
		}
	}

	@Override
	public void triggerGetMacAddress() {
        log.debug("Socket.triggerGetMac()");
	}

	@Override
	public boolean triggerProgram(BinaryImage image)
	{
		return false;
	}
	
	@Override
	public void triggerSetMacAddress(MacAddress newAddress) {
	}

	@Override
	public boolean triggerReboot()
	{
		return false;
	}

	public final boolean isConnected() {
		return this.connected;
	}

	public final void onHeartbeatTimeout() {
		log.debug("Heartbeat timed out. Shutting down the current connection");
		disconnect();
		/* reconnect in a new thread */
		new Thread(new ishell.gui.DeviceConnectTask()).start();
	}

	/* rethrows any exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked, so the original throwable propagates as is; the declared return
		// type lets callers write throw sneakyThrow(e) so the compiler treats that line as ending
		// the method.
		throw (T) thrown;
	}
}
