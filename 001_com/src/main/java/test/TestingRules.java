/*
 * Generates XACML 2.0 policy files and an instruction script for a load test whose size is set by
 * a role count. createAccessPolicy writes one access policy per role, one of the two
 * enabling-policy methods writes the enabling rules per role, and createInstructions writes
 * commands that exercise the role at index numRoles/2. The createTestEnvironment methods call
 * these three writers in turn with the same count, so the role named in the instructions is the
 * one in the middle of the generated policies. In the second environment it is also the role that
 * gets the extra location rules. Each writer opens its file with FileWriter, which replaces any
 * existing content, and both enabling methods write to the same file, so whichever runs last wins.
 */
package test;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds no state; every method builds its output only from its arguments and string literals.
 */
public class TestingRules {

	/**
	 * Writes a PolicySet that combines one Policy per role with permit-overrides, for roles
	 * numbered 1 to numRoles inclusive; a numRoles of zero or less gives a PolicySet with only its
	 * empty Target. Each Policy's Target selects subjects holding roleN. Its single Permit rule
	 * covers the read action on the cartelleCliniche resource category, with a condition requiring
	 * the resource's reparto property to equal the subject's reparto parameter.
	 */
	public void createAccessPolicy(int numRoles) throws IOException {

		FileWriter fw = new FileWriter("/home/tester/test/tempo_rules/policy");
		// The buffered writer must be closed at the end; closing it flushes the buffer into the
		// file, and without that the tail of the XML could be missing.
		BufferedWriter out = new BufferedWriter(fw);

		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<PolicySet xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" PolicySetId=\"RPS:all:roles\" PolicyCombiningAlgId=\"urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides\">\n");
		out.write("<Target />\n");

