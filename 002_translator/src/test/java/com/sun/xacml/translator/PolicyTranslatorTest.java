/*
 * Checks the policy translator in two ways. First it runs Policy_Translator.main in a child JVM,
 * with the temporary folder as working directory, and inspects the policy and enablingPolicy files
 * it writes and the exit status and messages it prints on bad input. Then it calls
 * RoleTemplate.parseDefinition, writeCondition and TimeExpression directly and inspects their text
 * and XML. The direct role tests construct a Policy_Translator before parsing, and one puts a
 * template into the static rolesMap so that a role built from medico's privileges can use it.
 */
package com.sun.xacml.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PolicyTranslatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		// The text is written as UTF-8, and read returns it in the same encoding.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the translator in its own JVM from the temporary folder, as its README line does, and returns its output. */
	private String runTranslator(String description, int expectedExit) throws Exception {
		// A child JVM is used because errors end the translator with status 255, which in this JVM
		// would end the test run.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Policy_Translator.class.getName(),
				description).directory(tmp.getRoot());
		// stderr is merged into stdout so that error messages can be checked. All output is read
		// before waitFor, so the child cannot block on a full pipe.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is the assertion message, so a wrong exit status shows what the translator
		// printed.
		assertEquals(out, expectedExit, p.waitFor());
		return out;
	}

	@Test
	public void translatesADescriptionIntoRoleAndEnablingPolicies() throws Exception {
		// A role with one parameter, a time expression, an enable rule, and a disable rule that
		// carries priority 2.
		File desc = write("policies",
				"role medico<reparto> = ((read,cartelleCliniche,ValueMatch(property:reparto,parameter:reparto))).\n"
				+ "TimeExp orario = ((01/01/2026 00:00; 31/12/2026 00:00), {8}*Hours > {10}*Hours)\n"
				+ "(orario, tipo:lt, AnyEvent), enable medico<cardiologia>\n"
				+ "(AnyTime, reparto, allarme), 2: disable medico<Any>\n");
		String out = runTranslator(desc.getPath(), 0);
		assertTrue(out, out.contains("succesfully created"));

		String policy = read(new File(tmp.getRoot(), "policy"));
		assertTrue(policy.contains("PolicyId=\"rolePS:medico_1\""));
		assertTrue(policy.contains("<RoleName>urn:example:role-values:medico</RoleName>"));
		assertTrue(policy.contains("<Param Name=\"reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />"));
		assertTrue(policy.contains("urn:my:parameter:reparto"));

		String enabling = read(new File(tmp.getRoot(), "enablingPolicy"));
		// The enable rule has no priority prefix and gets Priority 0; "2: disable" becomes a Deny
		// rule with Priority 2.
		assertTrue(enabling.contains("rule0\" Effect=\"Permit\" Priority=\"0\""));
		assertTrue(enabling.contains("rule1\" Effect=\"Deny\" Priority=\"2\""));
		assertTrue(enabling.contains("urn:my:function:role:same-instance"));
		assertTrue(enabling.contains("urn:my:function:role:is-instance"));
		assertTrue(enabling.contains(">cardiologia</Param>"));
		assertTrue(enabling.contains("urn:my:function:time:inside"));
		// {8}*Hours in the time expression becomes a Hours CalendarStart of 8.
		assertTrue(enabling.contains("<CalendarStart Type=\"Hours\">8</CalendarStart>"));
		assertTrue(enabling.contains("urn:my:function:spatial:point-within-location-type"));
		assertTrue(enabling.contains("urn:my:function:spatial:point-within-location-logical"));
		assertTrue(enabling.contains("urn:my:function:event:visible-at"));
	}

	@Test
	public void translatesAFileOfTheCurrentFolderWrittenWithSpacesAfterCommas() throws Exception {
		// Spaces follow the commas in role parameters, function arguments and the enabled role's
		// values, and they must not end up in attribute ids or Param values.
		write("policies", "role medico<reparto, ala> = ((read,cartelleCliniche,ValueMatch(property:reparto, parameter:reparto) "
				+ "and EventVisibleIn(event:fuoco, parameter:ala) and EventGeneratedBy(property:autore, event:chiamata))).\n"
				+ "(AnyTime, AnyPlace, AnyEvent), enable medico<cardiologia, nord>\n");
		// A path relative to the child's working directory; the output line shows the result
		// written as ./enablingPolicy.
		String out = runTranslator("policies", 0);
		assertTrue(out, out.contains("->./enablingPolicy"));
		String policy = read(new File(tmp.getRoot(), "policy"));
		assertTrue(policy.contains("<ResourceAttributeDesignator AttributeId=\"urn:my:resource:property:reparto\""));
		assertTrue(policy.contains("<SubjectAttributeDesignator AttributeId=\"urn:my:parameter:ala\""));
		assertTrue(policy.contains("<ResourceAttributeDesignator AttributeId=\"urn:my:resource:property:autore\""));
		String enabling = read(new File(tmp.getRoot(), "enablingPolicy"));
		assertTrue(enabling.contains(">cardiologia</Param>"));
		assertTrue(enabling.contains(">nord</Param>"));
	}

	@Test
	public void syntaxErrorsStopTheTranslator() throws Exception {
		String role = "role medico<reparto> = ((read,cartelleCliniche,true)).\n";
		// Each case pairs a description text with a fragment of the message it must produce.
		String[][] cases = {
			{ role + "(AnyTime, AnyPlace, AnyEvent), enable infermiere<x>\n", "missing definition for role 'infermiere<x>'" },
			{ role + "(AnyTime, AnyPlace), enable medico<x>\n", "(TimeCond,SpaceCond,EventCond) needed" },
			{ role + "(turno, AnyPlace, AnyEvent), enable medico<x>\n", "missing definition for time expression 'turno'" },
			{ "role medico = ((read,cartelleCliniche,true)).\n", "missing '<'" },
			{ role + "role medico<a> = ((write,x,true)).\n", "is already defined" },
			{ "TimeExp u = (, {1}*Days+{2}*Months > {1}*Hours)\n",
				"Months is not a subcalendar of Days" },
			{ "TimeExp t = (, {1}*Days > {2}*Months)\n", "Months is a calendar bigger than Days" },
			{ "TimeExp t = (, {1}*Days)\n", "missing operator '>'" },
			{ "TimeExp t = ((2026-01-01; ), )\n", "Invalid date format" },
			{ "TimeExp = (, )\n", "valid format 'TimeExp exp_name'" },
			{ "role r<p> = ((read,c,ValueMatch(property:a,parameter:q))).\n", "No parameter q in role definition: r<p>" },
			{ "role r<p> = ((read,c,ValueMatch(property:a))).\n", "ValueMatch needs 2 parameters" },
			{ "role r<p> = ((read,c,ValueMatch(size:a,parameter:p))).\n", "Unknown type" },
			{ "role r<p> = ((read,c,Teleport(x))).\n", "unknown function" },
			{ "role r<p> = ((read,c,AreNear(a:b,c:d))).\n", "AreNear needs 0 or 1 parameter" },
			{ "role r<p> = (s<p>).\n", "undefined role 's'" },
		};
		for (String[] c : cases) {
			// Naming the file after the text's hashCode gives each case its own file in the
			// temporary folder.
			String out = runTranslator(write("p" + Math.abs(c[0].hashCode()), c[0]).getPath(), 255);
			// The date format message may be printed without the ERROR prefix, so either one is
			// accepted.
			assertTrue(c[0] + " -> " + out, out.contains("ERROR") || out.contains("Invalid date format"));
			assertTrue(c[0] + " -> " + out, out.contains(c[1]));
		}
	}

	@Test
	public void roleDefinitionsKeepParametersAndPrivileges() {
		new Policy_Translator();
		// The empty entry between the commas is dropped, leaving 2 parameters, and the upper-case
		// AND comes back as "and".
		RoleTemplate base = RoleTemplate.parseDefinition(
				"role medico<reparto, , piano> = ((read,cartelle,true); (write,referti,ValueMatch(property:r,parameter:reparto) AND AreNear())).");
		assertEquals("medico", base.getName());
		assertEquals(2, base.getParams().size());
		assertEquals("medico<reparto,piano>", base.toStringWithoutPerms());
		assertEquals(2, base.getPerms().size());
		assertEquals("(read,cartelle,true)", base.getPerms().get(0).toString());
		assertEquals("(write,referti,ValueMatch(property:r,parameter:reparto) and AreNear())",
				base.getPerms().get(1).toString());
		// Stored under the key buildMapName gives, so that the primario definition below can take
		// medico's privileges.
		Policy_Translator.rolesMap.put(Policy_Translator.buildMapName(base), base);

		// A role made of another role's privileges gets copies bound to that role.
		RoleTemplate chief = RoleTemplate.parseDefinition("role primario<reparto,piano> = (medico<a,b>; (sign,referti,true)).");
		// 2 copies of medico's privileges plus the sign privilege make 3, with the role's own
		// privilege last.
		assertEquals(3, chief.getPerms().size());
		assertEquals("(sign,referti,true)", chief.getPerms().get(2).toString());
		assertEquals("medico_0", Policy_Translator.buildMapName("medico", new String[] { "" }));
		// Returns null for the bare name, even though medico was stored above under buildMapName's
		// key.
		assertNull(Policy_Translator.getDefinedTemplate("medico"));
	}

	@Test
	public void conditionsBecomeTheProjectFunctions() throws Exception {
		new Policy_Translator();
		RoleTemplate rt = RoleTemplate.parseDefinition("role r<stanza> = ((read,c,AreNear(property:tavolo) and "
				+ "AreNear() and PositionIn(property:letto,parameter:stanza) and EventVisibleIn(event:fuoco,parameter:stanza) and "
				+ "EventGeneratedBy(property:autore,event:chiamata) and EventVisible(event:fuoco))).");
		StringWriter sw = new StringWriter();
		BufferedWriter out = new BufferedWriter(sw);
		rt.getPerms().get(0).writeCondition(out);
		out.flush();
		String xml = sw.toString();
		// The six conditions joined by "and" become a single XACML and Apply inside the Condition.
		assertTrue(xml.startsWith("<Condition>\n<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:and\">"));
		// AreNear(property:X) reads the property as a point, as PositionIn does.
		assertTrue(xml.contains("urn:my:resource:property:tavolo\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\""));
		// AreNear() with no argument compares against the resource's own position-coord attribute.
		assertTrue(xml.contains("urn:my:resource:position-coord\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\""));
		assertTrue(xml.contains("urn:my:resource:property:letto\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\""));
		assertTrue(xml.contains("urn:my:function:event:visible-in"));
		assertTrue(xml.contains("urn:my:function:event:generated-by-and-visible-at"));
		assertTrue(xml.contains("urn:my:function:event:visible-at"));
		// EventGeneratedBy puts the property's designator ahead of the event name in the generated
		// function's arguments.
		assertTrue(xml.indexOf("urn:my:resource:property:autore") < xml.indexOf(">chiamata<"));
		assertFalse(xml.contains("ValueMatch"));
	}

	@Test
	public void timeExpressionsEncodeIntervalAndPeriod() {
		// {1;15}*Days is written as "1,15". The interval has a start but no end, so no End element
		// is written, and the calendars keep the order they were written in.
		TimeExpression te = TimeExpression.processTimeExp(
				"TimeExp turni = ((01/02/2026 08:00; ), {1;15}*Days+{9}*Hours > {3}*Hours)");
		assertEquals("turni", te.getName());
		String xml = te.encode();
		assertTrue(xml.contains("<Start>01/02/2026 08:00</Start>"));
		assertFalse(xml.contains("<End>"));
		assertTrue(xml.indexOf("<CalendarStart Type=\"Days\">1,15</CalendarStart>")
				< xml.indexOf("<CalendarStart Type=\"Hours\">9</CalendarStart>"));
		assertTrue(xml.contains("<CalendarLength Type=\"Hours\">3</CalendarLength>"));

		// With the periodic part left empty, no PeriodicExp element is written.
		String plain = TimeExpression.processTimeExp("TimeExp anno = ((01/01/2026 00:00; 31/12/2026 00:00), )").encode();
		assertTrue(plain.contains("<End>31/12/2026 00:00</End>"));
		assertFalse(plain.contains("PeriodicExp"));
	}
}
