/*
 * Mutable bean made of getter and setter pairs that check no values. NodeListFile reads and writes
 * each field as one XML attribute, with the next link stored as an id.
 */
package ishell;

/**
 * One node of the RangeCheck list: its settings, its position, the next node of the chain and the
 * sheet that receives its records.
 */
public final class NodeInfo
{
	private int nodeId;
	/**
	 * Starts as an empty string, not null, so a node whose type was never set still has a String
	 * type.
	 */
	private String nodeType = "";
	/**
	 * Shown next to the id in NodeInfoList's label.
	 */
	private int address;
	/**
	 * PacketHandler uses these coordinates for the straight-line distance between two nodes.
	 */
	private int xCoord, yCoord, zCoord;
	private int minTxPower, maxTxPower;
	/**
	 * Direct reference to the next node. NodeListFile stores it as that node's id, -1 when null,
	 * and links it again when reading.
	 */
	private NodeInfo next;
	private int antennaType;
	private int channelHoppingMode;
	private int frequency;
	/**
	 * Stored in the XML file under the packets attribute.
	 */
	private int packageNumber;
	/**
	 * Sheet into which PacketHandler writes this node's records. Null until setDetails is called.
	 */
	private ExcelSheetWriter details;

	public int getNodeId() { return nodeId; }
	public void setNodeId(int nodeId) { this.nodeId = nodeId; }
	public String getNodeType() { return nodeType; }
	public void setNodeType(String nodeType) { this.nodeType = nodeType; }
	public int getAddress() { return address; }
	public void setAddress(int address) { this.address = address; }
	public int getXCoord() { return xCoord; }
	public void setXCoord(int xCoord) { this.xCoord = xCoord; }
	public int getYCoord() { return yCoord; }
	public void setYCoord(int yCoord) { this.yCoord = yCoord; }
	public int getZCoord() { return zCoord; }
	public void setZCoord(int zCoord) { this.zCoord = zCoord; }
	public int getMinTxPower() { return minTxPower; }
	public void setMinTxPower(int minTxPower) { this.minTxPower = minTxPower; }
	public int getMaxTxPower() { return maxTxPower; }
	public void setMaxTxPower(int maxTxPower) { this.maxTxPower = maxTxPower; }
	public NodeInfo getNext() { return next; }
	public void setNext(NodeInfo next) { this.next = next; }
	public int getAntennaType() { return antennaType; }
	public void setAntennaType(int antennaType) { this.antennaType = antennaType; }
	public int getChannelHoppingMode() { return channelHoppingMode; }
	public void setChannelHoppingMode(int mode) { this.channelHoppingMode = mode; }
	public int getFrequency() { return frequency; }
	public void setFrequency(int frequency) { this.frequency = frequency; }
	public int getPackageNumber() { return packageNumber; }
	public void setPackageNumber(int packageNumber) { this.packageNumber = packageNumber; }
	public ExcelSheetWriter getDetails() { return details; }
	public void setDetails(ExcelSheetWriter details) { this.details = details; }
}
