package com.sun.xacml.translator;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

 public class RoleTemplate {
	
	 private String        name; //Nome del ruolo
	 private List<String>  params; //Parametri del ruolo
	 private List<Priviledge> perms; //Permessi assegnati a ruolo. 
	
	public  RoleTemplate(String name) {
		this.name=name;
		params = new LinkedList<String>();
		perms  = new LinkedList<Priviledge>();
	}

	 public String getName() {
		return name;
	}

	public List<String> getParams() {
		return params;
	}

	 public List<Priviledge> getPerms() {
		return perms;
	}
	 
	 
	 /**
	  * Processa una definizione di ruolo.
	  * def: definizione di un ruolo. Es: role FUNC<a, b> = ((u,s,r,c));
	  */
	 public static RoleTemplate parseDefinition(String def) {
		 // The text must contain "=", because the part after it is read as the privilege list.
		 String[] roleDef = def.split("=");
		 int parPos = roleDef[0].indexOf("<");//FUNC<a, b>
		 if (parPos < 0) {
			 System.out.println("Syntax ERROR. " + roleDef[0]+ ": missing '<'");
			 System.exit(-1);
		 }
		 String roleName = roleDef[0].substring(0, parPos);// role FUNC
		 StringTokenizer st = new StringTokenizer(roleName); // the first token is the "role" keyword
		 st.nextToken();
		 RoleTemplate newRole = new RoleTemplate(st.nextToken().trim());
		 // A '>' must follow the '<'. The parameter text is everything between them, e.g. "FUNC<a,
		 // b>" gives "a, b".
		 String varsDef = roleDef[0].substring(parPos+1, roleDef[0].indexOf(">")); //a,b
		 //Setto tutte le variabili.
		 String[] vars = varsDef.split(",");
		 for (int i=0; i<vars.length; i++) {
		     String trimmedVar = vars[i].trim();
		     // Blank entries are dropped, so "FUNC<>" or "FUNC<a,,b>" gives no empty parameter
		     // names.
		     if (trimmedVar.contentEquals("")==false)
			 	newRole.params.add(trimmedVar);
		 }
		 // Only the outermost parentheses are stripped. "((u,s,r,c); (x,y,z,i))" becomes
		 // "(u,s,r,c); (x,y,z,i)", which is then split on ';'.
		 String permsDef = roleDef[1].substring(roleDef[1].indexOf("(")+1, roleDef[1].lastIndexOf(")")); //((a,b,c,d); (x,y,z,i))
		 //Setto tutti i privilegi.
		 String[] perms = permsDef.split(";");
		 for (int i = 0; i < perms.length; i++) {
		     // The role is passed along with each privilege text, so every privilege is built
		     // against this role.
		     Priviledge[] newPrivs = Priviledge.processPriviledge(perms[i], newRole);	
		     for (Priviledge priv: newPrivs)
			 	newRole.perms.add(priv);
		 }
		 
		 return newRole;
	 }
	 
	 
	 public void write(BufferedWriter out) throws IOException {
		
		 out.write("<Policy xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" " +
		 			"PolicyId=\"rolePS:" + Policy_Translator.buildMapName(this) + "\"" +
		 			" RuleCombiningAlgId=\"urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:permit-overrides\">\n");
		
		 // Toplevel Target element
		 out.write("<Target>\n");
		 // Toplevel Subjects section
		 out.write("<Subjects>\n");
		 // Request subject
		 // Role name
		 out.write("<Subject>\n");
		 out.write("<SubjectMatch MatchId=\"urn:my:function:role:is-instance\">\n");
		 out.write("<AttributeValue DataType=\"urn:my:dataType:role\">\n");
		 out.write("<RoleName>urn:example:role-values:" + this.getName() + "</RoleName>\n");
		 // Role params
		 List<String> params = this.getParams();
		 // A role with no parameters gets a self-closed element. The closing tag below is written
		 // only when the element was opened here.
		 if (params.size() == 0)
			 out.write("<RoleParams Number = \"0\" />");
		 else
			 out.write("<RoleParams>\n");

		 for (String param : params) {
			 out.write("<Param Name=\"" + param + "\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
		 }

		 if (params.size() != 0)
			 out.write("</RoleParams>\n");

		 out.write("</AttributeValue>\n");
		 out.write("<SubjectAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:2.0:subject:role\" DataType=\"urn:my:dataType:role\" />\n");
		 out.write("</SubjectMatch>\n");
		 out.write("</Subject>\n");
		 // Subjects section done
		 out.write("</Subjects>\n");
		
		 // Target section done
		 out.write("</Target>\n");
		
		 // Privileges of the role
		 List<Priviledge> privs = this.getPerms();
		
		 // Rules are written in the same order as the privileges were parsed.
		 for (Priviledge priv : privs) {
			 priv.write(out);
		 }
		
		 // Close the policy
		 out.write("</Policy>\n");
	 
	 }
	 
	/**
	   * Returns the role name and its parameters, without the perms.
	   */
	  public String toStringWithoutPerms() {
		  // Parameters are joined with commas and no spaces, e.g. FUNC with a and b gives
		  // "FUNC<a,b>", and FUNC with none gives "FUNC<>".
		  String s = name+"<";
		  
		  List<String> params = this.params;
		  if (params.isEmpty())
			  return s + ">";
		  for (int i=0; i<params.size()-1; i++) {
			  String param = params.get(i);
			  s+=param+",";
		  }
		  s+=params.get(params.size()-1) + ">";
		  return s;
	  }
	  
	
 }
