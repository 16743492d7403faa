// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

public class BasicFunctionFactoryProxy implements FunctionFactoryProxy {

    private final FunctionFactory targetFactory;
    private final FunctionFactory conditionFactory;
    private final FunctionFactory generalFactory;

    public BasicFunctionFactoryProxy(FunctionFactory targetFactory, FunctionFactory conditionFactory,
            FunctionFactory generalFactory) {
        this.targetFactory = targetFactory;
        this.conditionFactory = conditionFactory;
        this.generalFactory = generalFactory;
    }

    public FunctionFactory getTargetFactory() {
        return targetFactory;
    }

    public FunctionFactory getConditionFactory() {
        return conditionFactory;
    }

    public FunctionFactory getGeneralFactory() {
        return generalFactory;
    }
}