		// Example: numRoles 3 produces policies Es1:rolePS:role1 to Es1:rolePS:role3, each
		// matching the role name that ends with the same number.
		for (int i = 1; i <= numRoles; i++) {
			out.write("<Policy xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" " +
					  "PolicyId=\"Es1:rolePS:role" + i + "\"" +
					  " RuleCombiningAlgId=\"urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:permit-overrides\">\n");

			out.write("<Target>\n");
			out.write("<Subjects>\n");
			out.write("<Subject>\n");
			out.write("<SubjectMatch MatchId=\"urn:my:function:role:is-instance\">\n");
			out.write("<AttributeValue DataType=\"urn:my:dataType:role\">\n");
			out.write("<RoleName>urn:example:role-values:role" + i + "</RoleName>\n");
			out.write("<RoleParams>\n");
			// The Param here carries only a name and type with no value, whereas the enabling
			// policies give the same parameter a concrete value.
			out.write("<Param Name=\"reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
			out.write("</RoleParams>\n");
			out.write("</AttributeValue>\n");
			out.write("<SubjectAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:2.0:subject:role\" DataType=\"urn:my:dataType:role\" />\n");
			out.write("</SubjectMatch>\n");
			out.write("</Subject>\n");
			out.write("</Subjects>\n");
			out.write("</Target>\n");

			// This RuleId is the same in every Policy; only the PolicyId above differs between
			// roles.
			out.write("<Rule RuleId=\"Read:cartelle:reparto\" Effect=\"Permit\">\n");
			out.write("<Target>\n");
			out.write("<Resources>\n");
			out.write("<Resource>\n");
			out.write("<ResourceMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:anyURI-equal\">\n");
			out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#anyURI\">urn:example:resource-categories:cartelleCliniche</AttributeValue>\n");
			out.write("<ResourceAttributeDesignator AttributeId=\"urn:example:resource:category-id\" DataType=\"http://www.w3.org/2001/XMLSchema#anyURI\"/>\n");
			out.write("</ResourceMatch>\n");
			out.write("</Resource>\n");
			out.write("</Resources>\n");
			out.write("<Actions>\n");
			out.write("<Action>\n");
			out.write("<ActionMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
			out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">read</AttributeValue>\n");
			out.write("<ActionAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:action:action-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>\n");
			out.write("</ActionMatch>\n");
			out.write("</Action>\n");
			out.write("</Actions>\n");
			out.write("</Target>\n");

			// string-one-and-only reduces each attribute bag to a single value before string-equal
			// compares them, so under XACML rules a request with zero or several values for either
			// attribute makes the condition Indeterminate rather than true.
			out.write("<Condition>\n");
			out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
			out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n");
			out.write("<ResourceAttributeDesignator AttributeId=\"urn:my:resource:property:reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
			out.write("</Apply>\n");
			out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n");
			out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:parameter:reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
			out.write("</Apply>\n");
			out.write("</Apply>\n");
			out.write("</Condition>\n");
			out.write("</Rule>\n");

			out.write("</Policy>\n");
		}

		out.write("</PolicySet>");

		out.close();

	}

	/**
	 * Writes the enabling policy with one Permit rule per role, all with Priority 0, matching
	 * roleN with reparto set to cardiologia and requiring the subject's position to lie within the
	 * logical location of the same name. The policy Target limits it to requests whose recipient
	 * subject id is accessPDP and whose action is enableRole. Rules are numbered rule1 to ruleN,
	 * lining up with the role numbering of createAccessPolicy when both receive the same count.
	 */
	public void createEnablingPolicy1_1(int numRules) throws IOException {

		FileWriter fw = new FileWriter("/home/tester/test/tempo_rules/enablingPolicy");
		BufferedWriter out = new BufferedWriter(fw);

		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<Policy " +
				  "xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" " +
				  "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
				  " xsi:schemaLocation=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os http://docs.oasis-open.org/xacml/access_control-xacml-2.0-policy-schema-os.xsd\"" +
				  " PolicyId=\"urn:oasis:names:tc:example:EnablePolicy\"" +
				  " RuleCombiningAlgId=\"my:rule-combining-algorithm:deny-overrides\">\n");



		out.write("<Target>\n");
		out.write("<Subjects>\n");
		out.write("<Subject>\n");
		out.write("<SubjectMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
		out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">accessPDP</AttributeValue>\n");
		out.write("<SubjectAttributeDesignator SubjectCategory=\"urn:oasis:names:tc:xacml:1.0:subject-category:recipient-subject\" " +
				  "AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject-category:subject-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
		out.write("</SubjectMatch>\n");
		out.write("</Subject>\n");
		out.write("</Subjects>\n");
		out.write("<Actions>\n");
		out.write("<Action>\n");
		out.write("<ActionMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
		out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">enableRole</AttributeValue>\n");
		out.write("<ActionAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:action:action-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
		out.write("</ActionMatch>\n");
		out.write("</Action>\n");
		out.write("</Actions>\n");
		out.write("</Target>\n");


		for (int i = 1; i <= numRules; i++) {

			out.write("<Rule " +
					  "RuleId=\"urn:oasis:names:tc:xacml:2.0:example:rule" + i + "\" " +
					  "Effect=\"Permit\" Priority=\"0\">\n");

			out.write("<Target>\n");

			out.write("<Resources>\n");
			out.write("<Resource>\n");
			// The request's resource-id is typed as a role and compared through the custom
			// same-instance function with the role written below, including its reparto parameter.
			out.write("<ResourceMatch MatchId=\"urn:my:function:role:same-instance\">\n");
			out.write("<AttributeValue DataType=\"urn:my:dataType:role\">\n");
			out.write("<RoleName>urn:example:role-values:role" + i + "</RoleName>\n");
			out.write("<RoleParams>\n");
			out.write("<Param Name=\"reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\">");
			out.write("cardiologia</Param>\n");
			out.write("</RoleParams>\n");
			out.write("</AttributeValue>\n");
			out.write("<ResourceAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:resource:resource-id\" " +
					  "DataType=\"urn:my:dataType:role\" />\n");
			out.write("</ResourceMatch>\n");
			out.write("</Resource>\n");
			out.write("</Resources>\n");

			out.write("</Target>\n");

			out.write("<Condition>\n");
			// The subject's position-coord bag is cut to a single geometry before
			// point-within-location-logical tests it against the location name.
			out.write("<Apply FunctionId=\"urn:my:function:spatial:point-within-location-logical\">\n");
			out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">cardiologia</AttributeValue>\n");
			out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
			out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" " +
					  "DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n");
			out.write("</Apply>\n");
			out.write("</Apply>\n");
			out.write("</Condition>\n");
			out.write("</Rule>\n");
		}




		out.write("</Policy>\n");

		out.close();

	}

