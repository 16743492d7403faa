/*
 * Checks the event handler's ordering of events, its visibility queries and its removal of events.
 * Events are made with the "generic" type, which wardAndLab() registers. Both handlers are shared
 * instances, so setUp erases and rebuilds them and tearDown erases them. Each event comes from a
 * parameter list of priority, name, generating user, target user and position. A null position
 * makes a global event, visible anywhere; a position makes a localized event, seen only from the
 * location that contains it. Each query returns a single event or null. The visible event of
 * highest priority wins, and a global event wins a tie.
 */
package com.sun.xacml.event;

import static org.junit.Assert.*;

import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.location.LocationHandlerTest;
import com.sun.xacml.location.LocationLogical;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EventHandlerTest {

	/**
	 * Set by setUp to the instance returned by wardAndLab().
	 */
	private LocationHandler lh;
	private EventHandler eh;

	/** Empties both handlers; makes ward (0,0)-(10,10) and lab (20,0)-(30,10), and the generic events. */
	public static LocationHandler wardAndLab() {
		// Erasing both handlers first keeps events and locations of other tests out of these
		// assertions.
		LocationHandler.getInstance(0).erase();
		EventHandler.getInstance().erase();
		LocationHandler lh = LocationHandler.getInstance(0);
		lh.addLocationType("room");
		lh.createLogicalPolygon("ward", "room", LocationHandlerTest.rect(0, 0, 10, 10), null);
		lh.createLogicalPolygon("lab", "room", LocationHandlerTest.rect(20, 0, 30, 10), null);
		// Registers the "generic" type after the erase, so createEvent and removeEvent with that
		// type work in each test.
		EventHandler.getInstance().getEventFactory().addEventType("generic", new EventGenericProxy());
		return lh;
	}

	@Before
	public void setUp() {
		lh = wardAndLab();
		eh = EventHandler.getInstance();
	}

	@After
	public void tearDown() {
		lh.erase();
		eh.erase();
	}

	private static Coordinate at(double x, double y) {
		return new Coordinate(x, y);
	}

	/**
	 * Returns a raw List in the order that EventGenericProxy.constructParameterList builds.
	 */
	private static List params(int prios, String name, String by, String forUser, Coordinate pos) {
		return EventGenericProxy.constructParameterList(prios, name, by, forUser, pos);
	}

	private Event ev(int prios, String name, String by, String forUser, Coordinate pos) {
		// Gives null for an unregistered type, as the "special" case below expects.
		return eh.createEvent("generic", params(prios, name, by, forUser, pos));
	}

	@Test
	public void eventsAreKeptInDecreasingPriorityNewestFirstAmongEquals() {
		Event g1 = ev(1, "fire", null, null, null);
		Event l2 = ev(2, "fire", null, null, at(5, 5));
		Event g3 = ev(3, "fire", null, null, null);
		Event g1b = ev(1, "fire", "ann", null, null);
		Event l5 = ev(5, "fire", null, null, at(7, 7));

		// Global events come before localized ones, each group by decreasing priority. Among equal
		// priorities the newest comes first: g1b, made after g1, is listed before it.
		assertEquals("globals first, then localized ones", Arrays.asList(g3, g1b, g1, l5, l2),
				eh.getAllEventsNamed("fire"));
		assertTrue(eh.getAllEventsNamed("smoke").isEmpty());
		// An unknown type creates nothing, so the count stays at 5.
		assertNull("unknown event type", eh.createEvent("special", params(1, "fire", null, null, null)));
		assertEquals(5, eh.getAllEventsNamed("fire").size());
	}

	@Test
	public void aGlobalEventOutranksEveryVisibleLocalOfLowerPriority() {
		LocationLogical ward = lh.findLocationsLogical("ward").get(0);
		// The priority-5 event lies in the lab and is not seen from (2,2) in the ward, so the
		// global 3 beats the visible local 1.
		ev(5, "fire", "ann", null, at(25, 5)); // in the lab: not seen from the ward
		ev(1, "fire", "ann", null, at(5, 5));
		Event global = ev(3, "fire", "ann", null, null);
		assertSame(global, eh.isEventVisibleAt(at(2, 2), "fire", "bob"));
		assertSame(global, eh.isEventGeneratedByVisibleAt(at(2, 2), "fire", "bob", "ann"));
		assertSame(global, eh.isEventVisibleIn(ward, "fire", "bob"));
	}

	@Test
	public void visibilityAtAPointFiltersByTargetLocationAndPriority() {
		Event global = ev(1, "alarm", null, null, null);
		// (50,50) lies in no location, yet a global event is still visible there.
		assertSame("a global event is visible anywhere", global, eh.isEventVisibleAt(at(50, 50), "alarm", "ann"));

		// A target user limits the event to that user; ann gets null.
		Event forBob = ev(2, "call", null, "bob", null);
		assertSame(forBob, eh.isEventVisibleAt(at(5, 5), "call", "bob"));
		assertNull(eh.isEventVisibleAt(at(5, 5), "call", "ann"));

		Event local = ev(4, "smoke", null, null, at(5, 5));
		// (2,2) and (5,5) both lie in the ward.
		assertSame("same location as the event", local, eh.isEventVisibleAt(at(2, 2), "smoke", "ann"));
		assertNull("another location", eh.isEventVisibleAt(at(25, 5), "smoke", "ann"));

		Event lowGlobal = ev(3, "smoke", null, null, null);
		assertSame("a higher localized event wins where visible", local, eh.isEventVisibleAt(at(2, 2), "smoke", "ann"));
		// From the lab the ward's event is not visible, so the priority-3 global event is
		// returned.
		assertSame("else the global one", lowGlobal, eh.isEventVisibleAt(at(25, 5), "smoke", "ann"));
		Event equalGlobal = ev(4, "smoke", null, null, null);
		// The global priority 4 ties the local 4 and wins.
		assertSame("a global of equal priority wins", equalGlobal, eh.isEventVisibleAt(at(2, 2), "smoke", "ann"));
	}

	@Test
	public void visibilityInALocationNeedsTheGenerationPointInside() {
		LocationLogical ward = lh.findLocationsLogical("ward").get(0), lab = lh.findLocationsLogical("lab").get(0);
		Event local = ev(2, "spill", null, null, at(5, 5));
		// A localized event is visible in a location only when that location contains the point
		// where the event was made; the logical universe contains every point.
		assertSame(local, eh.isEventVisibleIn(ward, "spill", "ann"));
		assertNull(eh.isEventVisibleIn(lab, "spill", "ann"));
		assertSame(local, eh.isEventVisibleIn(lh.getLogicalUniverseInstance(), "spill", "ann"));

		Event forBob = ev(1, "spill", null, "bob", null);
		// A global event addressed to bob is visible from the lab, but only to bob.
		assertSame(forBob, eh.isEventVisibleIn(lab, "spill", "bob"));
		assertNull(eh.isEventVisibleIn(lab, "spill", "ann"));
		// In the ward bob sees the local priority 2 over his own priority 1.
		assertSame("the higher localized one", local, eh.isEventVisibleIn(ward, "spill", "bob"));
	}

	@Test
	public void generatedByMatchesOnlyEventsOfTheGeneratingUser() {
		Event byAnn = ev(1, "help", "ann", null, null);
		// An anonymous event of priority 5 is ignored when the generator must be ann.
		ev(5, "help", null, null, null);
		assertSame("an anonymous event of higher priority does not count", byAnn,
				eh.isEventGeneratedByVisibleAt(at(50, 50), "help", "bob", "ann"));
		assertNull(eh.isEventGeneratedByVisibleAt(at(50, 50), "help", "bob", "carl"));

		Event byCarl = ev(3, "help", "carl", null, at(5, 5));
		assertSame(byCarl, eh.isEventGeneratedByVisibleAt(at(2, 2), "help", "bob", "carl"));
		assertNull(eh.isEventGeneratedByVisibleAt(at(25, 5), "help", "bob", "carl"));
		// carl's event at (5,5) has higher priority but the wrong generator, so ann's global event
		// is returned.
		assertSame("a localized event of another user does not hide a global one", byAnn,
				eh.isEventGeneratedByVisibleAt(at(2, 2), "help", "bob", "ann"));
		// dan's event is addressed to eve, so bob cannot see it even though it is global.
		ev(4, "help", "dan", "eve", null);
		assertNull("generated for another user", eh.isEventGeneratedByVisibleAt(at(50, 50), "help", "bob", "dan"));
	}

	@Test
	public void removeEventTakesOutOneEqualEvent() {
		ev(1, "gas", null, null, at(5, 5));
		Event global = ev(2, "gas", null, null, null);

		// Removal matches every parameter, priority included; a different priority finds nothing.
		assertFalse("other priority", eh.removeEvent("generic", params(3, "gas", null, null, at(5, 5))));
		assertTrue(eh.removeEvent("generic", params(1, "gas", null, null, at(5, 5))));
		assertEquals(Arrays.asList(global), eh.getAllEventsNamed("gas"));
		// Only one equal event is taken out, so a second removal with the same parameters fails.
		assertFalse("already removed", eh.removeEvent("generic", params(1, "gas", null, null, at(5, 5))));
		assertTrue(eh.removeEvent("generic", params(2, "gas", null, null, null)));
		assertNull(eh.isEventVisibleAt(at(2, 2), "gas", "ann"));

		assertFalse("unknown name", eh.removeEvent("generic", params(1, "none", null, null, null)));
		assertFalse("unknown event type", eh.removeEvent("special", params(1, "gas", null, null, null)));
		// A malformed parameter list gives false instead of throwing.
		assertFalse("malformed parameters", eh.removeEvent("generic", Arrays.asList("gas")));
	}
}
