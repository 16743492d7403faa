// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A function factory holding functions by id (adding an id again replaces it). A factory made
 * with a superset adds every function it gets to that superset too.
 */
public class BaseFunctionFactory extends FunctionFactory {

    private final Map<String, Function> functions = new HashMap<String, Function>();
    private final FunctionFactory superset;

    public BaseFunctionFactory() {
        this(null);
    }

    public BaseFunctionFactory(FunctionFactory superset) {
        this.superset = superset;
    }

    public void addFunction(Function function) {
        functions.put(function.getIdentifier().toString(), function);
        if (superset != null)
            superset.addFunction(function);
    }

    public Function createFunction(URI identity) throws ParsingException {
        return createFunction(identity.toString());
    }

    public Function createFunction(String identity) throws ParsingException {
        Function f = functions.get(identity);
        if (f == null)
            throw new ParsingException("unknown function " + identity);
        return f;
    }

    public Set getSupportedFunctions() {
        return Collections.unmodifiableSet(functions.keySet());
    }
}
