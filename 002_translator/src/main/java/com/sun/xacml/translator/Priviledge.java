/*
 * Turns the privilege entries of a role template into XACML Permit rules. processPriviledge parses
 * either the literal form '(operation, category, conditions)' or a reference 'Name<args>' to
 * another defined template, whose privileges it expands. parseExpression splits the condition text
 * at each 'and' into the exp list. write emits a Rule whose Target comes from operation and
 * objCat, then calls writeCondition, which hands each stored condition to one write* method chosen
 * by the function name it contains. The format errors that the code checks print a message and end
 * the process with System.exit(-1).
 */
package com.sun.xacml.translator;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One permission of a role. toString prints it in the same '(op,cat,cond and cond)' form that
 * processPriviledge parses, so a role reference can be expanded by parsing the referenced
 * template's privileges again.
 */
public class Priviledge
{
    /**
     * Written as the action-id value the rule's ActionMatch compares against.
     */
    private String    operation;
    /**
     * Appended to the resource-category URN in the rule's ResourceMatch.
     */
    private String    objCat;
    /**
     * One condition per entry, such as 'AreNear()'; an empty list means the rule has no Condition
     * element.
     */
    private List<String> exp;

    /**
     * Owning template; ValueMatch and EventVisibleIn look up its declared parameter names.
     */
    private RoleTemplate role;
    
    /**
     * exp starts empty and is filled only by parseExpression, so a privilege built here and never
     * parsed writes an unconditional rule.
     */
    public Priviledge(String op, String cat,RoleTemplate rt)
    {
        operation=op;
        objCat=cat;

        exp=new LinkedList<String>();
        
        role=rt;
    }

    /**
     * Splits on whitespace, rejoins the words with single spaces and starts a new entry at each
     * 'and'. For example, 'ValueMatch(property:owner, parameter:user) and AreNear()' gives the
     * entries 'ValueMatch(property:owner, parameter:user)' and 'AreNear()'.
     */
    public void parseExpression(String expr)
    {
        StringTokenizer st = new StringTokenizer(expr);
        
        String temp="";
        
        while(st.hasMoreTokens()) 
        {
            String      tok=st.nextToken();
            // Only a whole token equal to 'and', in any case, is a separator, so a word that
            // merely contains 'and' stays part of the condition.
            if(tok.compareToIgnoreCase("and")!=0)
            {
                temp+=" "+tok;
            }
            else
            {
                exp.add(temp.trim());
                temp="";
            }
        }
        
        temp=temp.trim();
        
        // A final segment that is empty or 'true' is not stored. This way the '(op,cat,true)' form
        // that toString prints for a privilege with no conditions parses back to an empty list.
        if(!temp.contentEquals("") && !temp.equalsIgnoreCase("true") )
        {
            exp.add(temp.trim());
        }
    }

    /**
     * Returns one privilege for the literal form, or one privilege per permission of the
     * referenced template for the 'Name<args>' form. The caller's template rt is attached only in
     * the literal case.
     */
    public static Priviledge[] processPriviledge(String priv, RoleTemplate rt)
    {
        String      elements[];
        
        // With no '(' the whole string is taken as one element, which sends it down the
        // role-reference path below.
        int delimPos1=priv.indexOf("(");    
        if (delimPos1>-1)
        {
            // Uses the last ')' so that parentheses inside the conditions stay in privDef, e.g.
            // '(read, docs, AreNear())' gives 'read, docs, AreNear()'.
            String  privDef=priv.substring(delimPos1+1,priv.lastIndexOf(")"));
            elements=privDef.split(",");
        }
        else
        {         
            elements=new String[1];
            elements[0]=priv;
        }

        // A single element is read as 'Name<arg,arg>'. More than one element is read as operation,
        // category and conditions.
        if (elements.length==1)
        {
            int tokenPos=elements[0].indexOf("<");
            if (tokenPos<0) { System.out.println("ERROR. "+elements[0]+": expected '<'"); System.exit(-1); } 

            String      roleName=elements[0].substring(0,tokenPos).trim();
            // The arguments run from the first '<' to the first '>'. For 'Admin<zone, user>' the
            // name is 'Admin' and the split gives 'zone' and ' user'.
            String      roleParamsDef=elements[0].substring(tokenPos+1,elements[0].indexOf(">"));
            String      roleParams[]=roleParamsDef.split(",");

            // The same key must have been used when the template was defined, or the lookup below
            // returns null and the process exits.
            String      roleKey=Policy_Translator.buildMapName(roleName, roleParams);

            RoleTemplate    roleT=Policy_Translator.getDefinedTemplate(roleKey);
            
            if(roleT==null) { System.out.println("ERROR. "+elements[0]+": undefined role '"+roleName+"'"); System.exit(-1); } 
            
            // Each referenced permission is printed with toString and parsed again with roleT as
            // its role. Its parameter checks then run against the template that declared it, not
            // against rt.
            List<Priviledge>    perms=roleT.getPerms();
            Priviledge[]           privs=new Priviledge[perms.size()];
            
            for(int i=0; i<perms.size(); i++)
            {
                Priviledge p[]=processPriviledge(perms.get(i).toString(),roleT);
                // toString always starts with '(' and has at least three comma parts, so the
                // re-parse takes the literal branch and yields exactly one privilege.
                privs[i]=p[0];
            }   
            return privs;
        }
        else
        {
            Priviledge privs[]=new Priviledge[1];
            
            // Assumes at least three elements. elements[2] is read below without a length check.
            Priviledge newPriv=new Priviledge(elements[0].trim(),elements[1].trim(),rt);
            
            String      expression=elements[2];
            // The comma split also cuts condition arguments apart, so the extra elements are
            // rejoined. For example, 'r, c, ValueMatch(property:a, parameter:b)' splits into four
            // pieces, and the last two become ' ValueMatch(property:a, parameter:b)' again.
            if(elements.length>3)
            {       
                for(int i=3;i<elements.length;i++)
                {
                    expression+=","+elements[i];  
                }
            }
            newPriv.parseExpression(expression);
            
            privs[0]=newPriv;
            
            return privs; 
        }
    }

