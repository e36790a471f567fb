package coalesenses.vfdb.topogen.data;

import java.util.ArrayList;
import java.util.List;

/** Small replacement of the topology library: a polygon of a topology file (see Topology). */
public class Polygon
{
	List<Vertex> vertices = new ArrayList<Vertex>();

	public int getVertexCount()
	{
		return vertices.size();
	}

	public Vertex getVertex(int i)
	{
		return vertices.get(i);
	}
}
