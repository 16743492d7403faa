/*
 * Checks that the role parameter finder module answers an id of the form urn:my:parameter:<name>
 * with a bag holding that parameter's value from the subject's role attribute. subjectWith builds
 * a request whose single subject has a name and, if given, a role. find asks the module for a
 * string attribute and unwraps the bag. A missing parameter, an id without that prefix and a
 * subject with no role are each expected to give an empty bag.
 */
package com.sun.xacml.finder.impl;

import static org.junit.Assert.*;

import com.sun.xacml.BasicEvaluationCtx;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.attr.MyAttributeFactory;
import com.sun.xacml.attr.RoleAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Subject;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RoleParameterModuleTest {

	private static final URI STRING = URI.create(StringAttribute.identifier);

	private static EvaluationCtx subjectWith(AttributeValue role) throws Exception {
		Set<Attribute> attrs = new HashSet<Attribute>();
		attrs.add(new Attribute(URI.create("urn:my:subject:name"), null, null, StringAttribute.getInstance("ann")));
		// The role is added only when given, so subjectWith(null) yields a subject with a name
		// alone.
		if (role != null)
			attrs.add(new Attribute(URI.create("urn:oasis:names:tc:xacml:2.0:subject:role"), null, null, role));
		return new BasicEvaluationCtx(new RequestCtx(Collections.singleton(new Subject(null, attrs)), null, null, null), null);
	}

	private static BagAttribute find(String id, EvaluationCtx ctx) {
		// Casts the result to BagAttribute; the test expects a bag even when nothing is found.
		return (BagAttribute) new RoleParameterModule().findAttribute(STRING, URI.create(id), null, null, ctx, 0)
				.getAttributeValue();
	}

	@Test
	public void parametersAreReadFromTheSubjectRole() throws Exception {
		EvaluationCtx ctx = subjectWith(MyAttributeFactory.getFactory().createValue(URI.create(RoleAttribute.identifier),
				"<RoleName>urn:example:role-values:medico</RoleName><RoleParams>"
				+ "<Param Name=\"reparto\" DataType=\"" + STRING + "\">cardiologia</Param></RoleParams>"));

		BagAttribute found = find("urn:my:parameter:reparto", ctx);
		assertEquals(1, found.size());
		assertEquals(StringAttribute.getInstance("cardiologia"), found.iterator().next());
		assertTrue("missing parameter", find("urn:my:parameter:turno", ctx).isEmpty());
		assertTrue("not a parameter id", find("urn:my:resource:property:reparto", ctx).isEmpty());
		assertTrue("no role", find("urn:my:parameter:reparto", subjectWith(null)).isEmpty());
	}
}