	/**
	 * Writes the same Priority 0 rule as createEnablingPolicy1_1 for every role except the one at
	 * index numRules/2. That role gets three groups of rules instead, each with one rule per entry
	 * of locazioni. Example with numRules 10000 and three locations: role5000 gets rule5000_1 to
	 * rule5000_9 instead of rule5000, so the policy holds 9999 plain rules plus 9, 10008 in all.
	 * With numRules 1 the middle index is 0, which the loop never reaches, so the output matches
	 * createEnablingPolicy1_1.
	 */
	public void createEnablingPolicy1_10(int numRules, String[] locazioni, int mostSpecific) throws IOException {

		FileWriter fw = new FileWriter("/home/tester/test/tempo_rules/enablingPolicy");
		BufferedWriter out = new BufferedWriter(fw);

		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<Policy " +
				  "xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" " +
				  "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
				  " xsi:schemaLocation=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os http://docs.oasis-open.org/xacml/access_control-xacml-2.0-policy-schema-os.xsd\"" +
				  " PolicyId=\"urn:oasis:names:tc:example:EnablePolicy\"" +
				  " RuleCombiningAlgId=\"my:rule-combining-algorithm:deny-overrides\">\n");



		out.write("<Target>\n");
		out.write("<Subjects>\n");
		out.write("<Subject>\n");
		out.write("<SubjectMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
		out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">accessPDP</AttributeValue>\n");
		out.write("<SubjectAttributeDesignator SubjectCategory=\"urn:oasis:names:tc:xacml:1.0:subject-category:recipient-subject\" " +
				  "AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject-category:subject-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
		out.write("</SubjectMatch>\n");
		out.write("</Subject>\n");
		out.write("</Subjects>\n");
		out.write("<Actions>\n");
		out.write("<Action>\n");
		out.write("<ActionMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
		out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">enableRole</AttributeValue>\n");
		out.write("<ActionAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:action:action-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
		out.write("</ActionMatch>\n");
		out.write("</Action>\n");
		out.write("</Actions>\n");
		out.write("</Target>\n");

		// REGOLE PER IL RUMORE DI FONDO
		for (int i = 1; i <= numRules; i++) {

			// Integer division picks the middle role: 10000 gives 5000 and 7 gives 3.
			if (i == numRules/2) {

				// REGOLE PERMIT SPECIFICHE PER OGNI LOCAZIONE
				int numLocs = locazioni.length;
				// An empty locazioni makes all three loops run zero times, so role numRules/2 then
				// gets no rule at all. locazioni[0] is read only inside the loops, so no index
				// error arises in that case.
				for (int j = 1; j <= numLocs; j++) {

					// Suffixes run from 1 to numLocs in this group, from numLocs+1 to 2*numLocs in
					// the next group and from 2*numLocs+1 to 3*numLocs in the mix group, so rule
					// ids stay distinct within the role.
					out.write("<Rule " +
							  "RuleId=\"urn:oasis:names:tc:xacml:2.0:example:rule" + i + "_" + j +"\" " +
							  "Effect=\"Permit\" Priority=\"0\">\n");


					out.write("<Target>\n");

					out.write("<Resources>\n");
					out.write("<Resource>\n");
					out.write("<ResourceMatch MatchId=\"urn:my:function:role:same-instance\">\n");
					out.write("<AttributeValue DataType=\"urn:my:dataType:role\">\n");
					out.write("<RoleName>urn:example:role-values:role" + i + "</RoleName>\n");
					out.write("<RoleParams>\n");
					out.write("<Param Name=\"reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\">");
					// The role parameter is always the first location, while the condition below
					// uses location j. With the sample locations, every rule in this group enables
					// the same role instance, but each from a different place.
					out.write(locazioni[0] + "</Param>\n");
					out.write("</RoleParams>\n");
					out.write("</AttributeValue>\n");
					out.write("<ResourceAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:resource:resource-id\" " +
							  "DataType=\"urn:my:dataType:role\" />\n");
					out.write("</ResourceMatch>\n");
					out.write("</Resource>\n");
					out.write("</Resources>\n");

					out.write("</Target>\n");

					out.write("<Condition>\n");
					out.write("<Apply FunctionId=\"urn:my:function:spatial:point-within-location-logical\">\n");
					out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">" + locazioni[j-1] + "</AttributeValue>\n");
					out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
					out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" " +
							  "DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n");
					out.write("</Apply>\n");
					out.write("</Apply>\n");
					out.write("</Condition>\n");
					out.write("</Rule>\n");
				}

				// REGOLE PERMIT CON PRIORITA' 1 PER OGNI LOCAZIONE
				for (int j = 1; j <= numLocs; j++) {

					// Identical to the group above except for Priority 1.
					out.write("<Rule " +
							  "RuleId=\"urn:oasis:names:tc:xacml:2.0:example:rule" + i + "_" + (j+numLocs) +"\" " +
							  "Effect=\"Permit\" Priority=\"1\">\n");


					out.write("<Target>\n");

					out.write("<Resources>\n");
					out.write("<Resource>\n");
					out.write("<ResourceMatch MatchId=\"urn:my:function:role:same-instance\">\n");
					out.write("<AttributeValue DataType=\"urn:my:dataType:role\">\n");
					out.write("<RoleName>urn:example:role-values:role" + i + "</RoleName>\n");
					out.write("<RoleParams>\n");
					out.write("<Param Name=\"reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\">");
					out.write(locazioni[0] + "</Param>\n");
					out.write("</RoleParams>\n");
					out.write("</AttributeValue>\n");
					out.write("<ResourceAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:resource:resource-id\" " +
							  "DataType=\"urn:my:dataType:role\" />\n");
					out.write("</ResourceMatch>\n");
					out.write("</Resource>\n");
					out.write("</Resources>\n");

					out.write("</Target>\n");

					out.write("<Condition>\n");
					out.write("<Apply FunctionId=\"urn:my:function:spatial:point-within-location-logical\">\n");
					out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">" + locazioni[j-1] + "</AttributeValue>\n");
					out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
					out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" " +
							  "DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n");
					out.write("</Apply>\n");
					out.write("</Apply>\n");
					out.write("</Condition>\n");
					out.write("</Rule>\n");
				}

