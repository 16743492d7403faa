// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeFactory;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.combine.CombiningAlgFactory;
import com.sun.xacml.combine.CombiningAlgorithm;
import com.sun.xacml.combine.PolicyCombiningAlgorithm;
import com.sun.xacml.combine.RuleCombiningAlgorithm;
import com.sun.xacml.cond.Apply;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.cond.FunctionFactory;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.finder.PolicyFinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XACML 2.0 policy subset into Policy / PolicySet objects. Elements are matched by
 * local name (prefixes and namespaces ignored). Functions, datatypes and combining algorithms
 * come from the default factories in force when reading; unknown ids are ParsingExceptions.
 */
public final class PolicyReader {

    private static final List<String> SECTIONS = Arrays.asList("Subjects", "Resources", "Actions", "Environments");
    private static final List<String> KINDS = Arrays.asList("Subject", "Resource", "Action", "Environment");

    private PolicyReader() {
    }

    /** Reads a policy from a URL, or else from a file path. */
    public static AbstractPolicy read(String name, PolicyFinder finder) throws ParsingException {
        try (InputStream in = open(name)) {
            return read(in, finder);
        } catch (IOException e) {
            throw new ParsingException("cannot read " + name + ": " + e.getMessage(), e);
        }
    }

    private static InputStream open(String name) throws IOException {
        try {
            return new URL(name).openStream();
        } catch (MalformedURLException e) {
            return new FileInputStream(name);
        }
    }

    /** Reads a document whose root is a Policy or a PolicySet; references resolve through finder. */
    public static AbstractPolicy read(InputStream input, PolicyFinder finder) throws ParsingException {
        return readPolicy(parse(input), finder);
    }

    public static AbstractPolicy readPolicy(Element root, PolicyFinder finder) throws ParsingException {
        String name = name(root);
        if (name.equals("Policy"))
            return readPolicyElement(root);
        if (name.equals("PolicySet"))
            return readPolicySet(root, finder);
        throw new ParsingException("not a Policy or PolicySet: " + name);
    }

    // ---- XML helpers, also used for requests

