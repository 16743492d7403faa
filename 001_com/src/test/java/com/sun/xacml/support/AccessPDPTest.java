/*
 * Runs an AccessPDP end to end on requests that a PEP builds for a user device and a resource.
 * Each request first meets the EnablingPDP with the enabling policy; the tests show that a deny
 * there is returned as an EnablingResult and the access policy is not consulted. After a permit
 * the access policy decides, and a plain Result is returned. Both policies are XML strings written
 * to temporary files whose paths go to the constructors. setUp rebuilds ward, lab and the generic
 * event type through EventHandlerTest.wardAndLab, and tearDown erases both handlers.
 */
package com.sun.xacml.support;

import static org.junit.Assert.*;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.GeometryPointAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.EnablingResult;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.event.EventGenericProxy;
import com.sun.xacml.event.EventHandler;
import com.sun.xacml.event.EventHandlerTest;
import com.sun.xacml.location.LocationHandler;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.AccessRequest;
import test.PEP;
import test.Parameter;
import test.Resource;
import test.UserDevice;

/**
 * The enabling policy (for "accessPDP") enables a role in the location "ward" unless "alarm" is
 * visible; the access policy permits when the record's "sede" is in the logical location named by
 * the reparto role parameter (the PositionIn form). "lab" is never enabled.
 */
public class AccessPDPTest {

	/**
	 * Prefix of the XACML 1.0 identifiers.
	 */
	private static final String X = "urn:oasis:names:tc:xacml:1.0:";
	private static final String STRING = "http://www.w3.org/2001/XMLSchema#string";
	private static final String GEOMETRY = "urn:ogc:def:dataType:geoxacml:1.0:geometry";

	/**
	 * String.join with an empty separator puts the argument elements one after another.
	 */
	private static String apply(String function, String... args) {
		return "<Apply FunctionId=\"" + function + "\">" + String.join("", args) + "</Apply>";
	}

	private static String value(String type, String text) {
		return "<AttributeValue DataType=\"" + type + "\">" + text + "</AttributeValue>";
	}

	private static String designator(String kind, String id, String type) {
		return "<" + kind + "AttributeDesignator AttributeId=\"" + id + "\" DataType=\"" + type + "\" />";
	}

	/**
	 * The subject's position as a single geometry, used by both enabling rules.
	 */
	private static final String POSITION = apply("urn:my:function:spatial:geometryAttribute-one-and-only",
			designator("Subject", "urn:my:subject:position-coord", GEOMETRY));
	/**
	 * The target matches only when the recipient subject's id is "accessPDP", the name given to
	 * the AccessPDP. Under deny-overrides, a true "disable" condition, meaning an "alarm" visible
	 * at the position, beats the "enable" permit.
	 */
	private static final String ENABLING = "<Policy PolicyId=\"e\" RuleCombiningAlgId=\"my:rule-combining-algorithm:deny-overrides\">"
			+ "<Target><Subjects><Subject><SubjectMatch MatchId=\"" + X + "function:string-equal\">" + value(STRING, "accessPDP")
			+ "<SubjectAttributeDesignator SubjectCategory=\"" + X + "subject-category:recipient-subject\" AttributeId=\"" + X
			+ "subject-category:subject-id\" DataType=\"" + STRING + "\" /></SubjectMatch></Subject></Subjects></Target>"
			+ "<Rule RuleId=\"enable\" Effect=\"Permit\"><Condition>"
			+ apply("urn:my:function:spatial:point-within-location-logical", value(STRING, "ward"), POSITION)
			+ "</Condition></Rule><Rule RuleId=\"disable\" Effect=\"Deny\"><Condition>"
			+ apply("urn:my:function:event:visible-at", value(STRING, "alarm"), POSITION, apply(X + "function:string-one-and-only",
				designator("Subject", X + "subject-category:subject-id", STRING)))
			+ "</Condition></Rule></Policy>";
	/**
	 * One permit rule under permit-overrides. The logical location name comes from the reparto
	 * role parameter, read through the urn:my:parameter designator. A false condition leaves the
	 * policy NotApplicable.
	 */
	private static final String ACCESS = "<Policy PolicyId=\"a\" RuleCombiningAlgId=\"" + X
			+ "rule-combining-algorithm:permit-overrides\"><Rule RuleId=\"read\" Effect=\"Permit\"><Condition>"
			+ apply("urn:my:function:spatial:point-within-location-logical",
				apply(X + "function:string-one-and-only", designator("Subject", "urn:my:parameter:reparto", STRING)),
				apply("urn:my:function:spatial:geometryAttribute-one-and-only",
					designator("Resource", "urn:my:resource:property:sede", GEOMETRY)))
			+ "</Condition></Rule></Policy>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AccessPDP pdp;

