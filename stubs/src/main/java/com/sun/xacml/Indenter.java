// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

/** Makes the indentation strings for the XML encoders: width spaces per level. */
public class Indenter {

    private final int width;
    private int depth;

    public Indenter() {
        this(2);
    }

    public Indenter(int width) {
        this.width = width;
    }

    public void in() {
        depth++;
    }

    public void out() {
        if (depth > 0)
            depth--;
    }

    public String makeString() {
        return " ".repeat(width * depth);
    }
}
