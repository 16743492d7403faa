/*
 * Holds one role parameter as a name paired with an XACML attribute value, and renders it as
 * name=value text, either printed to a caller's stream after the Indenter's current indent string
 * or returned by toString.
 */
package test;

import com.sun.xacml.Indenter;
import com.sun.xacml.attr.AttributeValue;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * name=value pair as class member for representation
 */
public class Parameter {
	private String name;
	private AttributeValue value;

	public Parameter(String paramName, AttributeValue paramValue) {
		this.name = paramName;
		this.value = paramValue;
	}

	public String getName() {
		return this.name;
	}

	public AttributeValue getValue() {
		return this.value;
	}

	public void encode(OutputStream output) {
		encode(output, new Indenter());
	}

	public void encode(OutputStream output, Indenter ind) {
		// The PrintStream is never closed, so the caller's stream stays open for further writes.
		PrintStream out = new PrintStream(output);
		// A null value, which the constructor accepts unchecked, throws NullPointerException here
		// and in toString.
		out.println(String.format("%s%s=%s", ind.makeString(), this.name, this.value.encode()));
	}

	public String toString() {
		return this.name + " = " + this.value.encode();
	}

}
