/*
 * Wraps every identifier reported by the role function class in its own new function object and
 * returns them together in a freshly made set.
 */
package com.sun.xacml.cond.cluster;

import com.sun.xacml.cond.RoleFunction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * RoleFunctionCluster
 * 
 */
public class RoleFunctionCluster implements FunctionCluster {

	public Set getSupportedFunctions() {
		Set set = new HashSet();
		Iterator it;

		it = RoleFunction.getSupportedIdentifiers().iterator();
		while (it.hasNext()) {
			set.add(new RoleFunction((String) it.next()));
		}
		return set;
	}

}
