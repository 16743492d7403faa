// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.ctx;

import com.sun.xacml.Indenter;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A response: a Set of Results. */
public class ResponseCtx {

    private final Set results;

    public ResponseCtx(Result result) {
        this.results = Collections.singleton(result);
    }

    public ResponseCtx(Set results) {
        this.results = Collections.unmodifiableSet(new LinkedHashSet(results));
    }

    public Set getResults() {
        return results;
    }

    public void encode(OutputStream output) {
        encode(output, new Indenter(0));
    }

    public void encode(OutputStream output, Indenter indenter) {
        PrintStream out = new PrintStream(output);
        String indent = indenter.makeString();
        out.println(indent + "<Response>");
        indenter.in();
        for (Object r : results)
            ((Result) r).encode(out, indenter);
        indenter.out();
        out.println(indent + "</Response>");
        out.flush();
    }
}
