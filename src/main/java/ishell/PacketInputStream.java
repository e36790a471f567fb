package ishell;

import ishell.util.Logging;
import ishell.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.log4j.Category;

/**
 * Decodes a framed byte stream on its own thread and queues the frame payloads for read(). Byte 16
 * escapes the next byte: 16 2 opens a frame, 16 3 closes it, 16 16 is a literal 16, and any other
 * escaped byte discards the frame. Bytes outside a frame are dropped.
 */
public class PacketInputStream extends InputStream implements Runnable
{
	/** Log4j */
	private static Category log = Logging.get(PacketInputStream.class);
	
	private InputStream source = null;
	
	private boolean escapeNext = false;
	
	private boolean frameOpen = false;
	
	private SocketConnection link = null;
	
	private Thread readerThread = null;
	
	private ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();
	
	private LinkedList pendingBytes = new LinkedList();
	
	public PacketInputStream(SocketConnection link, InputStream source) 
	{		
		this.source = source;
		this.link = link;
		this.readerThread = new Thread(this);
		this.readerThread.start();
	}
	
	/** Implements <code>Runnable</code> and reads the framed data from the source stream. */
	public void run() 
	{
		log.debug("Running socket input stream");
		// The loop drains available bytes and then sleeps 50 ms. Errors are logged and the loop
		// continues.
		while(!readerThread.isInterrupted() && link.isConnected())
		{
			try
			{
				while(source.available() > 0)
				{
					byte b = (byte) source.read();		
					if(escapeNext)
					{
						escapeNext = false;		
						if(b == 2 && !frameOpen)
						{
							// start of frame
							frameOpen = true;
						}
						else if(b == 3 && frameOpen)
						{
							// end of frame
							byte[] frameData = frameBuffer.toByteArray();
							byte opcode = frameData.length > 0 ? frameData[0] : -1;
							if(opcode == 0 && frameData.length >= 3)
							{
								// The node id comes from bytes 1 and 2, high byte first,
								// e.g. 0x01 0x02 gives 258.
								int nodeId = ((frameData[1] & 0xFF) << 8) | (frameData[2] & 0xFF);
								boolean allow = (link.nodeFilter.getMainNode() == nodeId);								
								// isForwarding is evaluated first, so it sees every node id even
								// when it is the main node.
								allow = link.nodeFilter.isForwarding(Integer.valueOf(nodeId)) || allow;
								if(allow)
								{								
									// pendingBytes is shared with read() and available() callers,
									// so every access locks on it.
									synchronized(pendingBytes)
									{
										// push bytes towards SerAerial
										for (int i = 3; i < frameData.length; i++)
										{
											pendingBytes.add(Byte.valueOf(frameData[i]));
										}
									}
								}								
							}
							else if(opcode == 1)
							{
								// Opcode 1 only resets the heartbeat timeout; other opcodes, an
								// empty frame and an opcode-0 frame without its node id are ignored.
								link.heartbeat.resetTimeout();
							}							
							// reset stream
							resetFrame();
						}
						else if(b == 16 && frameOpen)
						{
							// escaped escape character
							frameBuffer.write(16);
						}
						else
						{
							log.fatal("Incomplete packet received: " + Tools.toHexString(frameBuffer.toByteArray()));
							log.fatal("String representation: " + new String(frameBuffer.toByteArray()));
							resetFrame();
						}
					}
					else if(b == 16)
					{
						// escape character
						escapeNext = true;
					}
					else
					{
						if(frameOpen)
						{
							frameBuffer.write(b);
						}
						else
						{
							// skip character
						}
					}
				}
				Tools.sleep(50);
			}
			catch (Throwable t)
			{
				log.fatal("Error while receiving data: " + t, t);
			}
		}
		log.debug("Leaving socket input stream");
	}

	private void resetFrame()
	{
		frameBuffer.reset();
		escapeNext = false;
		frameOpen = false;		
	}
	
	public int available() 
	{
		synchronized (pendingBytes)
		{
			return pendingBytes.size();	
		}
	}
	
	public int read()
	{
		synchronized (pendingBytes)
		{
			// read() never blocks and returns -1 while the queue is empty.
			if(pendingBytes.size() > 0)
			{
				return ((Byte)pendingBytes.removeFirst()).byteValue() & 0xFF;
			}
			else
			{
				return -1;
			}			
		}
	}	
}
