/*
 * Translates a line-based policy text file into two XACML documents written beside the input: an
 * enabling policy with one rule per enable/disable line, and a policy set built from the declared
 * role templates. processPolicyFile reads the input once, registering role definitions in the
 * static rolesMap and time expressions in timeExps as it meets them. At the first enable/disable
 * line it hands the same reader to writeEnablingPolicy, which consumes every remaining line. Roles
 * and time expressions therefore have to appear before any enable/disable line to be found by
 * processEnableRule. main then calls writeRolePolicy, which needs path to have been set by
 * processPolicyFile.
 */
package com.sun.xacml.translator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class Policy_Translator {

    /**
     * Directory that receives both output files; it stays null until processPolicyFile sets it.
     */
    public String path;
    /**
     * Static, so it is shared by every instance and replaced by each constructor call. Keys come
     * from buildMapName, so one role name can have several templates with different parameter
     * counts.
     */
    public static Map<String, RoleTemplate> rolesMap;
    /**
     * Keyed by expression name; a later definition with the same name replaces the earlier one.
     */
    public Map<String, TimeExpression> timeExps; //Map of time expressions

    /**
     * A template named Nurse with parameters [ward, shift] gets the key "Nurse_2".
     */
    public static String buildMapName(RoleTemplate rt){
        return rt.getName() + "_" + rt.getParams().size();
    }

    public static String buildMapName(String roleName, String[] params){
        // Splitting an empty parameter list such as "Nurse<>" on ',' yields a single empty string,
        // which must count as zero parameters so that it matches a template declared without
        // parameters.
        if(params.length == 1 && params[0].contentEquals(""))
            return roleName + "_0";
        return roleName + "_" + params.length;
    }

    //insert newly defined role in the rolesMap
    public void insertNewRole(RoleTemplate rt) {
        String key = buildMapName(rt);
        // A duplicate name with the same parameter count ends the whole process with status -1.
        if(rolesMap.containsKey(key)){
            System.out.println("ERROR. A role named '"+rt.getName()+"' with "+rt.getParams().size()+" parameter(s) is already defined.");
            System.exit(-1);
        }
        rolesMap.put(key, rt);
    }

    /**
     * The argument must be a key built by buildMapName, not a bare role name; null is returned
     * when no template has that name and arity.
     */
    public static RoleTemplate getDefinedTemplate(String roleName) {
        return rolesMap.get(roleName);
    }
        
    public Policy_Translator(){
        // Resets the shared static map, discarding roles registered through any earlier instance.
        rolesMap =  new HashMap<String, RoleTemplate>();
        timeExps =  new HashMap<String, TimeExpression>();
    }

    //multi line capable: reads further lines until the definition ends with a '.'
    public void processRole(String line, BufferedReader br) throws IOException{
        String roleDef = line;
        if( !roleDef.contains(".")){
            // Lines are joined with no separator until one contains any '.'; at end of input the
            // text gathered so far is parsed as it is.
            while ((line = br.readLine()) != null) {
                roleDef += line;
                if(line.contains("."))
                    break;
            }
        }
        RoleTemplate newRole = RoleTemplate.parseDefinition(roleDef);
        insertNewRole(newRole);
    }

    //process policy given as a file
    public void processPolicyFile(String filePath) throws IOException{
        // The output files are written into the same directory as the input. A path with no '/'
        // names a file in the current directory.
        int endPath = filePath.lastIndexOf("/");
        // For "/tmp/p.txt" path becomes "/tmp"; for "p.txt" it becomes ".".
        path = endPath < 0 ? "." : filePath.substring(0, endPath);
        FileReader fr = new FileReader(filePath);
        BufferedReader buffReader = new BufferedReader(fr);
        String line;
        // The three tests are case-sensitive substring checks and are not exclusive, so one line
        // can trigger several branches, always in the order role, TimeExp, enable/disable.
        while ((line = buffReader.readLine()) != null) {                
            if(line.contains("role"))
                processRole(line, buffReader);
            if(line.contains("TimeExp")){
                TimeExpression newTe = TimeExpression.processTimeExp(line);
                timeExps.put(newTe.getName(), newTe);
            }
            // writeEnablingPolicy reads the reader to its end, so this loop stops afterwards and
            // later role or TimeExp lines are never registered. The enabling policy file is only
            // created when such a line exists.
            if(line.contains("enable") || line.contains("disable"))
                writeEnablingPolicy(line, buffReader);
        }
        buffReader.close();
    }

    public void writeRolePolicy() throws IOException{
        // FileWriter replaces any existing file of that name.
        FileWriter fw = new FileWriter(path+"/policy");
        BufferedWriter out = new BufferedWriter(fw);
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            out.write("<PolicySet xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" "
                    + "PolicySetId=\"RPS:all:roles\" "
                    + "PolicyCombiningAlgId=\"urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides\">\n");
            out.write("<Target />\n");
            // HashMap iteration order is unspecified, so role policies may come out in a different
            // order than they were declared.
            Set<String> keys = rolesMap.keySet();
            for(String key : keys) {
                RoleTemplate rt = rolesMap.get(key);
                rt.write(out);
            }
            out.write("</PolicySet>");
        out.close();
    }

    //from here: write enabling policy
    public void writeEnablingPolicy(String line, BufferedReader buffR) throws IOException{
        FileWriter fw = new FileWriter(path+"/enablingPolicy");
        BufferedWriter out = new BufferedWriter(fw);
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.write("<Policy xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xsi:schemaLocation=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os http://docs.oasis-open.org/xacml/access_control-xacml-2.0-policy-schema-os.xsd\" "
                + "PolicyId=\"urn:oasis:names:tc:example:EnablingPolicy\" "
                + "RuleCombiningAlgId=\"my:rule-combining-algorithm:deny-overrides\">\n");
        // The Target restricts this policy to requests whose recipient subject id is accessPDP and
        // whose action id is enableRole.
        out.write("<Target>\n");
        out.write("<Subjects>\n");
        out.write("<Subject>\n");
        out.write("<SubjectMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
        out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">accessPDP</AttributeValue>\n");
        out.write("<SubjectAttributeDesignator SubjectCategory=\"urn:oasis:names:tc:xacml:1.0:subject-category:recipient-subject\" AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject-category:subject-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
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
        
        // Counts only lines that produce a rule, giving ids rule0, rule1, … in input order.
        int ruleId = 0;
        // The current line is handled before the next one is read, so the line that triggered this
        // call becomes rule0; lines without enable/disable are skipped until end of input.
        while (true) {
            if (line.contains("enable") || line.contains("disable")) {
                out.write(processEnableRule(line, ruleId++));
            }
            if ((line = buffR.readLine()) == null) {
                break;
            }
        }
        
        out.write("</Policy>\n");
        out.close();
    }

    /**
     * Worked example: "enable(Morning, Ward:lt, AnyEvent) 2: enable Nurse<Any, Night>" gives
     * conditions [Morning, Ward:lt, AnyEvent], priority 2, role Nurse and parameters ["Any", "
     * Night"]. That needs a template keyed "Nurse_2" and a time expression named Morning. Only the
     * first '(', ')' and '>' are used as delimiters.
     */
    private String processEnableRule(String rule, int ruleId) {
        //COND
        String conditionsPart = rule.substring(rule.indexOf("(") + 1, rule.indexOf(")"));
        //     TimeCond, SpaceCond, EventCond
        String[] conditions = conditionsPart.split(",");
        //ROL
        String roleStatusPart = rule.substring(rule.indexOf(")") + 1, rule.indexOf(">") + 1);
        // remove leading comma
        if (roleStatusPart.indexOf(",") < roleStatusPart.indexOf("<")) {
            roleStatusPart = roleStatusPart.substring(roleStatusPart.indexOf(",") + 1);
        }
        int rulePrios = 0;
        // An optional "priority:" prefix; parseInt throws NumberFormatException if it is not an
        // integer, and the default priority is 0.
        if(roleStatusPart.contains(":")){
            String[] roleStatusDef = roleStatusPart.split(":");
            rulePrios = Integer.parseInt(roleStatusDef[0].trim());
            roleStatusPart = roleStatusDef[1];
        }
        String roleName = roleStatusPart.substring(0, roleStatusPart.indexOf("<")).trim();
        // The text before '<' needs at least two tokens; the first is discarded and the second is
        // the role name, otherwise nextToken throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(roleName); 
        st.nextToken();
        roleName = st.nextToken();
        String roleParamsDef = roleStatusPart.substring(roleStatusPart.indexOf("<") + 1, roleStatusPart.indexOf(">"));
        String[] roleParams = roleParamsDef.split(",");
        // Checked only after the role part is parsed, so a malformed role part fails first with an
        // exception rather than this message.
        if (conditions.length != 3) {
            System.out.println("Syntax ERROR. " + conditionsPart + ": (TimeCond,SpaceCond,EventCond) needed");
            System.exit(-1);
        }

        String ret = "\n<Rule RuleId= \"urn:oasis:names:tc:xacml:2.0:example:rule" + ruleId + "\"";
        // Permit whenever the line contains "enable" anywhere; every other line is a Deny.
        if (rule.contains("enable")) {
            ret += " Effect=\"Permit\"";
        } else {
            ret += " Effect=\"Deny\"";
        }

        ret += " Priority=\"" + rulePrios + "\">\n";

            // Angle brackets become parentheses so that the echoed rule text does not open XML
            // tags.
            ret += "<Description>" + rule.replace("<", "(").replace(">", ")") + "</Description>\n";
            ret += "<Target>\n";
                //resources
                ret += "<Resources>\n";
                    ret += "<Resource>\n";
                          // A single "Any" among the parameters switches the whole match to
                          // is-instance; otherwise same-instance is used.
                          if (roleParamsDef.contains("Any")) {
                              ret += "<ResourceMatch MatchId=\"urn:my:function:role:is-instance\">\n";
                          } else {
                              ret += "<ResourceMatch MatchId=\"urn:my:function:role:same-instance\">\n";
                          }
                          ret += "<AttributeValue DataType=\"urn:my:dataType:role\">\n";
                              ret += "<RoleName>urn:example:role-values:" + roleName + "</RoleName>\n";
                              // A non-empty parameter list requires a template with the same name
                              // and count, so roleParams and the template's params have equal
                              // length in the loop below.
                              if (roleParams.length != 1 || ! roleParams[0].contentEquals("")) {
                                  ret += "<RoleParams>\n";
                                  RoleTemplate rt = getDefinedTemplate(buildMapName(roleName, roleParams));
                                  if(rt == null){
                                      System.out.println("ERROR. "+rule+": missing definition for role '" + roleName + "<"+roleParamsDef+">'");
                                      System.exit(-1);
                                  }                                  
                                  List<String> params = rt.getParams();                                  
                                  for (int i = 0; i < params.size(); i++) {
                                      // "Any" yields a Param with a name but no value; other
                                      // values are trimmed, e.g. template params [ward, shift]
                                      // with <Any, Night> give an empty ward and shift=Night.
                                      if(roleParams[i].trim().contentEquals("Any"))
                                          ret += "<Param Name=\""+params.get(i)+"\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n";
                                      else
                                          ret += "<Param Name=\""+params.get(i)+"\" DataType=\"http://www.w3.org/2001/XMLSchema#string\">" + roleParams[i].trim() + "</Param>\n";
                                  }
                                  ret += "</RoleParams>\n";
                              } else {
                                  ret += "<RoleParams Number=\"0\" />\n";
                              }
                          ret += "</AttributeValue>\n";
                          ret += "<ResourceAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:resource:resource-id\" DataType=\"urn:my:dataType:role\" />\n";
                          ret += "</ResourceMatch>\n";
                    ret += "</Resource>\n";
                ret += "</Resources>\n";
            ret += "</Target>\n";

            // Counts the non-wildcard conditions; each wildcard is found by substring, so
            // "AnyTime" anywhere in the time part disables the time check.
            int numConditions = 0;
            String tcond = "";
            if (conditions[0].contains("AnyTime") == false) {
                numConditions++;
                // The name must match a TimeExp defined earlier in the file, after trimming.
                TimeExpression te = timeExps.get(conditions[0].trim());
                if(te == null){
                    System.out.println("ERROR. "+rule+": missing definition for time expression '"+conditions[0].trim()+"'");
                    System.exit(-1);
                }
                tcond = "<Apply FunctionId=\"urn:my:function:time:inside\">\n";
                tcond += "<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:dateTime-one-and-only\">\n";
                tcond += "<SubjectAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject:request-time\" DataType=\"http://www.w3.org/2001/XMLSchema#dateTime\" />\n";
                tcond += "</Apply>\n";
                tcond += te.encode();
                tcond += "</Apply>\n";
            }

            String scond = "";
            if (conditions[1].contains("AnyPlace") == false) {
                numConditions++;
                boolean logicalLoc = true;
                
                // Only the suffixes ":locationType" or ":lt" select the location-type function and
                // are stripped; any other text after a colon keeps the logical function and stays
                // in the value.
                if(conditions[1].contains(":")){
                    String[] spatialCond = conditions[1].split(":");
                    if(spatialCond[1].trim().contentEquals("locationType") || spatialCond[1].trim().contentEquals("lt")){
                        logicalLoc = false;
                        conditions[1] = spatialCond[0].trim();
                    }
                }
                if(logicalLoc)
                    scond = "<Apply FunctionId=\"urn:my:function:spatial:point-within-location-logical\">\n";
                else
                    scond = "<Apply FunctionId=\"urn:my:function:spatial:point-within-location-type\">\n";
                    scond += "<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">" + conditions[1].trim() + "</AttributeValue>\n";
                    scond += "<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n";
                        scond += "<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n";
                    scond += "</Apply>\n";
                scond += "</Apply>\n";
            }

            String econd = "";
            if (conditions[2].contains("AnyEvent") == false) {
                numConditions++;
                // Checks that the named event is visible at the subject's position, passing the
                // subject id as well.
                econd = "<Apply FunctionId=\"urn:my:function:event:visible-at\">\n";
                econd += "<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">" + conditions[2].trim() + "</AttributeValue>\n";
                   econd += "<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n";
                   econd += "<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n";
                   econd += "</Apply>\n";

                   econd += "<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n";
                        econd += "<SubjectAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject-category:subject-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n";
                   econd += "</Apply>\n";
                econd += "</Apply>\n";
            }
            
            // Zero conditions emit no Condition element, one is emitted directly, and two or three
            // are joined by an and-Apply in the order time, space, event.
            if (numConditions >= 1) {
                ret += "<Condition>\n";
                if (numConditions >= 2) {
                    ret += "<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:and\">\n";
                }

                ret += tcond + scond + econd;

                if (numConditions >= 2) {
                    ret += "</Apply>\n";
                }
                ret += "</Condition>\n";
            }
        ret += "</Rule>\n";

        return ret;
    }
    
    public static void main(String[] args) throws IOException {
        // Exactly one argument, the policy file path, is accepted.
        if (args.length == 0 || args.length > 1) {
            System.out.println("usage: policy_translator path_to_policy_file");
            System.exit(-1);
        }
        Policy_Translator pTrans = new Policy_Translator();
        try{
            // Processing must come first, since it sets path and fills rolesMap before the role
            // policy is written.
            pTrans.processPolicyFile(args[0]);
            pTrans.writeRolePolicy();
            System.out.println("Policy files succesfully created:");
            System.out.println("->"+pTrans.path+"/enablingPolicy");
            System.out.println("->"+pTrans.path+"/policy");
        }catch(FileNotFoundException e){
            System.out.println("File Not Found.");
            System.exit(-1);
        }

    }
}
