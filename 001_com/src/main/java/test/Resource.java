package test;

import com.sun.xacml.Indenter;
import com.vividsolutions.jts.geom.Coordinate;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * Defines a location-aware resource. A {@link Resource} instance stores the
 * name, the position and the list of categories a resource is classified in.
 */
public class Resource {

	private String name;
	private List<String> categories;
	private Coordinate position;

	/**
	 * Resource constructor. Must provide a {@link Coordinate} to represent the
	 * physical location of this resource.
	 */
	public Resource(String rName, Coordinate pos, List<String> rCategories) {
		this.name = rName;
		this.position = pos;
		this.categories = rCategories;
	}

	public String getName() {
		return this.name;
	}

	public List<String> getCategories() {
		return this.categories;
	}

	public Coordinate getPosition() {
		return this.position;
	}

	public String toString() {
		String str = "Resource " + this.name + ", position: " + this.position.toString() + ", assigned categories: {";
		for (String category : this.categories) {
			str += (" " + category);
		}
		return str + "}";
	}

	public void encode(OutputStream output) {
		encode(output, new Indenter());
	}

	/**
	 * The caller's Indenter is advanced two levels while writing and restored at the end.
	 */
	public void encode(OutputStream output, Indenter ind) {
		PrintStream out = new PrintStream(output);
		String startLev = ind.makeString();
		out.println(String.format("%sResource %s", startLev, this.name));
		ind.in();
		String firstLev = ind.makeString();
		out.println(String.format("%sactual position:%s", firstLev, this.position.toString()));
		out.println(String.format("%sassigned categories:", firstLev));
		ind.in();
		String secondLev = ind.makeString();
		// Categories are printed after the position, one per line, at the second indentation
		// level.
		for (String category : this.categories) {
			out.println(String.format("%s%s", secondLev, category));
		}
		ind.out();
		ind.out();
	}
}
