// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.StringAttribute;

/**
 * The standard functions: string-equal, anyURI-equal, and, string-one-and-only and
 * dateTime-one-and-only (urn:oasis:names:tc:xacml:1.0:function:...).
 */
public final class StandardFunctionFactory {

    public static final String NS = "urn:oasis:names:tc:xacml:1.0:function:";

    /**
     * Unlike the library, whose standard factories refuse addFunction and know far more ids, these
     * factories accept additions and throw ParsingException for any id but these five.
     */
    private static final FunctionFactoryProxy standard = getNewFactoryProxy();

    private StandardFunctionFactory() {
    }

    /** New factories general <- condition <- target, with the standard functions put in target. */
    public static FunctionFactoryProxy getNewFactoryProxy() {
        BaseFunctionFactory general = new BaseFunctionFactory();
        BaseFunctionFactory condition = new BaseFunctionFactory(general);
        BaseFunctionFactory target = new BaseFunctionFactory(condition);
        target.addFunction(new EqualFunction(NS + "string-equal", StringAttribute.identifier));
        target.addFunction(new EqualFunction(NS + "anyURI-equal", AnyURIAttribute.identifier));
        target.addFunction(new AndFunction(NS + "and"));
        target.addFunction(BagFunction.getOneAndOnlyInstance(NS + "string-one-and-only", StringAttribute.identifier));
        target.addFunction(BagFunction.getOneAndOnlyInstance(NS + "dateTime-one-and-only", DateTimeAttribute.identifier));
        return new BasicFunctionFactoryProxy(target, condition, general);
    }

    public static FunctionFactory getTargetFactory() {
        return standard.getTargetFactory();
    }

    public static FunctionFactory getConditionFactory() {
        return standard.getConditionFactory();
    }

    public static FunctionFactory getGeneralFactory() {
        return standard.getGeneralFactory();
    }
}
