/*
 * Holds one packet: an integer type, a byte payload, an optional style and an id from a shared
 * increasing counter, set when the object is created. parse splits raw bytes into type and
 * payload, while the public constructor copies the content it is given.
 */
package ishell.device;

import ishell.util.Logging;
import ishell.util.Tools;

import org.apache.log4j.Category;
import org.eclipse.swt.custom.StyleRange;

public class MessagePacket implements Message
{
	private static Category logger = Logging.get(MessagePacket.class);
	private static long idCounter = 0;
	
	private byte[] content;
	private StyleRange style = null;

	private int type = -1;
	
	private long id = nextId();
	
	
	protected MessagePacket() 
	{ 
		/* Hide, use parse(...) instead */ 
	}
	
	public MessagePacket(int type, byte[] content)
	{
		setType(type);
		setContent(content);
	}
	
	/**
	 * Synchronized so that concurrent creations get distinct ids; the counter goes back to 0 just
	 * below Long.MAX_VALUE, so ids then start again at 1.
	 */
	private static synchronized long nextId() 
	{
		if (idCounter >= Long.MAX_VALUE - 1) 
		{
			idCounter = 0;
		}
		return ++idCounter;
	}
	
	/**
	 * The type byte is masked to 0..255 and the payload is the length-1 bytes after it; e.g. index
	 * 2, length 4 takes the type from message[2] and the payload from message[3..5].
	 */
	public static MessagePacket parse(byte[] message, int index, int length)
	{
		MessagePacket p = new MessagePacket();
		
		//The first byte in a packet is its type
		p.type = 0xFF & message[index];
		
		//Add payload
		p.content = new byte[length-1];
		System.arraycopy(message, index + 1, p.content, 0, length-1);
		
		return p;
	}

	@Override
	public String toString()
	{
		return "Packet ID[" + id + "]: Type: [" + type + "], content: hex[" + Tools.toHexString(content) + "], string[" + new String(content) + "]";
	}
	
	public byte[] getContent()
	{
		return content;
	}
	
	public void setContent(byte[] content)
	{
		this.content = new byte[content.length];
		System.arraycopy(content, 0, this.content, 0, content.length);
	}
	
	public StyleRange getStyle()
	{
		return style;
	}
	public void setStyle(StyleRange style)
	{
		this.style = style;
	}

	public StyleRange getStyleRange() 
	{
		return getStyle();
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public long getId()
	{
		return id;
	}
	
}
