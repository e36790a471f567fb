/*
 * Runs a thread that feeds the plugin made-up 20-byte packets every 10 ms. The ranges count 0, 1,
 * 2 up to 256 and then start over at 0.
 */
package ishell.plugins.NanoRangeCheck;

import ishell.device.MessagePacket;

import java.nio.ByteBuffer;

/**
 * Simulates packets received from serial
 */
public final class PacketSimulator extends Thread
{
  private NanoRangeCheckPlugin owner;

  /**
   * @param parent
   *          plugin receiving the simulated packets
   */
  public PacketSimulator(NanoRangeCheckPlugin parent)
  {
    super();
    this.owner = parent;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Thread#run()
   */
  @Override
  public final void run()
  {
    float i = 0;
    while (true)
    {
      if (i > 256)
      {
        i = 0;
      }
      ByteBuffer bb = ByteBuffer.allocate(20);
      // The ints 17 and 18 are written big-endian at offsets 0 and 8, where receivePacket reads
      // the source and destination MACs.
      bb.putInt(0, 17);
      bb.putInt(8, 18);
      bb.putFloat(16, i);
      
      MessagePacket packet = new MessagePacket(11, bb.array());

      owner.receivePacket(packet);
      i+=1;
      try
      {
        // On interrupt the stack trace is printed and the loop goes on. The loop itself never
        // ends.
        sleep(10);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }

  }
}
