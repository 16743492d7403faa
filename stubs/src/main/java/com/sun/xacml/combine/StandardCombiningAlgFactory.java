// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.combine;

/**
 * The standard algorithms: rule and policy permit-overrides. The shared standard factory cannot
 * be changed; getNewFactory() gives a new, extendable copy.
 */
public final class StandardCombiningAlgFactory extends BaseCombiningAlgFactory {

    private static final StandardCombiningAlgFactory factory = new StandardCombiningAlgFactory();

    private final boolean locked;

    private StandardCombiningAlgFactory() {
        addStandardAlgorithms(this);
        locked = true;
    }

    public static CombiningAlgFactory getFactory() {
        return factory;
    }

    public static BaseCombiningAlgFactory getNewFactory() {
        BaseCombiningAlgFactory f = new BaseCombiningAlgFactory();
        addStandardAlgorithms(f);
        return f;
    }

    public void addAlgorithm(CombiningAlgorithm algorithm) {
        if (locked)
            throw new UnsupportedOperationException("the standard combining algorithm factory cannot be changed");
        super.addAlgorithm(algorithm);
    }

    private static void addStandardAlgorithms(BaseCombiningAlgFactory f) {
        f.addAlgorithm(new PermitOverridesRuleAlg());
        f.addAlgorithm(new PermitOverridesPolicyAlg());
    }
}