	@Before
	public void setUp() throws Exception {
		EventHandlerTest.wardAndLab();
		// The EnablingPDP is built first and handed to the AccessPDP, which consults it for each
		// request.
		EnablingPDP enabling = new EnablingPDP(new String[] {write(ENABLING)});
		pdp = new AccessPDP("accessPDP", new String[] {write(ACCESS)}, null, enabling);
	}

	@After
	public void tearDown() {
		LocationHandler.getInstance(0).erase();
		EventHandler.getInstance().erase();
	}

	private String write(String text) throws Exception {
		File f = tmp.newFile();
		// Written as UTF-8; the returned path is what the PDP constructors take.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	/** A read by ann, at (x,y) as medico&lt;reparto&gt;, of a record whose sede is (rx,ry). */
	private Result read(double x, double y, String reparto, double rx, double ry) throws Exception {
		// The same parameter list is given to the device and to the request, so both carry the
		// same role parameters.
		List<Parameter> params = Collections.singletonList(new Parameter("reparto", StringAttribute.getInstance(reparto)));
		PEP pep = new PEP();
		pep.registerDevice(new UserDevice("ann", Collections.singletonMap("medico", params), new Coordinate(x, y)));
		// The resource's own coordinate is not what the policy checks; the sede attribute passed
		// with the request is.
		pep.registerResource(new Resource("cartella1", new Coordinate(0, 0), Collections.singletonList("cartelle")));
		Map<String, AttributeValue> sede = Collections.<String, AttributeValue>singletonMap("sede",
				GeometryPointAttribute.getInstance(new GeometryFactory(), rx, ry));
		// buildRequestFor returns an array, and only its first request is evaluated.
		ResponseCtx response = pdp.evaluate(pep.buildRequestFor(
				new AccessRequest("ann", "medico", params, "read", "cartella1", sede, null))[0]);
		assertEquals(1, response.getResults().size());
		return (Result) response.getResults().iterator().next();
	}

	@Test
	public void enablingDenyIsReturnedWithoutTheAccessStage() throws Exception {
		// At (50,50), outside the ward, the enable condition fails, and the test expects the
		// enabling stage's deny.
		Result outside = read(50, 50, "ward", 3, 3);
		assertTrue(outside instanceof EnablingResult);
		assertEquals(Result.DECISION_DENY, outside.getDecision());

		// A priority-0 global alarm is visible everywhere, so the user in the ward is denied. A
		// sede of (3,3) in the ward would otherwise be permitted.
		EventHandler.getInstance().createEvent("generic",
				EventGenericProxy.constructParameterList(0, "alarm", null, null, null));
		Result alarm = read(2, 2, "ward", 3, 3);
		assertTrue("the access policy would permit", alarm instanceof EnablingResult);
		assertEquals(Result.DECISION_DENY, alarm.getDecision());
	}

	@Test
	public void enablingPermitLetsTheAccessPolicyDecideOverTheEnabledLocations() throws Exception {
		Result granted = read(2, 2, "ward", 3, 3);
		assertFalse(granted instanceof EnablingResult);
		assertEquals(Result.DECISION_PERMIT, granted.getDecision());
		// With the record at (25,5), in the lab and outside the ward, the access rule does not
		// apply.
		assertEquals("not in the ward", Result.DECISION_NOT_APPLICABLE, read(2, 2, "ward", 25, 5).getDecision());
		// The user is in the ward, so enabling permits and a plain Result comes back; the reparto
		// names lab, which holds the record, yet the access stage gives NotApplicable.
		Result notEnabled = read(2, 2, "lab", 25, 5);
		assertFalse(notEnabled instanceof EnablingResult);
		assertEquals("the lab holds the record but was not enabled", Result.DECISION_NOT_APPLICABLE,
				notEnabled.getDecision());
	}
}
