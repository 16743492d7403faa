// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.ctx.Status;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the functions: name, id within its class, parameter and return types. With one
 * parameter type, numParams arguments of it are taken (-1: any number).
 */
public abstract class FunctionBase implements Function {

    private final String functionName;
    private final int functionId;
    private final String[] paramTypes;
    private final boolean[] paramIsBag;
    private final int numParams;
    private final String returnType;
    private final boolean returnsBag;

    public FunctionBase(String functionName, int functionId, String paramType, boolean paramIsBag,
            int numParams, String returnType, boolean returnsBag) {
        this(functionName, functionId, new String[] {paramType}, new boolean[] {paramIsBag}, numParams,
                returnType, returnsBag);
    }

    public FunctionBase(String functionName, int functionId, String[] paramTypes, boolean[] paramIsBag,
            String returnType, boolean returnsBag) {
        this(functionName, functionId, paramTypes, paramIsBag, paramTypes.length, returnType, returnsBag);
    }

    private FunctionBase(String functionName, int functionId, String[] paramTypes, boolean[] paramIsBag,
            int numParams, String returnType, boolean returnsBag) {
        this.functionName = functionName;
        this.functionId = functionId;
        this.paramTypes = paramTypes.clone();
        this.paramIsBag = paramIsBag.clone();
        this.numParams = numParams;
        this.returnType = returnType;
        this.returnsBag = returnsBag;
    }

    public String getFunctionName() {
        return functionName;
    }

    public int getFunctionId() {
        return functionId;
    }

    public URI getIdentifier() {
        return URI.create(functionName);
    }

    public URI getReturnType() {
        return URI.create(returnType);
    }

    public boolean returnsBag() {
        return returnsBag;
    }

    /**
     * Evaluates the inputs into out, in order. Returns null when all gave a value of the expected
     * type, else the first indeterminate result (a wrong count or type is one too).
     */
    public EvaluationResult evalArgs(List inputs, EvaluationCtx context, AttributeValue[] out) {
        if (numParams >= 0 && inputs.size() != numParams)
            return error(functionName + " takes " + numParams + " arguments, got " + inputs.size());
        Iterator it = inputs.iterator();
        for (int i = 0; it.hasNext(); i++) {
            EvaluationResult r = ((Evaluatable) it.next()).evaluate(context);
            if (r.indeterminate())
                return r;
            AttributeValue v = r.getAttributeValue();
            int p = (paramTypes.length == 1) ? 0 : i;
            if (v.isBag() != paramIsBag[p] || !paramTypes[p].equals(String.valueOf(v.getType())))
                return error(functionName + " argument " + (i + 1) + ": expected " + (paramIsBag[p] ? "a bag of " : "")
                        + paramTypes[p] + ", got " + (v.isBag() ? "a bag of " : "") + v.getType());
            out[i] = v;
        }
        return null;
    }

    private static EvaluationResult error(String message) {
        return new EvaluationResult(Status.create(Status.STATUS_PROCESSING_ERROR, message));
    }
}
