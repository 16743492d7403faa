// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

public interface FunctionFactoryProxy {

    FunctionFactory getTargetFactory();

    FunctionFactory getConditionFactory();

    FunctionFactory getGeneralFactory();
}
