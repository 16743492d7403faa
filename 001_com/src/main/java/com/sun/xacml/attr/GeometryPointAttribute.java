package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.net.URI;

import org.w3c.dom.Node;

/**
 * A point geometry (GeoXACML geometry datatype), written as WKT text, e.g. <code>POINT (1 2)</code>.
 * Two points are equal when their coordinates are.
 */
public class GeometryPointAttribute extends AttributeValue {

	public static final String identifier = "urn:ogc:def:dataType:geoxacml:1.0:geometry";

	private static final URI identifierURI = URI.create(identifier);

	/**
	 * The factory for points read from text.
	 */
	private static final GeometryFactory defaultFactory = new GeometryFactory();

	private Point point;

	private GeometryPointAttribute(Point point) {
		super(identifierURI);
		this.point = point;
	}

	/**
	 * Returns the point at (x, y) made by the given factory.
	 */
	public static GeometryPointAttribute getInstance(GeometryFactory factory, double x, double y) {
		return new GeometryPointAttribute(factory.createPoint(new Coordinate(x, y)));
	}

	/**
	 * Reads the WKT text of an <code>AttributeValue</code> element.
	 */
	public static GeometryPointAttribute getInstance(Node root) throws ParsingException {
		return getInstance(root.getTextContent());
	}

	/**
	 * Reads a WKT point, e.g. <code>POINT (1 2)</code>.
	 */
	public static GeometryPointAttribute getInstance(String value) throws ParsingException {
		Geometry g;
		try {
			g = new WKTReader(defaultFactory).read(value.trim());
		} catch (ParseException e) {
			throw new ParsingException("invalid WKT geometry: " + value, e);
		}
		if (!(g instanceof Point) || g.isEmpty())
			throw new ParsingException("not a point geometry: " + value);
		return new GeometryPointAttribute((Point)g);
	}

	public Point getGeometry() {
		return point;
	}

	public boolean equals(Object o) {
		if (!(o instanceof GeometryPointAttribute))
			return false;
		return point.getCoordinate().equals2D(((GeometryPointAttribute)o).point.getCoordinate());
	}

	public int hashCode() {
		return point.getCoordinate().hashCode();
	}

	/**
	 * Returns the WKT text of the point.
	 */
	public String encode() {
		return point.toText();
	}
}
