/*
 * Tests how Device input is framed and dispatched, using NullDevice. Packet mode splits DLE-framed
 * input into packets and hands them to listeners by type, and plain mode passes the raw bytes
 * through. Registrations carry over to a new current device, and framing doubles DLE bytes. Also
 * checks that an OperationThread stops on request and the byte order of MacAddress.
 */
package ishell.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DeviceTest
{
	/**
	 * Keeps every packet and text it receives, in arrival order.
	 */
	static class Recorder extends iSenseDeviceListenerAdapter
	{
		List<MessagePacket> packets = new ArrayList<MessagePacket>();
		List<MessagePlainText> texts = new ArrayList<MessagePlainText>();

		public void receivePacket(MessagePacket p)
		{
			packets.add(p);
		}

		public void receivePlainText(MessagePlainText p)
		{
			texts.add(p);
		}
	}

	/**
	 * Two frames, of types 104 and 7, as the packet-mode test shows; the first contains an escaped
	 * DLE.
	 */
	private static final byte[] STREAM = { 0x10, 0x02, 104, 1, 0x10, 0x10, 2, 0x10, 0x03, 0x55, 0x10, 0x02, 7, 9, 0x10, 0x03 };

	@Test
	public void packetModeSplitsFramesAndDispatchesByType()
	{
		NullDevice device = new NullDevice();
		device.messageMode = MessageMode.PACKETS;
		// all receives every type, typed only type 104.
		Recorder all = new Recorder(), typed = new Recorder();
		device.registerListener(all);
		device.registerListener(typed, 104);
		// split in two reads: the partial frame is kept between calls
		device.processInput(new ByteArrayInputStream(STREAM, 0, 5));
		device.processInput(new ByteArrayInputStream(STREAM, 5, STREAM.length - 5));
		assertEquals(2, all.packets.size());
		assertEquals(104, all.packets.get(0).getType());
		// The doubled DLE in the stream comes back as a single 0x10.
		assertArrayEquals(new byte[] { 1, 0x10, 2 }, all.packets.get(0).getContent());
		assertEquals(7, all.packets.get(1).getType());
		assertEquals(1, typed.packets.size());
		assertEquals(104, typed.packets.get(0).getType());
	}

	@Test
	public void aThrowingListenerLeavesTheOthersAndTheRestOfTheInput()
	{
		NullDevice device = new NullDevice();
		device.messageMode = MessageMode.PACKETS;
		device.registerListener(new iSenseDeviceListenerAdapter()
		{
			public void receivePacket(MessagePacket p)
			{
				// Throws for every packet, yet the recorder registered after it still sees both.
				throw new ArrayIndexOutOfBoundsException(1);
			}
		});
		Recorder all = new Recorder();
		device.registerListener(all);
		device.processInput(new ByteArrayInputStream(STREAM));
		assertEquals(2, all.packets.size());
	}

	@Test
	public void plainModeDeliversTheBytesAsText()
	{
		NullDevice device = new NullDevice();
		device.messageMode = MessageMode.PLAIN;
		Recorder all = new Recorder();
		device.registerListener(all);
		device.processInput(new ByteArrayInputStream(STREAM));
		assertEquals(0, all.packets.size());
		assertEquals(1, all.texts.size());
		// In plain mode the whole read arrives as one text with its bytes unchanged, framing
		// included.
		assertArrayEquals(STREAM, all.texts.get(0).getContent());
	}

	@Test
	public void registrationsFollowTheNextDeviceAndUntypedDeregisterClearsAll()
	{
		Recorder all = new Recorder(), typed = new Recorder();
		// After setting null there is still a current device to register with, and its
		// registrations move to other once other becomes current.
		iSenseDevice.setISenseDevice(null);
		iSenseDevice.getISenseDevice().registerListener(all);
		iSenseDevice.getISenseDevice().registerListener(typed, 7);
		NullDevice other = new NullDevice();
		other.messageMode = MessageMode.PACKETS;
		iSenseDevice.setISenseDevice(other);
		other.processInput(new ByteArrayInputStream(STREAM));
		assertEquals(2, all.packets.size());
		assertEquals(1, typed.packets.size());

		// Deregistering without a type also removes typed's registration for type 7, so the second
		// read adds nothing for it.
		other.deregisterListener(typed);
		other.processInput(new ByteArrayInputStream(STREAM));
		assertEquals(1, typed.packets.size());
	}

	@Test
	public void operationStopsWhenAnotherThreadRequestsIt() throws Exception
	{
		OperationThread t = new OperationThread(new NullDevice())
		{
			public Operation getOperation()
			{
				return Operation.NONE;
			}

			public void run()
			{
				// Busy-waits on the stop flag, so requestStop must make the change visible to this
				// thread.
				while (!isStopRequested())
					;
			}
		};
		// A daemon thread, so one that never stops cannot keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		Thread.sleep(500);
		t.requestStop();
		t.join(2000);
		assertFalse(t.isAlive());
	}

	@Test
	public void framingDoublesEveryDle()
	{
		byte[] framed = Device.frame(new MessagePacket(0x10, new byte[] { 1, 0x10 }));
		// Both the type 0x10 and the content byte 0x10 are doubled, between the start pair 0x10
		// 0x02 and the end pair 0x10 0x03.
		assertArrayEquals(new byte[] { 0x10, 2, 0x10, 0x10, 1, 0x10, 0x10, 0x10, 3 }, framed);
	}

	@Test
	public void macAddressIsMostSignificantFirst()
	{
		MacAddress mac = new MacAddress(0x5555);
		// Eight bytes, most significant first, so 0x5555 fills the last two.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0x55, 0x55 }, mac.getMacBytes());
		assertEquals(0x5555, mac.getMacLowest16());
	}
}
