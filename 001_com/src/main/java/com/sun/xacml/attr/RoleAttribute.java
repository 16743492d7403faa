package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A role: its name and its parameters, each with a type and possibly a value (role templates
 * declare typed parameters without values). Its text form is
 * <code>&lt;RoleName&gt;URI&lt;/RoleName&gt;</code> followed by
 * <code>&lt;RoleParams&gt;</code> holding <code>&lt;Param Name=".." DataType=".."&gt;value&lt;/Param&gt;</code>
 * elements (no text: no value), or <code>&lt;RoleParams Number="n" /&gt;</code> when no parameter is
 * named (<code>Number</code>, when given, sets the number of parameters). Two roles are equal
 * when they have the same name, number of parameters, parameter types and parameter values.
 */
public class RoleAttribute extends AttributeValue {

	public static final String identifier = "urn:my:dataType:role";

	private static final URI identifierURI = URI.create(identifier);

	private URI name;

	private HashMap<String, AttributeValue> params;

	/**
	 * The declared parameter types; a parameter missing here has the type of its value.
	 */
	private HashMap<String, URI> paramTypes;

	private int numParams;

	private RoleAttribute(URI name, HashMap<String, AttributeValue> params,
			HashMap<String, URI> paramTypes, int numParams) {
		super(identifierURI);
		this.name = name;
		this.params = (params == null) ? new HashMap<String, AttributeValue>() : params;
		this.paramTypes = (paramTypes == null) ? new HashMap<String, URI>() : paramTypes;
		this.numParams = numParams;
	}

	/**
	 * @param name the role name
	 * @param params the parameter values by name
	 * @param paramTypes the parameter types by name
	 * @param numParams the number of parameters
	 */
	public static RoleAttribute getInstance(URI name, HashMap<String, AttributeValue> params,
			HashMap<String, URI> paramTypes, int numParams) {
		return new RoleAttribute(name, params, paramTypes, numParams);
	}

	/**
	 * Reads the <code>RoleName</code> and <code>RoleParams</code> children of an
	 * <code>AttributeValue</code> element; parameter values are made by the default AttributeFactory.
	 * The number of parameters is the <code>Number</code> attribute of <code>RoleParams</code> when
	 * given, else the number of <code>Param</code> elements.
	 */
	public static RoleAttribute getInstance(Node root) throws ParsingException {
		URI roleName = null;
		HashMap<String, AttributeValue> params = new HashMap<String, AttributeValue>();
		HashMap<String, URI> types = new HashMap<String, URI>();
		int num = 0;
		String number = null;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String tag = MyAttributeFactory.localName(n);
			if (tag.equals("RoleName")) {
				try {
					roleName = new URI(n.getTextContent().trim());
				} catch (Exception e) {
					throw new ParsingException("invalid role name: " + n.getTextContent(), e);
				}
			}
			else if (tag.equals("RoleParams")) {
				if (((Element)n).hasAttribute("Number"))
					number = ((Element)n).getAttribute("Number").trim();
				for (Node p = n.getFirstChild(); p != null; p = p.getNextSibling()) {
					if (p.getNodeType() != Node.ELEMENT_NODE || !MyAttributeFactory.localName(p).equals("Param"))
						continue;
					Element param = (Element)p;
					String paramName = param.getAttribute("Name");
					String text = param.getTextContent().trim();
					try {
						URI type = new URI(param.getAttribute("DataType"));
						types.put(paramName, type);
						if (text.length() > 0)
							params.put(paramName, AttributeFactory.getInstance().createValue(type, text));
					} catch (Exception e) {
						throw new ParsingException("invalid role parameter: " + paramName, e);
					}
					num++;
				}
			}
		}
		if (roleName == null)
			throw new ParsingException("role without RoleName");
		if (number != null) {
			try {
				num = Integer.parseInt(number);
			} catch (NumberFormatException e) {
				throw new ParsingException("invalid RoleParams Number: " + number, e);
			}
		}
		return new RoleAttribute(roleName, params, types, num);
	}

	/**
	 * Reads the text form (the content of an <code>AttributeValue</code> element).
	 */
	public static RoleAttribute getInstance(String value) throws ParsingException {
		return getInstance(MyAttributeFactory.parseContent(value));
	}

	public URI getName() {
		return name;
	}

	public int getNumParams() {
		return numParams;
	}

	public HashMap<String, AttributeValue> getParams() {
		return params;
	}

	public HashMap<String, URI> getParamTypes() {
		return paramTypes;
	}

	/**
	 * The names of the parameters with a type or a value.
	 */
	private Set<String> paramNames() {
		Set<String> names = new TreeSet<String>(paramTypes.keySet());
		names.addAll(params.keySet());
		return names;
	}

	/**
	 * The declared type of a parameter, else the type of its value.
	 */
	private URI typeOf(String paramName) {
		URI type = paramTypes.get(paramName);
		return (type != null) ? type : params.get(paramName).getType();
	}

	/**
	 * Tells whether the other role has the same parameter names with the same types.
	 */
	public boolean sameParamsType(RoleAttribute other) {
		Set<String> names = paramNames();
		if (!names.equals(other.paramNames()))
			return false;
		for (String n : names) {
			if (!typeOf(n).equals(other.typeOf(n)))
				return false;
		}
		return true;
	}

	/**
	 * Tells whether the other role has the same parameter names with equal values.
	 */
	public boolean sameParams(RoleAttribute other) {
		return params.equals(other.params);
	}

	public boolean equals(Object o) {
		if (!(o instanceof RoleAttribute))
			return false;
		RoleAttribute other = (RoleAttribute)o;
		return name.equals(other.name) && numParams == other.numParams
			&& sameParams(other) && sameParamsType(other);
	}

	public int hashCode() {
		return name.hashCode() * 31 + params.hashCode();
	}

	/**
	 * Writes the text form, parameters in name order; <code>Number</code> is written when no
	 * parameter is named or the number differs from the named ones.
	 */
	public String encode() {
		String ret = "<RoleName>" + name + "</RoleName>\n";
		Set<String> names = paramNames();
		if (names.isEmpty())
			return ret + "<RoleParams Number=\"" + numParams + "\" />\n";
		ret += "<RoleParams"
			+ ((numParams != names.size()) ? " Number=\"" + numParams + "\"" : "") + ">\n";
		for (String n : names) {
			ret += "<Param Name=\"" + n + "\" DataType=\"" + typeOf(n) + "\"";
			if (params.get(n) == null)
				ret += " />\n";
			else
				ret += ">" + params.get(n).encode() + "</Param>\n";
		}
		return ret + "</RoleParams>\n";
	}
}
