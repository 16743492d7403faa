/*
 * Generates 10000 XACML 2.0 policy files, enablingPolicy_0 to enablingPolicy_9999, in a fixed
 * absolute directory. Each policy is identical except for the index in its PolicyId and RuleId. It
 * targets the recipient subject "accessPDP" and the action "enableRole". Its single Permit rule
 * matches the role medico with parameter reparto=cardiologia and requires the subject's position
 * to lie within the logical location "cardiologia". main only builds the files and does nothing
 * else.
 */
package test;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class TestingTime {

	public void buildPolicies() throws IOException {
		for (int i=0; i < 10000; i++) {
			// Existing files are overwritten. If the directory is missing, FileWriter throws
			// IOException, which ends the loop with the earlier files already written.
			FileWriter fw = new FileWriter("/home/user/test/tempo_policy/enablingPolicy_" + i);
			BufferedWriter out = new BufferedWriter(fw);
			
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			// The index makes each PolicyId unique; for example, i=7 gives EnablePolicy7. The
			// matching RuleId below uses the same index.
			out.write("<Policy xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" " +
					"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xsi:schemaLocation=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os " +
					"http://docs.oasis-open.org/xacml/access_control-xacml-2.0-policy-schema-os.xsd\" " +
					"PolicyId=\"urn:oasis:names:tc:example:EnablePolicy" + i + "\" " +
					"RuleCombiningAlgId=\"my:rule-combining-algorithm:deny-overrides\">\n");
			
			out.write("<Target>\n");
			out.write("<Subjects>\n");
			out.write("<Subject>\n");
			out.write("<SubjectMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
			out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">accessPDP</AttributeValue>\n");
			out.write("<SubjectAttributeDesignator SubjectCategory=\"urn:oasis:names:tc:xacml:1.0:subject-category:recipient-subject\" " +
					"AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject-category:subject-id\" " +
					"DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
			out.write("</SubjectMatch>\n");
			out.write("</Subject>\n");
			out.write("</Subjects>\n");
			out.write("<Actions>\n");
			out.write("<Action>\n");
			out.write("<ActionMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
			out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">enableRole</AttributeValue>\n");
			out.write("<ActionAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:action:action-id\" " +
					"DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
			out.write("</ActionMatch>\n");
			out.write("</Action>\n");
			out.write("</Actions>\n");
			out.write("</Target>\n");
			
			// The rule's resource target compares a role value, made of its name plus the reparto
			// parameter, using the same-instance role function.
			out.write("<Rule RuleId=\"urn:oasis:names:tc:xacml:2.0:example:rule" + i + "\" Effect=\"Permit\" Priority=\"0\">\n");
			out.write("<Target>\n");
			out.write("<Resources>\n");
			out.write("<Resource>\n");
			out.write("<ResourceMatch MatchId=\"urn:my:function:role:same-instance\">\n");
			out.write("<AttributeValue DataType=\"urn:my:dataType:role\">\n");
			out.write("<RoleName>urn:example:role-values:medico</RoleName>\n");
			out.write("<RoleParams>\n");
			out.write("<Param Name=\"reparto\" DataType=\"http://www.w3.org/2001/XMLSchema#string\">cardiologia</Param>\n");
			out.write("</RoleParams>\n");
			out.write("</AttributeValue>\n");
			out.write("<ResourceAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:resource:resource-id\" " +
					"DataType=\"urn:my:dataType:role\" />\n");
			out.write("</ResourceMatch>\n");
			out.write("</Resource>\n");
			out.write("</Resources>\n");
			out.write("</Target>\n");
						
			out.write("<Condition>\n");
			
			// The spatial function receives the location name as its first argument and the
			// subject's position geometry as its second.
			out.write("<Apply FunctionId=\"urn:my:function:spatial:point-within-location-logical\">\n");
			out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">cardiologia" + "</AttributeValue>\n");
						
			// This inner Apply wraps the subject's position-coord attribute, which is typed as a
			// GeoXACML geometry.
			out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
			out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" " +
					"DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n");
			out.write("</Apply>\n");
			
			out.write("</Apply>\n");
						
			out.write("</Condition>\n");
			out.write("</Rule>\n");
			out.write("</Policy>\n");
						
			// Closing flushes the buffered XML. Each file gets its own writer, opened and closed
			// within one iteration.
			out.close();
		}
	}
	
	public static void main(String[] args) throws Exception {
		TestingTime tt = new TestingTime();
		
		tt.buildPolicies();
	}

}