    public static Element parse(InputStream input) throws ParsingException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setIgnoringComments(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(input).getDocumentElement();
        } catch (Exception e) {
            throw new ParsingException("invalid XML: " + e.getMessage(), e);
        }
    }

    /** The element name without its prefix. */
    public static String name(Node node) {
        String n = node.getNodeName();
        return n.substring(n.indexOf(':') + 1);
    }

    public static List<Element> children(Node node) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) n);
        return list;
    }

    /** The attribute's value, or null when absent. */
    public static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    public static URI uri(String s) throws ParsingException {
        try {
            return new URI(s.trim());
        } catch (URISyntaxException e) {
            throw new ParsingException("invalid URI: " + s, e);
        }
    }

    private static String required(Element e, String name) throws ParsingException {
        String v = attr(e, name);
        if (v == null)
            throw new ParsingException(name(e) + " without " + name);
        return v;
    }

    // ---- policies

    private static Policy readPolicyElement(Element e) throws ParsingException {
        URI id = uri(required(e, "PolicyId"));
        CombiningAlgorithm alg = algorithm(required(e, "RuleCombiningAlgId"));
        if (!(alg instanceof RuleCombiningAlgorithm))
            throw new ParsingException("not a rule combining algorithm: " + alg.getIdentifier());
        String description = null;
        Target target = null;
        List<Rule> rules = new ArrayList<Rule>();
        // Only Description, Target and Rule children are accepted, so a Policy that holds
        // Obligations, VariableDefinition or CombinerParameters is a ParsingException in this
        // stub, whereas Sun's XACML 2.0 reads those elements.
        for (Element c : children(e)) {
            String n = name(c);
            if (n.equals("Description"))
                description = c.getTextContent();
            else if (n.equals("Target"))
                target = readTarget(c);
            else if (n.equals("Rule"))
                rules.add(readRule(c));
            else
                throw new ParsingException("unsupported element in Policy: " + n);
        }
        return new Policy(id, (RuleCombiningAlgorithm) alg, description, target, rules);
    }

    private static PolicySet readPolicySet(Element e, PolicyFinder finder) throws ParsingException {
        URI id = uri(required(e, "PolicySetId"));
        CombiningAlgorithm alg = algorithm(required(e, "PolicyCombiningAlgId"));
        if (!(alg instanceof PolicyCombiningAlgorithm))
            throw new ParsingException("not a policy combining algorithm: " + alg.getIdentifier());
        String description = null;
        Target target = null;
        List<AbstractPolicy> children = new ArrayList<AbstractPolicy>();
        // Obligations and CombinerParameters in a PolicySet are likewise a ParsingException here,
        // though Sun's XACML 2.0 reads them. A reference is not resolved at this point: it is
        // wrapped in a PolicyReference that goes to finder only when it is matched or evaluated.
        for (Element c : children(e)) {
            String n = name(c);
            if (n.equals("Description"))
                description = c.getTextContent();
            else if (n.equals("Target"))
                target = readTarget(c);
            else if (n.equals("Policy"))
                children.add(readPolicyElement(c));
            else if (n.equals("PolicySet"))
                children.add(readPolicySet(c, finder));
            else if (n.equals("PolicyIdReference"))
                children.add(new PolicyReference(uri(c.getTextContent()), PolicyReference.POLICY_REFERENCE, finder));
            else if (n.equals("PolicySetIdReference"))
                children.add(new PolicyReference(uri(c.getTextContent()), PolicyReference.POLICYSET_REFERENCE, finder));
            else
                throw new ParsingException("unsupported element in PolicySet: " + n);
        }
        return new PolicySet(id, (PolicyCombiningAlgorithm) alg, description, target, children);
    }

    private static CombiningAlgorithm algorithm(String id) throws ParsingException {
        return CombiningAlgFactory.getInstance().createAlgorithm(uri(id));
    }

    private static Rule readRule(Element e) throws ParsingException {
        URI id = uri(required(e, "RuleId"));
        String effectName = required(e, "Effect").trim();
        int effect;
        if (effectName.equals("Permit"))
            effect = Result.DECISION_PERMIT;
        else if (effectName.equals("Deny"))
            effect = Result.DECISION_DENY;
        else
            throw new ParsingException("invalid Effect: " + effectName);
        int priority = 0;
        // XACML 2.0 defines no Priority attribute on Rule. This stub reads one as an int, keeps 0
        // when it is absent, and treats a value that is not an integer as a ParsingException.
        String p = attr(e, "Priority");
        if (p != null) {
            try {
                priority = Integer.parseInt(p.trim());
            } catch (NumberFormatException x) {
                throw new ParsingException("invalid Priority: " + p, x);
            }
        }
        String description = null;
        Target target = null;
        Evaluatable condition = null;
        for (Element c : children(e)) {
            String n = name(c);
            if (n.equals("Description"))
                description = c.getTextContent();
            else if (n.equals("Target"))
                target = readTarget(c);
            else if (n.equals("Condition")) {
                List<Element> expr = children(c);
                if (expr.size() != 1)
                    throw new ParsingException("a Condition needs exactly one expression");
                condition = readExpression(expr.get(0));
            } else
                throw new ParsingException("unsupported element in Rule: " + n);
        }
        return new Rule(id, effect, description, target, condition, priority);
    }

    private static Target readTarget(Element e) throws ParsingException {
        List[] sections = new List[4];
        for (Element s : children(e)) {
            int i = SECTIONS.indexOf(name(s));
            if (i < 0)
                throw new ParsingException("unsupported element in Target: " + name(s));
            String kind = KINDS.get(i);
            List<List<Target.Match>> elements = new ArrayList<List<Target.Match>>();
            for (Element el : children(s)) {
                if (!name(el).equals(kind))
                    throw new ParsingException("unsupported element in " + name(s) + ": " + name(el));
                List<Target.Match> matches = new ArrayList<Target.Match>();
                for (Element m : children(el)) {
                    if (!name(m).equals(kind + "Match"))
                        throw new ParsingException("unsupported element in " + kind + ": " + name(m));
                    matches.add(readMatch(m));
                }
                elements.add(matches);
            }
            sections[i] = elements;
        }
        return new Target(sections[0], sections[1], sections[2], sections[3]);
    }

    private static Target.Match readMatch(Element e) throws ParsingException {
        com.sun.xacml.cond.Function function =
            FunctionFactory.getTargetInstance().createFunction(required(e, "MatchId").trim());
        AttributeValue value = null;
        AttributeDesignator designator = null;
        for (Element c : children(e)) {
            // Only an AttributeValue and a designator are read inside a match. An
            // AttributeSelector there is a ParsingException in this stub, while Sun's XACML 2.0
            // accepts it.
            if (name(c).equals("AttributeValue"))
                value = readValue(c);
            else if (name(c).endsWith("AttributeDesignator"))
                designator = readDesignator(c);
            else
                throw new ParsingException("unsupported element in " + name(e) + ": " + name(c));
        }
        if (value == null || designator == null)
            throw new ParsingException(name(e) + " needs an AttributeValue and a designator");
        return new Target.Match(function, value, designator);
    }

    private static AttributeValue readValue(Element e) throws ParsingException {
        return AttributeFactory.getInstance().createValue(e, uri(required(e, "DataType")));
    }

    private static AttributeDesignator readDesignator(Element e) throws ParsingException {
        int kind = KINDS.indexOf(name(e).substring(0, name(e).length() - "AttributeDesignator".length()));
        if (kind < 0)
            throw new ParsingException("unsupported designator: " + name(e));
        URI type = uri(required(e, "DataType"));
        URI id = uri(required(e, "AttributeId"));
        String issuer = attr(e, "Issuer");
        String mustBePresent = attr(e, "MustBePresent");
        String category = attr(e, "SubjectCategory");
        return new AttributeDesignator(kind, type, id,
                mustBePresent != null && mustBePresent.trim().equals("true"),
                (issuer == null) ? null : uri(issuer),
                (kind == AttributeDesignator.SUBJECT_TARGET && category != null) ? uri(category) : null);
    }

    private static Evaluatable readExpression(Element e) throws ParsingException {
        String n = name(e);
        if (n.equals("AttributeValue"))
            return readValue(e);
        if (n.endsWith("AttributeDesignator"))
            return readDesignator(e);
        // VariableReference, AttributeSelector and Function expressions all end here as
        // ParsingExceptions, whereas Sun's XACML 2.0 reads all three.
        if (!n.equals("Apply"))
            throw new ParsingException("unsupported expression: " + n);
        com.sun.xacml.cond.Function function =
            FunctionFactory.getGeneralInstance().createFunction(required(e, "FunctionId").trim());
        List<Evaluatable> args = new ArrayList<Evaluatable>();
        for (Element c : children(e))
            if (!name(c).equals("Description"))
                args.add(readExpression(c));
        return new Apply(function, args);
    }
}
