// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.util.Set;

/**
 * Functions by id. The target, condition and general instances come from the proxy last set with
 * setDefaultFactory, else the standard ones. Matches use the target factory, Applies the general.
 */
public abstract class FunctionFactory {

    private static volatile FunctionFactoryProxy defaultProxy;

    public static FunctionFactory getTargetInstance() {
        FunctionFactoryProxy proxy = defaultProxy;
        return (proxy != null) ? proxy.getTargetFactory() : StandardFunctionFactory.getTargetFactory();
    }

    public static FunctionFactory getConditionInstance() {
        FunctionFactoryProxy proxy = defaultProxy;
        return (proxy != null) ? proxy.getConditionFactory() : StandardFunctionFactory.getConditionFactory();
    }

    public static FunctionFactory getGeneralInstance() {
        FunctionFactoryProxy proxy = defaultProxy;
        return (proxy != null) ? proxy.getGeneralFactory() : StandardFunctionFactory.getGeneralFactory();
    }

    public static void setDefaultFactory(FunctionFactoryProxy proxy) {
        defaultProxy = proxy;
    }

    public abstract void addFunction(Function function);

    public abstract Function createFunction(URI identity) throws ParsingException;

    public abstract Function createFunction(String identity) throws ParsingException;

    /** The function ids (Strings) this factory knows. */
    public abstract Set getSupportedFunctions();
}