    /**
     * Emits string-equal over two single-valued string bags. Each argument is 'property:name' for
     * a resource attribute or 'parameter:name' for a subject attribute named after a role
     * parameter.
     */
    private void    writeValueMatch(BufferedWriter out,String cond) throws IOException
    {
        out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");

        int parPosBegin=cond.indexOf("(");
        int parPosEnd=cond.indexOf(")");
        // Reads only the text between the first '(' and the first ')' of the condition.
        String varsDef=cond.substring(parPosBegin+1,parPosEnd);
        String vars[]=varsDef.split(",");

        if(vars.length!=2) { System.out.println("ERROR. "+toString()+": ValueMatch needs 2 parameters"); System.exit(-1); } 
        for(int i=0; i<vars.length; i++)
        {
            // Each argument is trimmed before the split, so 'ValueMatch(property:a, parameter:b)'
            // yields the type 'parameter' and the name 'b' for the second argument.
            String      varDef[]=vars[i].trim().split(":");
            if(varDef.length!=2) { System.out.println("ERROR. "+vars[i]+": Malformed parameter. (Valid format is 'type:name')"); System.exit(-1); } 
            out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n");
            
            if(varDef[0].equalsIgnoreCase("property"))
            {
                out.write("<ResourceAttributeDesignator AttributeId=\"urn:my:resource:property:"+varDef[1].trim()+"\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
            }
            else
                if(varDef[0].equalsIgnoreCase("parameter"))
                {
                    List<String>    params=role.getParams();
                    
                    boolean     declared=false;
                    // The parameter must be declared by the owning role. The comparison ignores
                    // case.
                    for(String param : params)
                    {
                        if(param.equalsIgnoreCase(varDef[1]))
                        {
                            declared=true;
                            break;
                        }
                    }
                    
                    if(!declared) { System.out.println("ERROR "+toString()+". No parameter "+varDef[1].trim()+" in role definition: "+role.toStringWithoutPerms()); System.exit(-1); } 
                    out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:parameter:"+varDef[1].trim()+"\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
                }
                else { System.out.println("ERROR. "+varDef[0]+": Unknown type. (It should be 'property' or 'parameter')"); System.exit(-1); } 

            // Closes the string-one-and-only Apply opened for this argument, so each argument gets
            // its own wrapper.
            out.write("</Apply>\n");
        }
        out.write("</Apply>\n");
    }
    
    /**
     * Takes exactly one 'x:name' argument. The text before the colon is not checked, and only the
     * trimmed name is written as the event literal.
     */
    private void    writeEventVisible(BufferedWriter out, String cond) throws IOException
    {
        int parPosBegin=cond.indexOf("(");
        int parPosEnd=cond.indexOf(")");
        String varsDef=cond.substring(parPosBegin+1,parPosEnd);
        String vars[]=varsDef.split(",");

        if(vars.length!=1) { System.out.println("ERROR. "+toString()+": EventVisible needs 1 parameter"); System.exit(-1); } 
        
        String varDef[]=vars[0].split(":");
        if(varDef.length!=2) { System.out.println("ERROR. "+toString()+": Malformed parameter. (Valid format is 'event:name')"); System.exit(-1); } 
        // The argument order is fixed: event name, then the subject's position geometry, then the
        // subject-id.
        out.write("<Apply FunctionId=\"urn:my:function:event:visible-at\">\n");
        out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">"+varDef[1].trim()+"</AttributeValue>\n");
        out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
        out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n");
        out.write("</Apply>\n");
        out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n");
        out.write("<SubjectAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject:subject-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
        out.write("</Apply>\n");
        out.write("</Apply>\n");
    }

    /**
     * Needs one 'event:name' and one 'parameter:name' argument. They are collected in strings
     * first so the output always puts the event before the parameter, whatever order they are
     * written in.
     */
    public void    writeEventVisibleIn(BufferedWriter out, String cond) throws IOException
    {
        String applyStr="",eventStr="",parameterStr="";
        int parPosBegin=cond.indexOf("(");
        int parPosEnd=cond.indexOf(")");
        String varsDef=cond.substring(parPosBegin+1,parPosEnd);
        String vars[]=varsDef.split(",");

        if(vars.length!=2) { System.out.println("ERROR. "+toString()+": EventVisibleIn needs 2 parameters"); System.exit(-1); } 
        for(int i=0; i<vars.length; i++)
        {
            String      varDef[]=vars[i].trim().split(":");
            if(varDef.length!=2) { System.out.println("ERROR. "+vars[i]+": Malformed parameter. (Valid format is 'type:name')"); System.exit(-1); } 
            // Reset to the same opening tag on every pass. The arguments are appended only after
            // the loop.
            applyStr="<Apply FunctionId=\"urn:my:function:event:visible-in\">\n";
            
            if(varDef[0].equalsIgnoreCase("event"))
            {
                eventStr="<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">"+varDef[1].trim()+"</AttributeValue>\n";
            }
            else
                if(varDef[0].equalsIgnoreCase("parameter"))
                {
                    List<String>    params=role.getParams();
                    
                    boolean     declared=false;
                    for(String param : params)
                    {
                        if(param.equalsIgnoreCase(varDef[1]))
                        {
                            declared=true;
                            break;
                        }
                    }
                    
                    if(!declared) { System.out.println("ERROR "+toString()+". No parameter "+varDef[1].trim()+" in role definition: "+role.toStringWithoutPerms()); System.exit(-1); } 
                    parameterStr="<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n";
                    parameterStr+="<SubjectAttributeDesignator AttributeId=\"urn:my:parameter:"+varDef[1].trim()+"\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n";
                    parameterStr+="</Apply>\n";
                }
                else { System.out.println("ERROR. "+varDef[0]+": Unknown type. (It should be 'event' or 'parameter')"); System.exit(-1); } 
        }

        // Final order: event literal, role parameter, subject-id.
        applyStr+=eventStr+parameterStr;
        applyStr+="<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n";
        applyStr+="<SubjectAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject:subject-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n";
        applyStr+="</Apply>\n";
        applyStr+="</Apply>\n";
        
        out.write(applyStr);   
    }

    /**
     * Needs an 'event:name' and a 'property:name' argument in either order. The output puts the
     * property first, then the event, the subject position and the subject-id.
     */
    public void    writeEventGeneratedBy(BufferedWriter out, String cond) throws IOException
    {
        String applyStr="",eventStr="",propertyStr="";
        int parPosBegin=cond.indexOf("(");
        int parPosEnd=cond.indexOf(")");
        String varsDef=cond.substring(parPosBegin+1,parPosEnd);
        String vars[]=varsDef.split(",");

        if(vars.length!=2) { System.out.println("ERROR. "+toString()+": EventGeneratedBy needs 2 parameters"); System.exit(-1); } 
        for(int i=0; i<vars.length; i++)
        {
            String      varDef[]=vars[i].trim().split(":");
            if(varDef.length!=2) { System.out.println("ERROR. "+vars[i]+": Malformed parameter. (Valid format is 'type:name')"); System.exit(-1); } 
            applyStr="<Apply FunctionId=\"urn:my:function:event:generated-by-and-visible-at\">\n";

            if(varDef[0].equalsIgnoreCase("event"))
            {
                eventStr="<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">"+varDef[1].trim()+"</AttributeValue>\n";
            }
            else
                if(varDef[0].equalsIgnoreCase("property"))
                {
                    propertyStr="<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n";
                    propertyStr+="<ResourceAttributeDesignator AttributeId=\"urn:my:resource:property:"+varDef[1].trim()+"\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>\n";
                    propertyStr+="</Apply>\n";
                }
                else { System.out.println("ERROR. "+varDef[0]+": Unknown type. (It should be 'event' or 'parameter')"); System.exit(-1); } 
        }

        // The property goes ahead of the event here, the reverse of EventVisibleIn.
        applyStr+=propertyStr+eventStr;
        applyStr+="<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n";
        applyStr+="<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\" />\n";
        applyStr+="</Apply>\n";
        applyStr+="<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n";
        applyStr+="<SubjectAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject:subject-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n";
        applyStr+="</Apply>\n";
        applyStr+="</Apply>\n";
        
        out.write(applyStr);   
    }

    /**
     * Compares the subject's position geometry with either the resource's own position or a named
     * resource property geometry.
     */
    public void    writeAreNear(BufferedWriter out, String cond) throws IOException
    {
        int parPosBegin=cond.indexOf("(");
        int parPosEnd=cond.indexOf(")");
        String varsDef=cond.substring(parPosBegin+1,parPosEnd);
        String vars[]=varsDef.split(",");

        // 'AreNear()' leaves varsDef empty, and "".split(",") returns one empty string, so the
        // argument count is 1 and vars[0] is "".
        if(vars.length>1) { System.out.println("ERROR. "+toString()+": AreNear needs 0 or 1 parameter"); System.exit(-1); } 
        out.write("<Apply FunctionId=\"urn:my:function:spatial:are-near\">\n");
        out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
        out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:subject:position-coord\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\"/>\n");
        out.write("</Apply>\n");
        
        // With no argument, the resource's position-coord attribute is used as the second
        // geometry.
        if(vars[0].contentEquals(""))
        {
            out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
            out.write("<ResourceAttributeDesignator AttributeId=\"urn:my:resource:position-coord\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\"/>\n");
            out.write("</Apply>\n");
        }
        else
        {
            // The argument is not trimmed, so the type text must start right after '(' or after
            // the comma to match 'property'.
            String      varDef[]=vars[0].split(":");
            
            if(varDef[0].equalsIgnoreCase("property"))
            {
                out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
                out.write("<ResourceAttributeDesignator AttributeId=\"urn:my:resource:property:"+varDef[1].trim()+"\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\"/>\n");
                out.write("</Apply>\n");
            }
            else { System.out.println("ERROR. "+varDef[0]+": Unknown type. (It should be 'property')"); System.exit(-1); } 
        }
        out.write("</Apply>\n");
    }

