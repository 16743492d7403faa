/*
 * Tests the event functions alone, calling them through SpatialFunctionTest.eval with contexts
 * built by hand. The fixtures are the ward and lab locations plus two events. "smoke" has priority
 * 2 and lies at (5,5); "help" has priority 1, was made by "ann" and has no position. The
 * visible-at cases also check what the function leaves in the evaluation buffer kept for the
 * context's current time.
 */
package com.sun.xacml.cond;

import static com.sun.xacml.cond.SpatialFunctionTest.eval;
import static com.sun.xacml.cond.SpatialFunctionTest.plainCtx;
import static com.sun.xacml.cond.SpatialFunctionTest.point;
import static org.junit.Assert.*;

import com.sun.xacml.BasicEvaluationCtx;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.EvaluationDataBuffer;
import com.sun.xacml.EvaluationDataBuffers;
import com.sun.xacml.MyBasicEvaluationCtx;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Subject;
import com.sun.xacml.event.Event;
import com.sun.xacml.event.EventGenericProxy;
import com.sun.xacml.event.EventHandler;
import com.sun.xacml.event.EventHandlerTest;
import com.sun.xacml.location.LocationHandler;
import com.vividsolutions.jts.geom.Coordinate;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The event functions over ward (0,0)-(10,10) and lab (20,0)-(30,10); "smoke" is at (5,5). */
public class EventFunctionsTest {

	private LocationHandler lh;
	private EventHandler eh;
	private Event smoke;

	@Before
	public void setUp() {
		lh = EventHandlerTest.wardAndLab();
		eh = EventHandler.getInstance();
		smoke = eh.createEvent("generic", EventGenericProxy.constructParameterList(2, "smoke", null, null,
				new Coordinate(5, 5)));
		eh.createEvent("generic", EventGenericProxy.constructParameterList(1, "help", "ann", null, null));
	}

	@After
	public void tearDown() {
		// Both handlers are reached through getInstance, so they are erased to keep these
		// locations and events out of later tests.
		lh.erase();
		eh.erase();
	}

	private static StringAttribute str(String s) {
		return StringAttribute.getInstance(s);
	}

	/** A context whose access subject is at (x, y). */
	private static EvaluationCtx at(double x, double y) throws Exception {
		// Puts a point under the subject position id into an access subject. The context is made
		// without an attribute finder.
		Attribute pos = new Attribute(URI.create("urn:my:subject:position-coord"), null, null, point(x, y));
		Subject s = new Subject(null, Collections.singleton(pos));
		return new BasicEvaluationCtx(new RequestCtx(Collections.singleton(s), null, null, null), null);
	}

	@Test
	public void visibleAtRecordsTheFoundEventAndClearsAStaleOne() throws Exception {
		EvaluationCtx ctx = plainCtx();
		// This is the buffer the functions fill, because they request it with the same current
		// time.
		EvaluationDataBuffer buff = EvaluationDataBuffers.requestBuffer(ctx.getCurrentTime());
		Function at = new EventPointFunction(EventPointFunction.NAME_VISIBLE_AT);
		Function notAt = new EventPointFunction(EventPointFunction.NAME_NOTVISIBLE_AT);

		assertTrue(eval(at, ctx, str("smoke"), point(2, 2), str("ann")));
		// A true visible-at records the event it found.
		assertSame(smoke, buff.getStoredEvent());
		assertFalse(eval(notAt, ctx, str("smoke"), point(2, 2), str("ann")));
		assertFalse(eval(at, ctx, str("smoke"), point(25, 5), str("ann")));
		// A false result clears the stored event.
		assertNull(buff.getStoredEvent());
		buff.storeEvent(smoke);
		// notvisible-at clears an event stored beforehand even when it returns true.
		assertTrue(eval(notAt, ctx, str("smoke"), point(25, 5), str("ann")));
		assertNull(buff.getStoredEvent());
		// Releasing removes the buffer from the shared map.
		EvaluationDataBuffers.releaseBuffer(ctx.getCurrentTime());
	}

	@Test
	public void visibleInNeedsTheSubjectInTheNamedLocation() throws Exception {
		Function in = new EventLocationFunction(EventLocationFunction.NAME_VISIBLE_IN);
		Function notIn = new EventLocationFunction(EventLocationFunction.NAME_NOTVISIBLE_IN);

		EvaluationCtx inWard = at(2, 2);
		assertTrue(eval(in, inWard, str("smoke"), str("ward"), str("ann")));
		assertFalse(eval(notIn, inWard, str("smoke"), str("ward"), str("ann")));
		assertFalse("the subject is not in the lab", eval(in, inWard, str("smoke"), str("lab"), str("ann")));
		assertFalse(eval(notIn, inWard, str("smoke"), str("lab"), str("ann")));

		EvaluationCtx inLab = at(25, 5);
		assertFalse(eval(in, inLab, str("smoke"), str("lab"), str("ann")));
		assertTrue(eval(notIn, inLab, str("smoke"), str("lab"), str("ann")));
		// help has no position, so it counts as visible in the lab as well.
		assertTrue("a global event", eval(in, inLab, str("help"), str("lab"), str("ann")));

		// plainCtx has no subject position, so visible-in is false.
		assertFalse("no position", eval(in, plainCtx(), str("smoke"), str("ward"), str("ann")));

		// an access context takes the enabled locations by name, without the position
		Map<String, List<Object>> enabled = new HashMap<String, List<Object>>();
		enabled.put("lab", Collections.<Object>singletonList(lh.findLocationsLogical("lab").get(0)));
		// This context has no events and enables only the lab.
		EvaluationCtx access = new MyBasicEvaluationCtx(new RequestCtx(null, null, null, null), null, null, enabled);
		// help is visible because the lab is among the enabled locations, even though the context
		// has no position.
		assertTrue(eval(in, access, str("help"), str("lab"), str("ann")));
		// ward is not among the enabled locations, so this is false.
		assertFalse("not enabled", eval(in, access, str("smoke"), str("ward"), str("ann")));
	}

	@Test
	public void generatedByNeedsTheGeneratingUser() throws Exception {
		EvaluationCtx ctx = plainCtx();
		Function by = new EventGeneratedByFunction(EventGeneratedByFunction.NAME_GENERATED_BY);

		// The first argument must be the user who made the event: help was made by ann, so ann
		// matches and bob does not.
		assertTrue(eval(by, ctx, str("ann"), str("help"), point(50, 50), str("bob")));
		assertFalse(eval(by, ctx, str("bob"), str("help"), point(50, 50), str("ann")));
		// smoke was made with no user, so no name matches.
		assertFalse("no generating user", eval(by, ctx, str("ann"), str("smoke"), point(2, 2), str("bob")));
	}
}
