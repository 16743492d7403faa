// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;

import java.net.URI;
import java.util.List;

public interface Function {

    URI getIdentifier();

    URI getReturnType();

    boolean returnsBag();

    /** inputs is a List of Evaluatable, in document order. */
    EvaluationResult evaluate(List inputs, EvaluationCtx context);
}
