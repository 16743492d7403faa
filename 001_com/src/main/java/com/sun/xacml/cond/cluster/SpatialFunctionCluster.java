/*
 * Collects into one new set a spatial function for each spatial identifier, then a proximity
 * function for each proximity identifier, constructing new objects on every call.
 */
package com.sun.xacml.cond.cluster;

import com.sun.xacml.cond.ProximityFunction;
import com.sun.xacml.cond.SpatialFunction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * SpatialFunctionCluster
 * 
 */
public class SpatialFunctionCluster implements FunctionCluster {

	public Set getSupportedFunctions() {
		Set set = new HashSet();
		Iterator it;

		it = SpatialFunction.getSupportedIdentifiers().iterator();
		while (it.hasNext()) {
			set.add(new SpatialFunction((String) it.next()));
		}

		it = ProximityFunction.getSupportedIdentifiers().iterator();
		while (it.hasNext()) {
			set.add(new ProximityFunction((String) it.next()));
		}

		return set;
	}

}
