package ishell.plugins.NanoRangeCheck;

import ishell.device.MacAddress;

import java.util.Vector;

/**
 * Entry describing node (entry in table)
 */
public final class NodeEntry
{
  private String nodeId;
  private String type;
  private MacAddress macAddress;
  private Double realRange;
  private Double avgRange;
  private String status;
  private Integer packetCount;
  private boolean saved;
  private Vector records;

  /**
   * Copy constructor
   * 
   * @param entry
   *          source
   */
  public NodeEntry(NodeEntry entry)
  {
    // Requires the source entry's macAddress and records to be non-null. The copy gets its own
    // MacAddress and Vector, but shares the RangeRecord objects inside them with the source.
    this.nodeId = entry.nodeId;
    this.type = entry.type;
    this.macAddress = new MacAddress(entry.macAddress.getMacBytes());
    this.realRange = entry.realRange;
    this.avgRange = entry.avgRange;
    this.status = entry.status;
    this.packetCount = entry.packetCount;
    this.saved = entry.saved;
    this.records = new Vector(entry.records);
  } // NodeEntry

  /**
   * An empty status means the node is free and its table row is white. Counters start at zero and
   * saved is false.
   */
  public NodeEntry()
  {
    this.nodeId = new String();
    this.type = new String();
    this.macAddress = new MacAddress(0);
    this.realRange = 0.0d;
    this.avgRange = 0.0d;
    this.status = "";
    this.packetCount = 0;
    this.saved = false;
    this.records = new Vector();
  } // NodeEntry()

  /**
   * @return pretty MAC address
   */
  public final String getMacString()
  {
    // Leading zero bytes are skipped and the bytes after the first shown one are zero-padded.
    // Example: {0x00, 0x00, 0x12, 0x05} gives "0x1205".
    StringBuffer buffer = new StringBuffer();
    boolean startShow = false;
    buffer.append("0x");
    byte[] array = this.macAddress.getMacBytes();
    for (int i = 0; i < array.length; i++)
    {
      if ((array[i] & 0xff) != 0)
      {
        startShow = true;
      }
      if (startShow)
      {
        buffer.append(String.format(buffer.length() > 2 ? "%02x" : "%x", array[i] & 0xff));
      }
    }
    return buffer.toString();
  } // getMacString

  /**
   * @return the nodeId
   */
  public final String getNodeId()
  {
    return this.nodeId;
  } // getNodeId

  /**
   * @return the type
   */
  public final String getType()
  {
    return this.type;
  } // getType

  /**
   * @return the macAddress
   */
  public final MacAddress getMacAddress()
  {
    return this.macAddress;
  } // getMacAddress

  /**
   * @return the realRange
   */
  public final Double getRealRange()
  {
    return this.realRange;
  } // getRealRange

  /**
   * @return the avgRange
   */
  public final Double getAvgRange()
  {
    return this.avgRange;
  } // getAvgRange

  /**
   * @return the status
   */
  public final String getStatus()
  {
    return this.status;
  } // getStatus

  /**
   * @param nodeId
   *          the nodeId to set
   */
  public final void setNodeId(String nodeId)
  {
    this.nodeId = nodeId;
  } // setNodeId

  /**
   * @param type
   *          the type to set
   */
  public final void setType(String type)
  {
    this.type = type;
  } // setType

  /**
   * @param macAddress
   *          the macAddress to set
   */
  public final void setMacAddress(MacAddress macAddress)
  {
    // Stores the given object itself.
    this.macAddress = macAddress;
  } // setMacAddress

  /**
   * @param realRange
   *          the realRange to set
   */
  public final void setRealRange(Double realRange)
  {
    this.realRange = realRange;
  } // setRealRange

  /**
   * @param avgRange
   *          the avgRange to set
   */
  public final void setAvgRange(Double avgRange)
  {
    this.avgRange = avgRange;
  } // setAvgRange

  /**
   * @param status
   *          the status to set
   */
  public final void setStatus(String status)
  {
    this.status = status;
  } // setStatus

  /**
   * @return the packetCount
   */
  public final Integer getPacketCount()
  {
    return this.packetCount;
  } // getPacketCount

  /**
   * @param packetCount
   *          the packetCount to set
   */
  public final void setPacketCount(Integer packetCount)
  {
    this.packetCount = packetCount;
  } // setPacketCount

  /**
   * @return the saved
   */
  public final boolean isSaved()
  {
    return this.saved;
  } // isSaved

  /**
   * @param saved
   *          the saved to set
   */
  public final void setSaved(boolean saved)
  {
    this.saved = saved;
  } // setSaved

  /**
   * @return the records
   */
  public final Vector getRecords()
  {
    // Returns the live vector, which receivePacket appends to while recording.
    return this.records;
  } // getRecords

  /**
   * @param records
   *          the records to set
   */
  public final void setRecords(Vector records)
  {
    this.records = records;
  } // setRecords

} // NodeEntry
