/*
 * Tests the rule combining algorithm end to end. Each case writes a one-policy file into a
 * temporary folder and runs it through an EnablingPDP with a resource-only request. It then reads
 * the decision and the events and locations that the EnablingResult carries. Every condition is
 * about the point (6,1), so which rules apply depends only on the events and locations set up
 * before each test. The cases check rule priority first, then event priority as a tie-break, then
 * location specificity, and last what a winning Permit carries.
 */
package com.sun.xacml.combine;

import static org.junit.Assert.*;

import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.cond.SpatialFunctionTest;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.EnablingResult;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.event.Event;
import com.sun.xacml.event.EventGenericProxy;
import com.sun.xacml.event.EventHandler;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.support.EnablingPDP;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The algorithm through one-policy EnablingPDPs over the locations of SpatialFunctionTest. Conditions
 * take the point (6,1), in ll1 (type lt1) and ll3 (lt3, under lt1); "low" (priority 0) and "high" (5)
 * are global events.
 */
public class MyRuleCombiningAlgorithmTest {

	private static final String STRING = "http://www.w3.org/2001/XMLSchema#string";
	private static final String POINT = "<AttributeValue DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\">POINT (6 1)</AttributeValue>";
	/**
	 * Each is true at (6,1): the point lies in ll1 and ll3, and ll1 has type lt1.
	 */
	private static final String LL1 = within("logical", "ll1"), LL3 = within("logical", "ll3"), LT1 = within("type", "lt1");
	private static final String LOW = visible("low"), HIGH = visible("high");
	/**
	 * Always false, since "a" never equals "b". Adding it to a rule makes that rule not applicable
	 * whatever its other conditions are.
	 */
	private static final String FALSE = "<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">"
			+ str("a") + str("b") + "</Apply>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LocationHandler lh;
	private Event low;
	/**
	 * Gives each rule of a policy a distinct RuleId. JUnit makes a new instance per test, so the
	 * ids start again at r0 in each test.
	 */
	private int ruleCount;

	@Before
	public void setUp() {
		// The event handler is reached through getInstance, so erasing it before each test as well
		// as after keeps events made elsewhere out of these decisions.
		EventHandler.getInstance().erase();
		lh = SpatialFunctionTest.locations();
		EventHandler eh = EventHandler.getInstance();
		// The "generic" type must be registered before createEvent names it.
		eh.getEventFactory().addEventType("generic", new EventGenericProxy());
		// Only low is kept, because tests compare result event maps against it; high only needs to
		// exist.
		low = eh.createEvent("generic", EventGenericProxy.constructParameterList(0, "low", null, null, null));
		eh.createEvent("generic", EventGenericProxy.constructParameterList(5, "high", null, null, null));
	}

	@After
	public void tearDown() {
		lh.erase();
		EventHandler.getInstance().erase();
	}

	private static String str(String text) {
		return "<AttributeValue DataType=\"" + STRING + "\">" + text + "</AttributeValue>";
	}

	/** kind is "logical" or "type". */
	private static String within(String kind, String name) {
		return "<Apply FunctionId=\"urn:my:function:spatial:point-within-location-" + kind + "\">" + str(name) + POINT
				+ "</Apply>";
	}

	private static String visible(String event) {
		return "<Apply FunctionId=\"urn:my:function:event:visible-at\">" + str(event) + POINT + str("ann") + "</Apply>";
	}

	private String permit(int priority, String... conditions) {
		return rule("Permit", priority, conditions);
	}

	private String deny(int priority, String... conditions) {
		return rule("Deny", priority, conditions);
	}

	private String rule(String effect, int priority, String... conditions) {
		// A rule without conditions gets no Condition element, so it always applies. Otherwise all
		// the conditions are joined under one "and".
		String cond = (conditions.length == 0) ? "" : "<Condition><Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:"
				+ "function:and\">" + String.join("", conditions) + "</Apply></Condition>";
		return "<Rule RuleId=\"r" + (ruleCount++) + "\" Effect=\"" + effect + "\" Priority=\"" + priority + "\">" + cond
				+ "</Rule>";
	}

	/** The result of an enabling policy made of the given rules, in order. */
	private EnablingResult decide(String... rules) throws Exception {
		// The file sits in the temporary folder, which the TemporaryFolder rule removes after each
		// test.
		File policy = tmp.newFile();
		Files.write(policy.toPath(), ("<Policy PolicyId=\"p\" RuleCombiningAlgId=\"" + MyRuleCombiningAlgorithm.algId
				+ "\">" + String.join("", rules) + "</Policy>").getBytes("UTF-8"));
		Attribute role = new Attribute(URI.create("urn:oasis:names:tc:xacml:1.0:resource:resource-id"), null, null,
				StringAttribute.getInstance("medico"));
		// The request names a single resource, so only the first result is read.
		Result result = (Result) new EnablingPDP(new String[] {policy.getPath()})
				.evaluate(new RequestCtx(null, Collections.singleton(role), null, null)).getResults().iterator().next();
		// Checks that the result belongs to the requested "medico" resource before its decision is
		// used.
		assertEquals("medico", result.getResource());
		return (EnablingResult) result;
	}

