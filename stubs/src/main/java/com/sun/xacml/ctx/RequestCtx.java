// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.ctx;

import com.sun.xacml.Indenter;
import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicyReader;
import com.sun.xacml.attr.AttributeFactory;
import com.sun.xacml.attr.DateTimeAttribute;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Element;

/** A request: Subjects, and the resource, action and environment Attributes. */
public class RequestCtx {

    private final Set subjects;
    private final Set resource;
    private final Set action;
    private final Set environment;

    /** Null entries in the sets are dropped. */
    public RequestCtx(Set subjects, Set resource, Set action, Set environment) {
        this.subjects = Collections.unmodifiableSet(copy(subjects));
        this.resource = Collections.unmodifiableSet(copy(resource));
        this.action = Collections.unmodifiableSet(copy(action));
        this.environment = Collections.unmodifiableSet(copy(environment));
    }

    static Set copy(Set set) {
        Set result = new LinkedHashSet();
        if (set != null)
            result.addAll(set);
        result.remove(null);
        return result;
    }

    public Set getSubjects() {
        return subjects;
    }

    public Set getResource() {
        return resource;
    }

    public Set getAction() {
        return action;
    }

    public Set getEnvironmentAttributes() {
        return environment;
    }

    /** Reads an XACML 2.0 Request; values are made by the default AttributeFactory. */
    public static RequestCtx getInstance(InputStream input) throws ParsingException {
        Element root = PolicyReader.parse(input);
        if (!PolicyReader.name(root).equals("Request"))
            throw new ParsingException("not a Request: " + PolicyReader.name(root));
        Set subjects = new HashSet();
        Set resource = new HashSet();
        Set action = new HashSet();
        Set environment = new HashSet();
        for (Element e : PolicyReader.children(root)) {
            String name = PolicyReader.name(e);
            if (name.equals("Subject")) {
                String category = PolicyReader.attr(e, "SubjectCategory");
                subjects.add(new Subject((category == null) ? null : PolicyReader.uri(category), readAttributes(e)));
            } else if (name.equals("Resource"))
                resource.addAll(readAttributes(e));
            else if (name.equals("Action"))
                action.addAll(readAttributes(e));
            else if (name.equals("Environment"))
                environment.addAll(readAttributes(e));
            else
                throw new ParsingException("unsupported element in Request: " + name);
        }
        return new RequestCtx(subjects, resource, action, environment);
    }

    /** One Attribute per AttributeValue of each Attribute element. */
    private static Set readAttributes(Element parent) throws ParsingException {
        Set result = new HashSet();
        for (Element a : PolicyReader.children(parent)) {
            // ResourceContent is skipped and lost, unlike the library's RequestCtx, which keeps it
            // for getResourceContent.
            if (PolicyReader.name(a).equals("ResourceContent"))
                continue;
            if (!PolicyReader.name(a).equals("Attribute"))
                throw new ParsingException("unsupported element in " + PolicyReader.name(parent) + ": " + PolicyReader.name(a));
            String id = PolicyReader.attr(a, "AttributeId");
            String type = PolicyReader.attr(a, "DataType");
            if (id == null || type == null)
                throw new ParsingException("Attribute without AttributeId or DataType");
            String instant = PolicyReader.attr(a, "IssueInstant");
            DateTimeAttribute issueInstant = (instant == null) ? null : DateTimeAttribute.getInstance(instant);
            for (Element v : PolicyReader.children(a)) {
                if (!PolicyReader.name(v).equals("AttributeValue"))
                    throw new ParsingException("unsupported element in Attribute: " + PolicyReader.name(v));
                result.add(new Attribute(PolicyReader.uri(id), PolicyReader.attr(a, "Issuer"), issueInstant,
                        AttributeFactory.getInstance().createValue(v, PolicyReader.uri(type))));
            }
        }
        return result;
    }

    public void encode(OutputStream output) {
        encode(output, new Indenter(0));
    }

    public void encode(OutputStream output, Indenter indenter) {
        PrintStream out = new PrintStream(output);
        String indent = indenter.makeString();
        out.println(indent + "<Request>");
        indenter.in();
        for (Object o : subjects) {
            Subject s = (Subject) o;
            encodeGroup(out, "Subject SubjectCategory=\"" + s.getCategory() + "\"", "Subject", s.getAttributes(), indenter);
        }
        encodeGroup(out, "Resource", "Resource", resource, indenter);
        encodeGroup(out, "Action", "Action", action, indenter);
        encodeGroup(out, "Environment", "Environment", environment, indenter);
        indenter.out();
        out.println(indent + "</Request>");
        out.flush();
    }

    private static void encodeGroup(PrintStream out, String open, String close, Set attributes, Indenter indenter) {
        String indent = indenter.makeString();
        out.println(indent + "<" + open + ">");
        indenter.in();
        for (Object a : attributes)
            ((Attribute) a).encode(out, indenter);
        indenter.out();
        out.println(indent + "</" + close + ">");
    }
}
