/*
 * Checks the logical and type point-within functions and the are-near proximity function over
 * fixed locations in shared handler 0. It also provides plainCtx, point and eval, which the other
 * cond tests import statically. locations() erases the handler and rebuilds it before each test,
 * and tearDown erases it afterwards. within() clears the location stored in the request's data
 * buffer, evaluates the function, then reads back the location the function recorded.
 */
package com.sun.xacml.cond;

import static org.junit.Assert.*;

import com.sun.xacml.BasicEvaluationCtx;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.EvaluationDataBuffer;
import com.sun.xacml.EvaluationDataBuffers;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.attr.GeometryPointAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.location.LocationHandlerTest;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Spatial and proximity functions over the locations of EnablingPDP.main: types lt1 > lt3 and lt2;
 * ll1 (lt1) (0,0)-(10,4), ll3 (lt3) (5,0)-(8,4), ll2 (lt2) a triangle above y=2; two lt2 "zone"s;
 * wide (lt1) (60,0)-(70,10) overlapping spot (lt3) (65,0)-(80,10).
 */
public class SpatialFunctionTest {

	/**
	 * The handler returned by locations(); tearDown erases it.
	 */
	private LocationHandler lh;
	/** The location the last call of within recorded. */
	private Object stored;

	/** Empties the location handler, then makes the locations above. */
	public static LocationHandler locations() {
		// Erasing first drops locations left by other tests, which would otherwise sit beside
		// these and change containment results.
		LocationHandler.getInstance(0).erase();
		LocationHandler lh = LocationHandler.getInstance(0);
		lh.addLocationType("lt1");
		lh.addLocationType("lt2");
		lh.addLocationType("lt3");
		// Puts lt1 above lt3; the are-near cases depend on this relation.
		lh.addTypeRelation("lt1", new String[] {"lt3"});
		lh.createLogicalPolygon("ll1", "lt1", LocationHandlerTest.rect(0, 0, 10, 4), null);
		lh.createLogicalPolygon("ll3", "lt3", LocationHandlerTest.rect(5, 0, 8, 4), null);
		// A triangle closed by repeating (1,2); it lies at or above y=2.
		lh.createLogicalPolygon("ll2", "lt2", new Coordinate[] {new Coordinate(1, 2), new Coordinate(9, 2),
				new Coordinate(9, 8), new Coordinate(1, 2)}, null);
		// Two locations share the name "zone"; the tests expect findLocationsLogical to list them
		// in creation order, so index 1 is the rectangle at x 40 to 50.
		lh.createLogicalPolygon("zone", "lt2", LocationHandlerTest.rect(20, 0, 30, 10), null);
		lh.createLogicalPolygon("zone", "lt2", LocationHandlerTest.rect(40, 0, 50, 10), null);
		// wide and spot overlap where x is between 65 and 70.
		lh.createLogicalPolygon("wide", "lt1", LocationHandlerTest.rect(60, 0, 70, 10), null);
		lh.createLogicalPolygon("spot", "lt3", LocationHandlerTest.rect(65, 0, 80, 10), null);
		return lh;
	}

	@Before
	public void setUp() {
		lh = locations();
	}

	@After
	public void tearDown() {
		lh.erase();
	}

	static EvaluationCtx plainCtx() throws Exception {
		return new BasicEvaluationCtx(new RequestCtx(null, null, null, null), null);
	}

	static GeometryPointAttribute point(double x, double y) {
		return GeometryPointAttribute.getInstance(new GeometryFactory(), x, y);
	}

	/**
	 * Passes args as the function's argument list and unwraps a BooleanAttribute; a result of any
	 * other type throws ClassCastException.
	 */
	static boolean eval(Function f, EvaluationCtx ctx, Object... args) {
		return ((BooleanAttribute) f.evaluate(Arrays.asList(args), ctx).getAttributeValue()).getValue();
	}

