// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.attr.AttributeFactory;
import com.sun.xacml.attr.StandardAttributeFactory;
import com.sun.xacml.combine.CombiningAlgFactory;
import com.sun.xacml.combine.StandardCombiningAlgFactory;
import com.sun.xacml.cond.BasicFunctionFactoryProxy;
import com.sun.xacml.cond.FunctionFactory;
import com.sun.xacml.cond.StandardFunctionFactory;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.impl.CurrentEnvModule;
import com.sun.xacml.finder.impl.SelectorModule;
import com.sun.xacml.support.finder.StaticPolicyFinderModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The default PDP configuration, read from the file named by the system property
 * com.sun.xacml.PDPConfigFile. The file lists policy files (paths or URLs), one per line, used as
 * given; blank lines and lines starting with '#' are skipped.
 */
public class ConfigurationStore {

    public static final String PDP_CONFIG_PROPERTY = "com.sun.xacml.PDPConfigFile";

    private static final String PERMIT_OVERRIDES =
        "urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides";

    private final List<String> policyFiles = new ArrayList<String>();

    public ConfigurationStore() throws ParsingException {
        String name = System.getProperty(PDP_CONFIG_PROPERTY);
        if (name == null)
            throw new ParsingException("the system property " + PDP_CONFIG_PROPERTY + " is not set");
        try {
            for (String line : Files.readAllLines(Paths.get(name))) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#"))
                    policyFiles.add(line);
            }
        } catch (IOException e) {
            throw new ParsingException("cannot read the PDP configuration file " + name, e);
        }
    }

    public List getPolicyFiles() {
        return Collections.unmodifiableList(policyFiles);
    }

    /** Makes the standard attribute, function and combining algorithm factories the defaults. */
    public void useDefaultFactories() {
        AttributeFactory.setDefaultFactory(() -> StandardAttributeFactory.getFactory());
        FunctionFactory.setDefaultFactory(new BasicFunctionFactoryProxy(
                StandardFunctionFactory.getTargetFactory(), StandardFunctionFactory.getConditionFactory(),
                StandardFunctionFactory.getGeneralFactory()));
        CombiningAlgFactory.setDefaultFactory(() -> StandardCombiningAlgFactory.getFactory());
    }

    /** The current-env and selector modules, and the listed policies under permit-overrides. */
    public PDPConfig getDefaultPDPConfig() {
        AttributeFinder attributeFinder = new AttributeFinder();
        List modules = new ArrayList();
        modules.add(new CurrentEnvModule());
        modules.add(new SelectorModule());
        attributeFinder.setModules(modules);
        PolicyFinder policyFinder = new PolicyFinder();
        policyFinder.setModules(Collections.singleton(
                new StaticPolicyFinderModule(PERMIT_OVERRIDES, new ArrayList<String>(policyFiles))));
        return new PDPConfig(attributeFinder, policyFinder, null);
    }
}
