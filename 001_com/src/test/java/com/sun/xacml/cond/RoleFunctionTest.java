/*
 * Checks the two role comparison functions. Each takes the policy role first and the request role
 * second, both parsed from XML by the attribute factory. is-instance is expected to compare the
 * role name, the parameter count, and each parameter's name and declared type, but not the values.
 * same-instance must also find equal values. A template can give only a Number attribute on
 * RoleParams, and is-instance then compares counts alone.
 */
package com.sun.xacml.cond;

import static com.sun.xacml.cond.SpatialFunctionTest.eval;
import static com.sun.xacml.cond.SpatialFunctionTest.plainCtx;
import static org.junit.Assert.*;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.MyAttributeFactory;
import com.sun.xacml.attr.RoleAttribute;

import java.net.URI;

import org.junit.Test;

/** The role functions on (policy role, request role), both in the policy form. */
public class RoleFunctionTest {

	/**
	 * XML Schema type URIs, used as the DataType of a Param.
	 */
	private static final String STRING = "http://www.w3.org/2001/XMLSchema#string";
	private static final String INTEGER = "http://www.w3.org/2001/XMLSchema#integer";

	/**
	 * Prefixes the name with the role-values URN and appends params unchanged, so params can be a
	 * whole RoleParams element of either form.
	 */
	private static AttributeValue role(String name, String params) throws Exception {
		return MyAttributeFactory.getFactory().createValue(URI.create(RoleAttribute.identifier),
				"<RoleName>urn:example:role-values:" + name + "</RoleName>" + params);
	}

	private static String param(String name, String type, String value) {
		return "<Param Name=\"" + name + "\" DataType=\"" + type + "\">" + value + "</Param>";
	}

	/**
	 * Concatenates the Param elements inside one RoleParams element; with no arguments it gives an
	 * empty one.
	 */
	private static String params(String... params) {
		String ret = "<RoleParams>";
		for (String p : params)
			ret += p;
		return ret + "</RoleParams>";
	}

	@Test
	public void isInstanceComparesNameParameterCountAndDeclaredTypes() throws Exception {
		EvaluationCtx ctx = plainCtx();
		Function isInstance = new RoleFunction(RoleFunction.NAME_IS_INSTANCE);
		// The template's parameter has an empty value, which is-instance does not compare.
		AttributeValue template = role("medico", params(param("reparto", STRING, "")));
		AttributeValue cardio = role("medico", params(param("reparto", STRING, "cardiologia")));

		assertTrue(eval(isInstance, ctx, template, cardio));
		assertFalse("other name", eval(isInstance, ctx, template, role("infermiere", params(param("reparto", STRING, "x")))));
		assertFalse("other count", eval(isInstance, ctx, template,
				role("medico", params(param("reparto", STRING, "x"), param("turno", STRING, "x")))));
		assertFalse("other parameter name", eval(isInstance, ctx, template, role("medico", params(param("ala", STRING, "x")))));
		// Here the INTEGER-typed template is the policy role, checked against cardio, whose
		// parameter is declared as a string.
		assertFalse("other type", eval(isInstance, ctx, role("medico", params(param("reparto", INTEGER, ""))), cardio));
		// Number="1" equals cardio's single parameter; the next assertion shows that Number="2"
		// fails on the count.
		assertTrue("a template declaring no types only counts parameters",
				eval(isInstance, ctx, role("medico", "<RoleParams Number=\"1\" />"), cardio));
		assertFalse(eval(isInstance, ctx, role("medico", "<RoleParams Number=\"2\" />"), cardio));
	}

	@Test
	public void sameInstanceAlsoComparesTheValues() throws Exception {
		EvaluationCtx ctx = plainCtx();
		Function sameInstance = new RoleFunction(RoleFunction.NAME_SAME_INSTANCE);
		AttributeValue cardio = role("medico", params(param("reparto", STRING, "cardiologia")));

		assertTrue(eval(sameInstance, ctx, cardio, role("medico", params(param("reparto", STRING, "cardiologia")))));
		assertFalse(eval(sameInstance, ctx, cardio, role("medico", params(param("reparto", STRING, "ortopedia")))));
		// With the empty-valued role as the policy role, same-instance fails even though name and
		// type agree, since "" differs from "cardiologia".
		assertFalse("the template has no values", eval(sameInstance, ctx,
				role("medico", params(param("reparto", STRING, ""))), cardio));
		assertFalse(eval(sameInstance, ctx, cardio, role("infermiere", params(param("reparto", STRING, "cardiologia")))));
	}
}
