/*
 * Returns a new set with one periodic-expression function built for each identifier that class
 * reports, creating fresh function objects on every call.
 */
package com.sun.xacml.cond.cluster;

import com.sun.xacml.cond.PeriodicExpressionFunction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * PeriodicExpressionFunctionCluster
 * 
 */
public class PeriodicExpressionFunctionCluster implements FunctionCluster {

	public Set getSupportedFunctions() {
		Set set = new HashSet();
		Iterator it;

		it = PeriodicExpressionFunction.getSupportedIdentifiers().iterator();
		while (it.hasNext()) {
			set.add(new PeriodicExpressionFunction((String) it.next()));
		}
		return set;
	}

}
