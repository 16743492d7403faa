/*
 * Checks the location handler's type hierarchy, its point-containment queries and its rules for
 * making logical locations. The handler is the shared instance from getInstance(0), so it is
 * erased before and after each test. findRelationForTypes is expected to give 1 when the first
 * type is above the second, -1 for the reverse, 0 for the same type or unrelated types, and -2 for
 * an unknown type. Containment queries are expected to match a point only when it lies strictly
 * inside the exact shape and outside any hole. A point in a location's bounding box but outside
 * its shape does not match.
 */
package com.sun.xacml.location;

import static org.junit.Assert.*;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Point;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LocationHandlerTest {

	private LocationHandler lh;

	@Before
	public void setUp() {
		// Erasing before fetching drops locations and types left by earlier tests, including those
		// in the other test classes that use this handler.
		LocationHandler.getInstance(0).erase();
		lh = LocationHandler.getInstance(0);
	}

	@After
	public void tearDown() {
		lh.erase();
	}

	/** The closed ring of the rectangle from (x1,y1) to (x2,y2). */
	public static Coordinate[] rect(double x1, double y1, double x2, double y2) {
		return new Coordinate[] {new Coordinate(x1, y1), new Coordinate(x2, y1),
				new Coordinate(x2, y2), new Coordinate(x1, y2), new Coordinate(x1, y1)};
	}

	/**
	 * A set, so the order of the list and repeated names do not matter.
	 */
	private static Set<String> names(List<LocationLogical> locs) {
		Set<String> ret = new HashSet<String>();
		for (LocationLogical ll : locs)
			ret.add(ll.getName());
		return ret;
	}

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void typeRelationsFollowLinksTransitivelyInOneDirection() {
		for (String t : new String[] {"building", "floor", "room"})
			assertTrue(lh.addLocationType(t));
		// A relation with an unknown high type is refused, while unknown low types such as cellar
		// are skipped and the call still succeeds.
		assertFalse("unknown high type", lh.addTypeRelation("campus", new String[] {"building"}));
		assertTrue("unknown low types are skipped", lh.addTypeRelation("building", new String[] {"floor", "cellar"}));
		assertTrue(lh.addTypeRelation("floor", new String[] {"room"}));
		assertFalse("a type is created once", lh.addLocationType("floor"));
		// The map passed at creation links wing above room.
		Map<String, LocationNode> subs = new HashMap<String, LocationNode>();
		subs.put("room", lh.findLocationType("room"));
		assertTrue(lh.addLocationType("wing", subs));

		assertEquals(1, lh.findRelationForTypes("building", "floor"));
		assertEquals(-1, lh.findRelationForTypes("floor", "building"));
		// The link from building through floor to room still holds after the refused duplicate
		// floor.
		assertEquals("through floor, kept by the refused duplicate", 1, lh.findRelationForTypes("building", "room"));
		assertEquals(-1, lh.findRelationForTypes("room", "building"));
		assertEquals("links given at creation", 1, lh.findRelationForTypes("wing", "room"));
		assertEquals(0, lh.findRelationForTypes("room", "room"));
		assertEquals(-2, lh.findRelationForTypes("room", "cellar"));
		// The type universe is above every type and equal to itself.
		LocationType top = lh.getTypeUniverseInstance();
		assertEquals(1, lh.findRelationForTypes(top, lh.findLocationType("room")));
		assertEquals(-1, lh.findRelationForTypes(lh.findLocationType("room"), top));
		assertEquals(0, lh.findRelationForTypes(top, top));
		// findRelationBetween on logical locations is used, and covered, by MyRuleCombiningAlgorithmTest
		assertEquals(1, lh.findRelationBetween(lh.getLogicalUniverseInstance(), lh.findLocationType("room")));
		// The test expects -2 for a plain string with the universe and for the universe with null.
		assertEquals(-2, lh.findRelationBetween("room", top));
		assertEquals(-2, lh.findRelationBetween(top, null));

		// a cycle ends the search: visited nodes are not entered again
		assertTrue(lh.addTypeRelation("room", new String[] {"floor"}));
		assertTrue(lh.addLocationType("garden"));
		assertEquals(0, lh.findRelationForTypes("floor", "garden"));
	}

	@Test
	public void containmentUsesTheExactShapeAfterTheIntervalTrees() {
		// the polygons of LocationHandler.main, a3 of its own type
		lh.addLocationType("tipo");
		// a3 gets its own type so that the type-scoped query later excludes it.
		lh.addLocationType("other");
		lh.createLogicalPolygon("a1", "tipo", rect(-2, 2, 4, 5), null);
		lh.createLogicalPolygon("a2", "tipo", new Coordinate[] {new Coordinate(0, 3), new Coordinate(3, 3),
				new Coordinate(1.5, 7), new Coordinate(0, 3)}, null);
		lh.createLogicalPolygon("a3", "other", rect(6, 1, 7, 2), null);
		lh.createLogicalPolygon("a4", "tipo", new Coordinate[] {new Coordinate(5, 1), new Coordinate(7, 1),
				new Coordinate(7, 3), new Coordinate(5, 1)}, null);
		lh.createLogicalPolygon("holed", "tipo", rect(20, 20, 30, 30), Collections.singletonList(rect(24, 24, 26, 26)));
		lh.createLogicalRing("ring", "tipo", rect(40, 40, 50, 50));

		// a4 is the triangle (5,1), (7,1), (7,3), whose sloping edge is y = x - 4. At x=6.5 it
		// reaches y=2.5, so (6.5,2.2) is inside, while a3 stops at y=2.
		assertEquals(set("a4"), names(lh.getLocationsContaining(new Coordinate(6.5, 2.2))));
		assertEquals(set("a3", "a4"), names(lh.getLocationsContaining(new Coordinate(6.5, 1.5))));
		assertEquals(set("a1", "a2"), names(lh.getLocationsContaining(new Coordinate(1.5, 4))));
		// (5.5,2.5) lies in a4's box, x 5 to 7 and y 1 to 3, but above the edge, which reaches 1.5
		// there.
		assertEquals("in a4's box only", set(), names(lh.getLocationsContaining(new Coordinate(5.5, 2.5))));
		// (4,3) lies on a1's right edge and is not contained.
		assertEquals("on a1's edge", set(), names(lh.getLocationsContaining(new Coordinate(4, 3))));
		assertEquals("in the hole", set(), names(lh.getLocationsContaining(new Coordinate(25, 25))));
		// A location made from a ring alone covers the area the ring encloses.
		assertEquals("a ring encloses its area", set("ring"), names(lh.getLocationsContaining(new Coordinate(45, 45))));

		// Only locations containing all the given points count: (1,2.5) lies in a1 but below a2,
		// whose lowest y is 3.
		assertEquals(set("a1"), names(lh.getLocationsContainingPoints(new Coordinate(1.5, 4), new Coordinate(1, 2.5))));
		// (1.5,6) lies below a2's apex at y=7 but above a1's top at y=5.
		assertEquals(set("a2"), names(lh.getLocationsContainingPoints(new Coordinate(1.5, 6), new Coordinate(1.5, 4))));
		assertEquals("one in a4's box only", set(),
				names(lh.getLocationsContainingPoints(new Coordinate(6.5, 2.2), new Coordinate(5.5, 2.5))));

		Point p = lh.createPoint(new Coordinate(6.5, 1.5));
		// A type's own query sees only locations of that type, so a3, of type other, is left out.
		assertEquals("only its own type's", set("a4"), names(lh.findLocationType("tipo").getLocationsContaining(p)));
		assertTrue(lh.getLogicalUniverseInstance().containsPoint(lh.createPoint(new Coordinate(1e6, -1e6))));
		ByteArrayOutputStream universe = new ByteArrayOutputStream();
		lh.getLogicalUniverseInstance().encode(universe);
		// The message shows the whole encoding if the universe flag is missing.
		assertTrue(universe.toString(), universe.toString().contains("<Universe>true</Universe>"));
	}

	@Test
	public void logicalLocationsAreKeptByNameAndRefusedWithoutTypeOrArea() {
		lh.addLocationType("tipo");
		assertTrue(lh.createLogicalPolygon("ward", "tipo", rect(0, 0, 10, 10), null));
		// Reusing a name adds a second location instead of replacing the first.
		assertTrue("a name may be reused", lh.createLogicalPolygon("ward", "tipo", rect(20, 0, 30, 10), null));
		assertEquals(2, lh.findLocationsLogical("ward").size());
		assertEquals(set("ward"), names(lh.getLocationsContaining(new Coordinate(25, 5))));

		assertFalse("unknown type", lh.createLogicalPolygon("lab", "nosuchtype", rect(40, 0, 50, 10), null));
		// A point is not an area, so it is refused as a logical location.
		assertFalse("not an area", lh.createLogicalLocation("spot", "tipo", lh.createPoint(new Coordinate(45, 5))));
		// A name that was never created gives null, not an empty list.
		assertNull(lh.findLocationsLogical("lab"));
		assertNull(lh.findLocationsLogical("spot"));
		assertEquals(set(), names(lh.getLocationsContaining(new Coordinate(45, 5))));
	}
}
