/*
 * Reads and writes the node list with DOM. readNodeList parses every node element into a NodeInfo
 * and links the chain afterward. writeNodeList builds a fresh document and overwrites the file.
 * Errors in either direction are logged with their stack trace and not rethrown.
 */
package ishell;

import ishell.util.Logging;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the RangeCheck node list in an XML file:
 * 
 * <pre>
 * &lt;nodelist&gt;
 *   &lt;node id="1" type="JN5139" address="0" x="0" y="0" z="0" minTx="0" maxTx="0" next="-1"
 *         antenna="0" hopping="1" frequency="11" packets="30"/&gt;
 * &lt;/nodelist&gt;
 * </pre>
 * 
 * next is the id of the next node of the chain, -1 for none.
 */
public final class NodeListFile
{
	private static Category log = Logging.get(NodeListFile.class);
	/**
	 * Attribute names in the same order as the values array in writeNodeList. If the two fall out
	 * of step, values are written under the wrong names.
	 */
	private static final String[] KEYS = { "id", "type", "address", "x", "y", "z", "minTx", "maxTx", "next",
			"antenna", "hopping", "frequency", "packets" };
	private File file;

	public NodeListFile(String fileName)
	{
		file = new File(fileName);
	}

	/**
	 * @return the stored nodes, an empty list when there is no file or it cannot be read
	 */
	public NodeInfoList readNodeList()
	{
		NodeInfoList list = new NodeInfoList();
		// A missing file is not treated as an error: an empty list is returned without logging.
		if (!file.exists()) return list;
		try
		{
			// Takes every node element anywhere in the document, in document order.
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("node");
			// Next ids are held aside because a node may point to one that appears later in the
			// file.
			int[] next = new int[nodes.getLength()];
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element e = (Element) nodes.item(i);
				NodeInfo n = new NodeInfo();
				// A missing attribute reads as an empty string, so Integer.parseInt throws. The
				// catch then returns the nodes added so far, none of them linked, because the
				// linking loop is never reached.
				n.setNodeId(Integer.parseInt(e.getAttribute("id")));
				n.setNodeType(e.getAttribute("type"));
				n.setAddress(Integer.parseInt(e.getAttribute("address")));
				n.setXCoord(Integer.parseInt(e.getAttribute("x")));
				n.setYCoord(Integer.parseInt(e.getAttribute("y")));
				n.setZCoord(Integer.parseInt(e.getAttribute("z")));
				n.setMinTxPower(Integer.parseInt(e.getAttribute("minTx")));
				n.setMaxTxPower(Integer.parseInt(e.getAttribute("maxTx")));
				n.setAntennaType(Integer.parseInt(e.getAttribute("antenna")));
				n.setChannelHoppingMode(Integer.parseInt(e.getAttribute("hopping")));
				n.setFrequency(Integer.parseInt(e.getAttribute("frequency")));
				n.setPackageNumber(Integer.parseInt(e.getAttribute("packets")));
				next[i] = Integer.parseInt(e.getAttribute("next"));
				list.addNode(n);
			}
			// next[i] matches list index i because addNode appends in the same order. An id with
			// no matching node, such as -1, gives null unless some node really has that id.
			for (int i = 0; i < next.length; i++)
				list.getNode(i).setNext(list.findNodeById(next[i]));
		}
		catch (Exception e)
		{
			log.error("Unable to read " + file + ": " + e, e);
		}
		return list;
	}

	public void writeNodeList(NodeInfoList list)
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("nodelist");
			doc.appendChild(root);
			for (int i = 0; i < list.nodeCount(); i++)
			{
				NodeInfo n = list.getNode(i);
				// The next node is written as its id, or -1 when there is none.
				Object[] values = { n.getNodeId(), n.getNodeType(), n.getAddress(), n.getXCoord(), n.getYCoord(),
						n.getZCoord(), n.getMinTxPower(), n.getMaxTxPower(),
						n.getNext() == null ? -1 : n.getNext().getNodeId(), n.getAntennaType(),
						n.getChannelHoppingMode(), n.getFrequency(), n.getPackageNumber() };
				Element e = doc.createElement("node");
				for (int k = 0; k < KEYS.length; k++)
					e.setAttribute(KEYS[k], String.valueOf(values[k]));
				root.appendChild(e);
			}
			// The identity Transformer from newTransformer() writes the whole document to the
			// file, replacing its earlier content.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
		}
		catch (Exception e)
		{
			log.error("Unable to write " + file + ": " + e, e);
		}
	}
}