	private String decision(String... rules) throws Exception {
		// Turns the decision code into its name through Result.DECISIONS, so assertions can read
		// "Permit" or "Deny".
		return Result.DECISIONS[decide(rules).getDecision()];
	}

	@Test
	public void rulePrioritiesDecideAndNothingApplicableDenies() throws Exception {
		// Both rules hold FALSE, so neither applies. The result is Deny, and its events and
		// locations are null rather than empty.
		EnablingResult none = decide(permit(3, FALSE), deny(3, FALSE));
		assertEquals(Result.DECISION_DENY, none.getDecision());
		assertNull(none.getEvents());
		assertNull(none.getLocations());

		assertEquals("Permit", decision(permit(0)));
		// The higher rule priority wins whatever the order: deny(1) beats permit(0), and permit(1)
		// beats deny(0).
		assertEquals("Deny", decision(permit(0), deny(1)));
		assertEquals("Permit", decision(deny(0), permit(1)));
		// The priority-2 permit beats the priority-1 deny even though the deny holds the
		// priority-5 event, so rule priority is compared before event priority.
		assertEquals("before the event", "Permit", decision(deny(1, HIGH), permit(2)));
	}

	@Test
	public void eventPrioritiesBreakTiesBetweenEqualRulePriorities() throws Exception {
		// Both rules have priority 0. The permit holding low beats the deny with no event, and the
		// result maps "low" to that event.
		EnablingResult withEvent = decide(deny(0), permit(0, LOW));
		assertEquals(Result.DECISION_PERMIT, withEvent.getDecision());
		assertEquals(Collections.singletonMap("low", Arrays.asList(low)), withEvent.getEvents());

		assertEquals("Deny", decision(permit(0), deny(0, LOW)));
		assertEquals("Permit", decision(deny(0, LOW), permit(0, HIGH)));
		// With equal rule priorities, the deny holding high (5) beats the permit holding low (0).
		assertEquals("Deny", decision(permit(0, LOW), deny(0, HIGH)));
		// Same rank and same event, with no locations to tell them apart, gives Deny.
		assertEquals("no locations", "Deny", decision(permit(0, LOW), deny(0, LOW)));
	}

	@Test
	public void equallyRankedPermitNeedsAMoreSpecificLocationThanEveryDeny() throws Exception {
		// ll3 has type lt3, which lies under lt1, so the permit at ll3 is more specific than the
		// deny at lt1 and wins. The event map is empty, not null, because a rule applied.
		EnablingResult sub = decide(deny(0, LT1), permit(0, LL3));
		assertEquals(Result.DECISION_PERMIT, sub.getDecision());
		assertEquals(Collections.singletonMap("ll3", Arrays.asList((Object) lh.findLocationsLogical("ll3").get(0))),
				sub.getLocations());
		assertTrue(sub.getEvents().isEmpty());

		assertEquals("Deny", decision(permit(0, LT1), deny(0, LL3)));
		// ll1 has type lt1 itself, so it is not more specific than the lt1 deny.
		assertEquals("same type", "Deny", decision(permit(0, LL1), deny(0, LT1)));
		assertEquals("a deny without location covers the universe", "Permit",
				decision(deny(0), permit(0, LL3)));
		assertEquals("Deny", decision(permit(0), deny(0, LL3)));
		// The permit must be more specific than every deny of its rank. The ll3 deny ties it, so
		// Deny.
		assertEquals("not over the ll3 deny", "Deny", decision(deny(0, LT1),
				deny(0, LL3), permit(0, LL3)));
		// FALSE makes the first deny not applicable, so only the deny without a location is left,
		// and ll3 is more specific than that.
		assertEquals("a not applicable rule's location is not inherited", "Permit",
				decision(deny(0, LL3, FALSE), deny(0), permit(0, LL3)));
		// The not applicable deny's high event does not count. The deny with low then beats the
		// eventless permit.
		assertEquals("nor its event", "Deny", decision(deny(0, HIGH, FALSE), permit(0), deny(0, LOW)));
	}

	@Test
	public void permitCarriesTheEventsAndLocationsOfTheValidMostSpecificPermits() throws Exception {
		String lower = permit(0, HIGH, LL1);
		String atLl3 = permit(1, LOW, LL3);
		String atLt1 = permit(1, LOW, LT1);
		// The priority-1 rules outrank lower. The lt1 deny ties atLt1 on location, so only atLl3
		// is a valid permit, which leaves one low and only ll3.
		EnablingResult r = decide(lower, atLl3, atLt1, deny(1, LOW, LT1));
		assertEquals(Result.DECISION_PERMIT, r.getDecision());
		assertEquals("not the lt1 permit", Collections.singletonMap("low", Arrays.asList(low)), r.getEvents());
		assertEquals(Collections.singleton("ll3"), r.getLocations().keySet());

		// Without the deny, both rank-1 permits are valid. Each adds its low, and the locations
		// are ll3 and lt1.
		r = decide(lower, atLl3, atLt1);
		assertEquals(Collections.singletonMap("low", Arrays.asList(low, low)), r.getEvents());
		assertEquals(new HashSet<String>(Arrays.asList("ll3", "lt1")), r.getLocations().keySet());
		// The lt1 entry is the very LocationType object the handler holds.
		assertSame(lh.findLocationType("lt1"), r.getLocations().get("lt1").get(0));
	}
}