	private boolean within(String fn, EvaluationCtx ctx, String name, double x, double y) {
		// The buffer is keyed by the context's current time, and the same key must release it.
		EvaluationDataBuffer buff = EvaluationDataBuffers.requestBuffer(ctx.getCurrentTime());
		// Clearing first means that a call which records nothing leaves stored null instead of
		// keeping a previous location.
		buff.storeLocation(null);
		boolean res = eval(new SpatialFunction(SpatialFunction.FUNCTION_NS + fn), ctx, StringAttribute.getInstance(name),
				point(x, y));
		stored = buff.getStoredLocation();
		// Released after reading, so the next call starts from a fresh buffer.
		EvaluationDataBuffers.releaseBuffer(ctx.getCurrentTime());
		return res;
	}

	@Test
	public void logicalWithinLooksUpTheHandlerAndRecordsTheContainingLocation() throws Exception {
		EvaluationCtx ctx = plainCtx();
		String in = "point-within-location-logical", out = "point-not-within-location-logical";

		assertTrue(within(in, ctx, "ll3", 6, 1));
		// The recorded value must be the very LocationLogical object held by the handler.
		assertSame(lh.findLocationsLogical("ll3").get(0), stored);
		assertFalse(within(out, ctx, "ll3", 6, 1));
		assertFalse(within(in, ctx, "ll3", 2, 1));
		assertTrue(within(out, ctx, "ll3", 2, 1));
		assertNull(stored);
		// (8,2) lies on ll3's right edge, and the edge does not count as within.
		assertFalse("on the edge", within(in, ctx, "ll3", 8, 2));
		assertTrue(within(in, ctx, "zone", 45, 5));
		// The point lies in the second zone, and the function records that zone rather than the
		// first of that name.
		assertSame("the zone holding the point", lh.findLocationsLogical("zone").get(1), stored);
	}

	@Test
	public void typeWithinChecksTheLocationsOfThatTypeAndRecordsTheType() throws Exception {
		EvaluationCtx ctx = plainCtx();
		String in = "point-within-location-type", out = "point-not-within-location-type";

		assertTrue(within(in, ctx, "lt1", 2, 1));
		// Type within records the LocationType object, not a logical location.
		assertSame(lh.findLocationType("lt1"), stored);
		assertTrue(within(in, ctx, "lt3", 6, 1));
		assertSame(lh.findLocationType("lt3"), stored);
		assertFalse(within(out, ctx, "lt3", 6, 1));
		assertFalse(within(in, ctx, "lt3", 2, 1));
		assertTrue(within(out, ctx, "lt3", 2, 1));
		assertNull(stored);
		assertTrue(within(in, ctx, "lt2", 25, 5));
		// For an unknown type both the within and the not-within function give false.
		assertFalse("unknown type", within(in, ctx, "lt9", 2, 1));
		assertFalse("unknown type, also not-within", within(out, ctx, "lt9", 2, 1));
	}

	@Test
	public void areNearWhenThePointsShareAMostSpecificLocation() throws Exception {
		EvaluationCtx ctx = plainCtx();
		Function near = new ProximityFunction(ProximityFunction.NAME_ARE_NEAR);

		// Points in the same set of locations are near, including the set of none.
		assertTrue("both only in ll1", eval(near, ctx, point(2, 1), point(3, 1)));
		assertTrue("both in none", eval(near, ctx, point(60, 60), point(70, 70)));
		assertFalse("nothing in common", eval(near, ctx, point(2, 1), point(25, 5)));
		// (6,1) lies in ll1 and ll3. Since lt3 is under lt1, ll3 is the more specific location,
		// and (2,1), which lies only in ll1, does not share it.
		assertFalse("one also in ll3, under the common ll1's type", eval(near, ctx, point(6, 1), point(2, 1)));
		// (4,3) lies in ll1 and inside the triangle ll2; lt2 is unrelated to lt1, so ll1 still
		// counts as shared.
		assertTrue("one also in ll2, of an unrelated type", eval(near, ctx, point(4, 3), point(3, 1)));
		// (66,5) lies in wide and spot, and (75,5) only in spot; wide's type lt1 is above spot's
		// lt3, so spot is the shared most specific location.
		assertTrue("one also in wide, above the common spot's type", eval(near, ctx, point(66, 5), point(75, 5)));
	}
}
