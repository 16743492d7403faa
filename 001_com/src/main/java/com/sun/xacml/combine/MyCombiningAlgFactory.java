package com.sun.xacml.combine;

public class MyCombiningAlgFactory extends BaseCombiningAlgFactory {

	/**
	 * The factory we use in order to load all the requested combining algorithms.
	 */
	private static volatile BaseCombiningAlgFactory factoryInstance = null;

	/**
	 * Static method that retrieves the unique loaded factory for combining algorithms.
	 *
	 * @return the shared factory, created on first use
	 */
	public static BaseCombiningAlgFactory getFactory() {
        // The outer check skips the lock once the factory exists; the inner check stops two
        // threads that both saw null from building two factories.
        if (factoryInstance == null) {
        	synchronized (MyCombiningAlgFactory.class) {
        		if (factoryInstance == null) {
        			CombiningAlgFactory myfactory = StandardCombiningAlgFactory.getNewFactory();
        			// The custom algorithm is registered before the factory is published, so
        			// callers never see a factory without it.
        			myfactory.addAlgorithm(new MyRuleCombiningAlgorithm());
        			factoryInstance = (BaseCombiningAlgFactory) myfactory; 
        		}
        	}
        }

        return factoryInstance;
	}
}