    /**
     * Needs one property and one parameter argument in either order. Each is trimmed and kept by
     * type, and a later one of the same type replaces an earlier one.
     */
    public void    writePositionIn(BufferedWriter out,String cond) throws IOException
    {
        String varsDef, parameterStr="", propertyStr="";
        int parPosBegin=cond.indexOf("(");
        int parPosEnd=cond.indexOf(")");
        varsDef=cond.substring(parPosBegin+1,parPosEnd);
        String vars[]=varsDef.split(",");
        String varDef[];

        if(vars.length!=2) { System.out.println("ERROR. "+toString()+": PositionIn needs 2 parameters"); System.exit(-1); }
        for(String var : vars)
        {
            varDef      = var.split(":");
            if(varDef.length!=2) { System.out.println("ERROR. "+var+": Malformed parameter. (Valid format is 'type:name')"); System.exit(-1); }
            // Only the name is trimmed here; the type is trimmed in the comparisons below.
            varDef[1]=varDef[1].trim();

            if (varDef[0].trim().equalsIgnoreCase("property"))
                propertyStr=varDef[1];
            else
                if (varDef[0].trim().equalsIgnoreCase("parameter"))
                    parameterStr=varDef[1];
                else { System.out.println("ERROR. "+var+": Unknown type. (It should be 'property' or 'parameter')"); System.exit(-1); }  
        }

        // Argument order: the subject's parameter string first, then the resource property
        // geometry.
        out.write("<Apply FunctionId=\"urn:my:function:spatial:point-within-location-logical\">\n");
        out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only\">\n");
        out.write("<SubjectAttributeDesignator AttributeId=\"urn:my:parameter:"+parameterStr+"\" DataType=\"http://www.w3.org/2001/XMLSchema#string\" />\n");
        out.write("</Apply>\n");
        out.write("<Apply FunctionId=\"urn:my:function:spatial:geometryAttribute-one-and-only\">\n");
        out.write("<ResourceAttributeDesignator AttributeId=\"urn:my:resource:property:"+propertyStr+"\" DataType=\"urn:ogc:def:dataType:geoxacml:1.0:geometry\"/>\n");
        out.write("</Apply>\n");
        out.write("</Apply>\n");
    }
    
    /**
     * No conditions writes nothing. One condition goes directly inside Condition, and two or more
     * are wrapped in a single 'and' Apply.
     */
    public void        writeCondition(BufferedWriter out) throws IOException
    {
        if(exp.size()>0)
        out.write("<Condition>\n");
        if(exp.size()>1)
        out.write("<Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:and\">\n");
        for(String cond: exp)
        {
            // The match is by substring, so the function name may appear anywhere in the condition
            // text.
            if (cond.contains("ValueMatch"))
            {
                writeValueMatch(out,cond);
            }
            else
                if (cond.contains("EventVisibleIn"))
                {
                    writeEventVisibleIn(out,cond);
                }
                else 
                    if (cond.contains("EventVisible"))
                    {
                        writeEventVisible(out,cond);
                    }
                    else 
                        if (cond.contains("EventGeneratedBy"))
                        {
                            writeEventGeneratedBy(out,cond);
                        }
                        else 
                            if (cond.contains("AreNear"))
                            {
                                writeAreNear(out,cond);
                            }
                            else 
                                if (cond.contains("PositionIn"))
                                {
                                    writePositionIn(out,cond);
                                }
                                else
                                { System.out.println("ERROR. '"+cond+"': unknown function"); System.exit(-1); } 
            
        }
        if(exp.size()>1)
        out.write("</Apply>\n");
        if(exp.size()>0)
        out.write("</Condition>\n");
    }
    
    /**
     * Writes one complete Rule element. The caller owns the writer and any enclosing Policy
     * elements.
     */
    public void write(BufferedWriter  out)    throws IOException
    {
        // The RuleId is built from the same fields the Target and Condition use, so privileges
        // that differ in operation, category or conditions get different ids.
        out.write("<Rule RuleId=\""+buildRuleId()+"\" Effect=\"Permit\">\n");
        out.write("<Target>\n");
        out.write("<Resources>\n");
        out.write("<Resource>\n");
        out.write("<ResourceMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:anyURI-equal\">\n");
        out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#anyURI\">urn:example:resource-categories:"+objCat+"</AttributeValue>\n");
        out.write("<ResourceAttributeDesignator AttributeId=\"urn:example:resource:category-id\" DataType=\"http://www.w3.org/2001/XMLSchema#anyURI\"/>\n");
        out.write("</ResourceMatch>\n");
        out.write("</Resource>\n");
        out.write("</Resources>\n");
        out.write("<Actions>\n");
        out.write("<Action>\n");
        out.write("<ActionMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">\n");
        out.write("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">"+operation+"</AttributeValue>\n");
        out.write("<ActionAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:action:action-id\" DataType=\"http://www.w3.org/2001/XMLSchema#string\"/>\n");
        out.write("</ActionMatch>\n");
        out.write("</Action>\n");
        out.write("</Actions>\n");
        out.write("</Target>\n");
        
        // Must come after the Target, since XACML puts Condition after Target inside a Rule.
        writeCondition(out);

        out.write("</Rule>\n");
    }
    
    /**
     * Joins operation, category and conditions with ':' and the conditions with '_and_'. For
     * example, operation 'read', category 'docs' and conditions 'A()' and 'B()' give
     * 'read:docs:A()_and_B()'. With no conditions the id is 'read:docs'.
     */
    private String buildRuleId()
    {
        String      Id=operation;
        Id+=":"+objCat;
        if(exp.size()>0) {Id+=":";}
        for(int i=0; i<exp.size()-1; i++)
        {  
            Id+=exp.get(i)+"_and_";
        }
        if(exp.size()>0) Id+=exp.get(exp.size()-1);

        return  Id;
    }
    
    /**
     * Produces the text that processPriviledge parses back during role expansion. The same
     * privilege prints '(read,docs,A() and B())', or '(read,docs,true)' with no conditions.
     */
    @Override
    public  String  toString()
    {
        String      Id="("+operation;
        Id+=","+objCat;
        // The conditions are joined with ' and ' so that parseExpression splits them at the same
        // places again.
        if(exp.size()>0) {Id+=",";}
        for(int i=0; i<exp.size()-1; i++)
        {  
            Id+=exp.get(i)+" and ";
        }
        if(exp.size()>0) 
            Id+=exp.get(exp.size()-1);
        else
            Id+=",true";
        Id+=")";

        return  Id;
    }
}
