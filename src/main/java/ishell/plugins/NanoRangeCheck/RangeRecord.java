package ishell.plugins.NanoRangeCheck;

import ishell.device.MacAddress;

/**
 * Measured range entry
 */
public final class RangeRecord
{
  /**
   * Every field stays null when the no-argument constructor is used.
   */
  private MacAddress destinationMac;
  private MacAddress sourceMac;
  private String nodeId;
  private String nodeType;
  private Double expectedRange;
  private Double measuredRange;

  public RangeRecord()
  {

  }

  /**
   * @param dstAdress
   * @param srcAdress
   * @param idSrc
   * @param type
   * @param expectedRange
   * @param measuredRange
   */
  public RangeRecord(MacAddress dstAdress, MacAddress srcAdress, String idSrc, String type, Double expectedRange,
      Double measuredRange)
  {
    // Destination comes before source in the argument list. idSrc becomes the node id that
    // getNodeId returns and the CSV export writes.
    this.destinationMac = dstAdress;
    this.sourceMac = srcAdress;
    this.nodeId = idSrc;
    this.nodeType = type;
    this.expectedRange = expectedRange;
    this.measuredRange = measuredRange;
  }

  /**
   * @return the dstAdress
   */
  public final MacAddress getDestinationMac()
  {
    return destinationMac;
  }

  /**
   * @return the srcAdress
   */
  public final MacAddress getSourceMac()
  {
    return sourceMac;
  }

  /**
   * @return the expectedRange
   */
  public final Double getExpectedRange()
  {
    return expectedRange;
  }

  /**
   * @return the measuredRange
   */
  public final Double getMeasuredRange()
  {
    return measuredRange;
  }

  /**
   * @return the node id
   */
  public final String getNodeId()
  {
    return nodeId;
  }

  /**
   * @return the type
   */
  public final String getNodeType()
  {
    return nodeType;
  }

}
