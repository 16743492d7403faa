/*
 * Builds a function-factory proxy that starts from the standard XACML factories and adds the
 * project's own functions to them. `getNewProxy` takes the target, condition and general factories
 * from a fresh standard proxy. It registers two one-and-only bag functions on the general factory.
 * Every function supplied by the spatial, event, periodic-expression and role clusters goes on the
 * target factory. The three factories are then wrapped in a new proxy of this class.
 */
package com.sun.xacml.cond;

import com.sun.xacml.cond.cluster.EventFunctionCluster;
import com.sun.xacml.cond.cluster.PeriodicExpressionFunctionCluster;
import com.sun.xacml.cond.cluster.RoleFunctionCluster;
import com.sun.xacml.cond.cluster.SpatialFunctionCluster;

import java.util.Iterator;
import java.util.Set;

public class MyFunctionFactoryProxy extends BasicFunctionFactoryProxy {

	
	public MyFunctionFactoryProxy(FunctionFactory targetFactory,
			FunctionFactory conditionFactory, FunctionFactory generalFactory) {
		super(targetFactory, conditionFactory, generalFactory);
	}
	
	public static MyFunctionFactoryProxy getNewProxy()
	{
		// The standard proxy is only a source of the three factories; it is not kept after they
		// are extracted.
		FunctionFactoryProxy stdProxy = StandardFunctionFactory.getNewFactoryProxy();
		FunctionFactory functionFactories[] = new FunctionFactory[3];
		functionFactories[0] = stdProxy.getTargetFactory();
		functionFactories[1] = stdProxy.getConditionFactory();
		functionFactories[2] = stdProxy.getGeneralFactory();
		// Only the general factory gets these two one-and-only functions, while the cluster
		// functions below go only to the target factory.
		functionFactories[2].addFunction(BagFunction.
				getOneAndOnlyInstance("urn:my:function:spatial:geometryAttribute-one-and-only",
						"urn:ogc:def:dataType:geoxacml:1.0:geometry"));
		functionFactories[2].addFunction(BagFunction.
				getOneAndOnlyInstance("urn:my:function:role:roleAttribute-one-and-only",
						"urn:my:dataType:role"));
		
		Set customFunctionSet;
		//adding spatial functions
		customFunctionSet = new SpatialFunctionCluster().getSupportedFunctions();
		// Each set element is cast to `Function`, so a cluster set holding any other type would
		// throw `ClassCastException` and abort the whole build.
		Iterator funcIt = customFunctionSet.iterator();
		while (funcIt.hasNext())
			functionFactories[0].addFunction((Function)funcIt.next());
		
		//adding event functions
		customFunctionSet = new EventFunctionCluster().getSupportedFunctions();
		funcIt = customFunctionSet.iterator();
		while (funcIt.hasNext())
			functionFactories[0].addFunction((Function)funcIt.next());
		
		//adding periodic expression functions
		customFunctionSet = new PeriodicExpressionFunctionCluster().getSupportedFunctions();
		funcIt = customFunctionSet.iterator();
		while (funcIt.hasNext())
			functionFactories[0].addFunction((Function)funcIt.next());
		
		//adding role expression functions
		customFunctionSet = new RoleFunctionCluster().getSupportedFunctions();
		funcIt = customFunctionSet.iterator();
		while (funcIt.hasNext())
			functionFactories[0].addFunction((Function)funcIt.next());
		
		// The array indexes match the constructor's parameter order: target, condition, general.
		return new MyFunctionFactoryProxy(functionFactories[0],
				functionFactories[1],functionFactories[2]);
	}
}
