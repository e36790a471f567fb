/*
 * Parses a topology XML document into polygons, each holding the x and y attributes, as doubles,
 * of every vertex element below its polygon element.
 */
package coalesenses.vfdb.topogen.data;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Small replacement of the topology library, only what LoadPolygonsAction calls: reads
 * {@code <topology><polygon><vertex x=".." y=".."/>...</polygon>...</topology>} with the JDK's
 * XML parser.
 */
public class Topology
{
	private List<Polygon> polygons = new ArrayList<Polygon>();

	public static Topology unmarshalTopology(Reader reader) throws Exception
	{
		Topology t = new Topology();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(reader)).getDocumentElement();
		if (!"topology".equals(root.getTagName()))
			throw new IllegalArgumentException("No <topology> element: " + root.getTagName());
		NodeList polys = root.getElementsByTagName("polygon");
		for (int i = 0; i < polys.getLength(); i++)
		{
			Polygon p = new Polygon();
			NodeList vs = ((Element) polys.item(i)).getElementsByTagName("vertex");
			for (int j = 0; j < vs.getLength(); j++)
			{
				Element v = (Element) vs.item(j);
				p.vertices.add(new Vertex(Double.parseDouble(v.getAttribute("x")),
						Double.parseDouble(v.getAttribute("y"))));
			}
			t.polygons.add(p);
		}
		return t;
	}

	public int getPolygonCount()
	{
		return polygons.size();
	}

	public Polygon getPolygon(int i)
	{
		return polygons.get(i);
	}
}
