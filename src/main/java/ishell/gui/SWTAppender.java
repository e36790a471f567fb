/*
 * log4j appender that queues rendered messages in arrival order for polling through hasMessages
 * and nextMessage; all access locks on the list.
 */
package ishell.gui;

import java.util.LinkedList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * maintains a list with the last logging messages
 *  
 */
public class SWTAppender extends AppenderSkeleton {

	private LinkedList messages=new LinkedList();
	
	protected void append(LoggingEvent event) {
		synchronized(messages) {
			// Trims before adding, so up to 101 messages are kept: at size 101 one is dropped,
			// then one is added.
			while ((messages.size()>100))
				messages.removeFirst();
			messages.addLast(event.getRenderedMessage());
		}
	}


	public boolean hasMessages() {
		synchronized(messages) {
			if (messages.size()>0) return true;
		}
		return false;
	}
	
	public String nextMessage() {
		synchronized(messages) {
			// Re-entering the same lock through hasMessages is allowed; an empty queue yields
			// null.
			if (hasMessages())
				return (String)messages.removeFirst();
		}
		return null;
	}

	public void close() {

	}

	public boolean requiresLayout() {
		return false;
	}

}