				// REGOLE MIX CON EVENTI
				for (int j = 1; j <= numLocs; j++) {

					// solo la locazione in posizione mostSpecific ottiene Permit, le altre Deny
					if (j == mostSpecific + 1) {
						// mostSpecific is a zero-based index into locazioni while j counts from 1,
						// hence the +1; with mostSpecific 1 only the rule for locazioni[1] is
						// Permit. A value outside 0 to numLocs-1 makes every rule in this group
						// Deny.
						out.write("<Rule " +
								  "RuleId=\"urn:oasis:names:tc:xacml:2.0:example:rule" + i + "_" + (j+2*numLocs) +"\" " +
								  "Effect=\"Permit\" Priority=\"1\">\n");
					}
					else {
						out.write("<Rule " +
								  "RuleId=\"urn:oasis:names:tc:xacml:2.0:example:rule" + i + "_" + (j+2*numLocs) +"\" " +
								  "Effect=\"Deny\" Priority=\"1\">\n");
					}


					out.write("<Target>\n");

					out.write("<Resources>\n");
					out.write("<Resource>\n");
					out.write("<ResourceMatch MatchId=\"urn:my:function:role:same-instance\">\n");
					out.write("<AttributeValue DataType=\"urn:my:dataType:role\">\n");
					out.write("<RoleName>urn:example:role-values:role" + i + "</RoleName>\n");
					out.write("<RoleParams>\n");
					out.write("<Param Name=\"reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\">");
					out.write(locazioni[0] + "</Param>\n");
					out.write("</RoleParams>\n");
					out.write("</AttributeValue>\n");
					out.write("<ResourceAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:resource:resource-id\" " +
							  "DataType=\"urn:my:dataType:role\" />\n");
					out.write("</ResourceMatch>\n");
					out.write("</Resource>\n");
					out.write("</Resources>\n");

					out.write("</Target>\n");

					out.write("<Condition>\n");
					// The condition ands two tests: the subject's single position lies within
					// location j, and the custom visible-at function, given the event name evento,
					// that position and the single subject-id, returns true.
					out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:and\">\n");
					out.write("<Apply FunctionId=\"urn:my:function:spatial:point-within-location-logical\">\n");
					out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">" + locazioni[j-1] + "</AttributeValue>\n");
					out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
					out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" " +
							  "DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n");
					out.write("</Apply>\n");
					out.write("</Apply>\n");

					out.write("<Apply FunctionId=\"urn:my:function:event:visible-at\">\n");
					out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">evento</AttributeValue>\n");
					out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
					out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" " +
							  "DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n");
					out.write("</Apply>\n");
					out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n");
					out.write("<SubjectAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject-category:subject-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
					out.write("</Apply>\n");
					out.write("</Apply>\n");


					// Closes the outer and Apply opened at the start of the condition.
					out.write("</Apply>\n");
					out.write("</Condition>\n");
					out.write("</Rule>\n");
				}

			}
			else {
				// Every role other than the middle one gets the same rule as in
				// createEnablingPolicy1_1, with the unsuffixed id ruleN.
				out.write("<Rule " +
						  "RuleId=\"urn:oasis:names:tc:xacml:2.0:example:rule" + i + "\" " +
						  "Effect=\"Permit\" Priority=\"0\">\n");

				out.write("<Target>\n");

				out.write("<Resources>\n");
				out.write("<Resource>\n");
				out.write("<ResourceMatch MatchId=\"urn:my:function:role:same-instance\">\n");
				out.write("<AttributeValue DataType=\"urn:my:dataType:role\">\n");
				out.write("<RoleName>urn:example:role-values:role" + i + "</RoleName>\n");
				out.write("<RoleParams>\n");
				out.write("<Param Name=\"reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\">");
				out.write("cardiologia</Param>\n");
				out.write("</RoleParams>\n");
				out.write("</AttributeValue>\n");
				out.write("<ResourceAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:resource:resource-id\" " +
						  "DataType=\"urn:my:dataType:role\" />\n");
				out.write("</ResourceMatch>\n");
				out.write("</Resource>\n");
				out.write("</Resources>\n");

				out.write("</Target>\n");

				out.write("<Condition>\n");
				out.write("<Apply FunctionId=\"urn:my:function:spatial:point-within-location-logical\">\n");
				out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">cardiologia</AttributeValue>\n");
				out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
				out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" " +
						  "DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n");
				out.write("</Apply>\n");
				out.write("</Apply>\n");
				out.write("</Condition>\n");
				out.write("</Rule>\n");
			}


		}




		out.write("</Policy>\n");

		out.close();

	}

	/**
	 * Writes a four-line script with one command per line and fields separated by double colons:
	 * create a device holding role numRoles/2 with reparto cardiologia, create a resource, create
	 * an event, then request read access. For numRoles 10000 the role is role5000, the one given
	 * extra rules by createEnablingPolicy1_10 with the same count. For numRoles 1 it becomes
	 * role0, which lies outside the 1 to numRoles range the policies cover.
	 */
	public void createInstructions(int numRoles) throws IOException {

		FileWriter fw = new FileWriter("/home/tester/test/tempo_rules/istruzioni");
		BufferedWriter out = new BufferedWriter(fw);

		// sample instructions for creating a device having roles
		out.write("createDevice::Dr.House::0.5,0.5::role"+(numRoles/2)+"(reparto:string:cardiologia)\n");
		// The category cartelleCliniche is the resource category that the access policy's rule
		// checks.
		out.write("createResource::cartella1::1,2::cartelleCliniche\n");
		// The event name evento is the one the mix rules pass to visible-at.
		out.write("createEvent::0::evento::null::null::0.4,0.4\n");
		// read is the only action the access policy permits, and the trailing reparto value is the
		// same one given to the device's role.
		out.write("requestAccess::Dr.House::role"+(numRoles/2)+"::read::cartella1::null::reparto:string=cardiologia\n");

		out.close();

	}

	/**
	 * Writes the three files for the baseline case with one uniform enabling rule per role; all
	 * three writers get the same count so that role names line up across files.
	 */
	public void createTestEnvironment1(int numRoles) throws IOException {

		createAccessPolicy(numRoles);
		createEnablingPolicy1_1(numRoles);
		createInstructions(numRoles);

	}

	/**
	 * Same as createTestEnvironment1 but with the location-dependent enabling policy; locazioni
	 * and mostSpecific are passed through unchanged.
	 */
	public void createTestEnvironment2(int numRoles, String[] locazioni, int mostSpecific ) throws IOException {

		createAccessPolicy(numRoles);
		createEnablingPolicy1_10(numRoles, locazioni, mostSpecific);
		createInstructions(numRoles);

	}

	/**
	 * Builds the second environment with 10000 roles and three locations. mostSpecific 1 selects
	 * sala1, so among the mix rules for role5000 only rule5000_8 is Permit, since its suffix is 2
	 * plus 2 times 3.
	 */
	public static void main(String[] args) throws Exception {

		TestingRules tr = new TestingRules();

		String[] locazioni = new String[3];
		locazioni[0] = "cardiologia";
		locazioni[1] = "sala1";
		locazioni[2] = "Pellegrini";
		int mostSpecific = 1;

		tr.createTestEnvironment2(10000, locazioni, mostSpecific);


	}

}
