package ishell;

import static org.junit.Assert.assertEquals;

import coalesenses.vfdb.topogen.data.Topology;

import java.io.StringReader;

import org.junit.Test;

public class TopologyTest
{
	@Test
	public void readsPolygonsAndVertices() throws Exception
	{
		Topology t = Topology.unmarshalTopology(new StringReader("<topology><polygon><vertex x=\"1\" y=\"2\"/>"
				+ "<vertex x=\"3.5\" y=\"-4\"/></polygon><polygon><vertex x=\"0\" y=\"0\"/></polygon></topology>"));
		assertEquals(2, t.getPolygonCount());
		assertEquals(2, t.getPolygon(0).getVertexCount());
		assertEquals(3.5, t.getPolygon(0).getVertex(1).getX(), 0);
		assertEquals(-4, t.getPolygon(0).getVertex(1).getY(), 0);
		assertEquals(1, t.getPolygon(1).getVertexCount());
	}
}
