package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The shared attribute factory: the standard datatypes plus the geometry point, role and periodic
 * expression ones.
 */
public class MyAttributeFactory {

	/**
	 * The factory shared by every caller, made on first use.
	 */
	private static volatile BaseAttributeFactory factoryInstance = null;

	/**
	 * Static method that retrieves the unique factory for attribute values.
	 *
	 * @return the shared factory, created on first use
	 */
	public static BaseAttributeFactory getFactory() {
		if (factoryInstance == null) {
			synchronized (MyAttributeFactory.class) {
				if (factoryInstance == null) {
					BaseAttributeFactory myfactory = StandardAttributeFactory.getNewFactory();
					myfactory.addDatatype(GeometryPointAttribute.identifier, new AttributeProxy() {
						public AttributeValue getInstance(Node root) throws Exception {
							return GeometryPointAttribute.getInstance(root);
						}
						public AttributeValue getInstance(String value) throws Exception {
							return GeometryPointAttribute.getInstance(value);
						}
					});
					myfactory.addDatatype(RoleAttribute.identifier, new AttributeProxy() {
						public AttributeValue getInstance(Node root) throws Exception {
							return RoleAttribute.getInstance(root);
						}
						public AttributeValue getInstance(String value) throws Exception {
							return RoleAttribute.getInstance(value);
						}
					});
					myfactory.addDatatype(TimeExpressionAttribute.identifier, new AttributeProxy() {
						public AttributeValue getInstance(Node root) throws Exception {
							return TimeExpressionAttribute.getInstance(root);
						}
						public AttributeValue getInstance(String value) throws Exception {
							return TimeExpressionAttribute.getInstance(value);
						}
					});
					factoryInstance = myfactory;
				}
			}
		}
		return factoryInstance;
	}

	/**
	 * The element name of a node without its namespace prefix.
	 */
	static String localName(Node n) {
		String tag = n.getNodeName();
		return tag.substring(tag.indexOf(':') + 1);
	}

	/**
	 * Parses the XML content of an <code>AttributeValue</code> element, for the datatypes whose
	 * text form is made of elements.
	 *
	 * @return the element holding that content
	 */
	static Node parseContent(String content) throws ParsingException {
		try {
			String xml = "<AttributeValue>" + content + "</AttributeValue>";
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new ParsingException("invalid attribute value content", e);
		}
	}
}
