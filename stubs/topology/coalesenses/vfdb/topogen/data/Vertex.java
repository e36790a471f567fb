package coalesenses.vfdb.topogen.data;

/** Small replacement of the topology library: one vertex of a polygon (see Topology). */
public class Vertex
{
	private double x, y;

	Vertex(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}
}
