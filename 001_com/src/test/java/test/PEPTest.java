/*
 * Registers a user device and two resources with a PEP and checks that buildRequestFor makes one
 * RequestCtx for each category of the requested resource. Each request carries the subject id,
 * position, request time and a role with its parameters, along with the resource id, position and
 * properties under urn:my:resource:property:. A resource with no categories, or one never
 * registered, gives an empty array. A second test checks the text that Resource.encode writes.
 */
package test;

import static org.junit.Assert.*;

import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.GeometryPointAttribute;
import com.sun.xacml.attr.RoleAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Subject;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class PEPTest {

	/** The one value of the attribute with the given id. */
	private static AttributeValue value(Set attrs, String id) {
		// Scans every attribute and fails if the id appears twice. It returns null when the id is
		// absent, so a missing attribute fails the assertEquals that follows.
		AttributeValue ret = null;
		for (Object o : attrs) {
			if (((Attribute) o).getId().toString().equals(id)) {
				assertNull(id + " once", ret);
				ret = ((Attribute) o).getValue();
			}
		}
		return ret;
	}

	private static GeometryPointAttribute point(double x, double y) {
		return GeometryPointAttribute.getInstance(new GeometryFactory(), x, y);
	}

	@Test
	public void oneRequestPerCategoryCarryingRolePositionsAndProperties() {
		PEP pep = new PEP();
		List<Parameter> params = Arrays.asList(new Parameter("reparto", StringAttribute.getInstance("cardiologia")),
				new Parameter("ala", point(3, 4)));
		pep.registerDevice(new UserDevice("ann", Collections.singletonMap("medico", params), new Coordinate(1, 1)));
		pep.registerResource(new Resource("cartella1", new Coordinate(1, 2), Arrays.asList("cartelle", "referti")));
		pep.registerResource(new Resource("vuota", new Coordinate(0, 0), Collections.<String>emptyList()));
		Map<String, AttributeValue> props = new HashMap<String, AttributeValue>();
		props.put("reparto", StringAttribute.getInstance("cardiologia"));
		props.put("sede", point(7, 7));
		// A fixed instant, so that DateTimeAttribute built from it compares equal to the
		// request-time attribute.
		Date when = new Date(1800000000000L);

		RequestCtx[] reqs = pep.buildRequestFor(new AccessRequest("ann", "medico", params, "read", "cartella1", props, when));
		// cartella1 has the two categories cartelle and referti, so two requests come back.
		assertEquals(2, reqs.length);
		Set<AttributeValue> categories = new HashSet<AttributeValue>();
		for (RequestCtx req : reqs) {
			Set subject = ((Subject) req.getSubjects().iterator().next()).getAttributes();
			assertEquals(StringAttribute.getInstance("ann"), value(subject, "urn:oasis:names:tc:xacml:1.0:subject:subject-id"));
			assertEquals(point(1, 1), value(subject, "urn:my:subject:position-coord"));
			assertEquals(new DateTimeAttribute(when), value(subject, "urn:oasis:names:tc:xacml:1.0:subject:request-time"));
			RoleAttribute role = (RoleAttribute) value(subject, "urn:oasis:names:tc:xacml:2.0:subject:role");
			assertEquals(URI.create("urn:example:role-values:medico"), role.getName());
			assertEquals(2, role.getNumParams());
			assertEquals(StringAttribute.getInstance("cardiologia"), role.getParams().get("reparto"));
			assertEquals(point(3, 4), role.getParams().get("ala"));

			Set res = req.getResource();
			assertEquals(StringAttribute.getInstance("cartella1"), value(res, "urn:oasis:names:tc:xacml:1.0:resource:resource-id"));
			assertEquals(point(1, 2), value(res, "urn:my:resource:position-coord"));
			assertEquals(StringAttribute.getInstance("cardiologia"), value(res, "urn:my:resource:property:reparto"));
			assertEquals(point(7, 7), value(res, "urn:my:resource:property:sede"));
			// Only the category differs between the requests; the set collected here must equal
			// both category URIs.
			categories.add(value(res, "urn:example:resource:category-id"));
		}
		assertEquals(new HashSet<AttributeValue>(Arrays.asList(
				new AnyURIAttribute(URI.create("urn:example:resource-categories:cartelle")),
				new AnyURIAttribute(URI.create("urn:example:resource-categories:referti")))), categories);
		assertEquals("no category, no request", 0,
				pep.buildRequestFor(new AccessRequest("ann", "medico", params, "read", "vuota", props, when)).length);
		assertEquals("unknown resource, no request", 0,
				pep.buildRequestFor(new AccessRequest("ann", "medico", params, "read", "nessuna", props, when)).length);
	}

	@Test
	public void resourceEncodingListsTheCategoriesUnderTheirHeader() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Resource("cartella1", new Coordinate(1, 2), Arrays.asList("cartelle", "referti")).encode(out);
		// Coordinate(1, 2) has no z, so JTS prints NaN as the third component.
		assertEquals(Arrays.asList("Resource cartella1", "  actual position:(1.0, 2.0, NaN)", "  assigned categories:",
				"    cartelle", "    referti"), out.toString().lines().toList());
	}
}
