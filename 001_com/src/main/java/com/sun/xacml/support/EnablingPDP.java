package com.sun.xacml.support;

import com.sun.xacml.ConfigurationStore;
import com.sun.xacml.Indenter;
import com.sun.xacml.PDP;
import com.sun.xacml.PDPConfig;
import com.sun.xacml.ParsingException;
import com.sun.xacml.attr.AttributeFactory;
import com.sun.xacml.attr.AttributeFactoryProxy;
import com.sun.xacml.attr.MyAttributeFactory;
import com.sun.xacml.combine.CombiningAlgFactory;
import com.sun.xacml.combine.CombiningAlgFactoryProxy;
import com.sun.xacml.combine.MyCombiningAlgFactory;
import com.sun.xacml.cond.FunctionFactory;
import com.sun.xacml.cond.FunctionFactoryProxy;
import com.sun.xacml.cond.MyFunctionFactoryProxy;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.event.EventGenericProxy;
import com.sun.xacml.event.EventHandler;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.impl.CurrentEnvModule;
import com.sun.xacml.finder.impl.SelectorModule;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.support.finder.StaticPolicyFinderModule;
import com.sun.xacml.support.finder.StaticRefPolicyFinderModule;
import com.sun.xacml.support.finder.URLPolicyFinderModule;
import com.vividsolutions.jts.geom.Coordinate;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decides whether a role may be enabled, using the custom attribute, function and
 * combining-algorithm factories.
 */
public class EnablingPDP
{
	private PDP pdp = null;
	
	/**
	 * Uses the store's default configuration without the custom factories.
	 */
	public EnablingPDP() throws Exception {
		ConfigurationStore store = new ConfigurationStore();
		
		store.useDefaultFactories();
		
		pdp = new PDP(store.getDefaultPDPConfig());
	}
	
	public EnablingPDP(String[] policies) throws Exception
	{
        // register the factories so we can create all of our parts
        AttributeFactoryProxy attrProxy = new AttributeFactoryProxy()
        {
            public AttributeFactory getFactory()
            {
                return MyAttributeFactory.getFactory();
            }
        };

        AttributeFactory.setDefaultFactory(attrProxy);
                        
        FunctionFactoryProxy proxy = MyFunctionFactoryProxy.getNewProxy();
        FunctionFactory.setDefaultFactory(proxy);
        
        CombiningAlgFactoryProxy algProxy = new CombiningAlgFactoryProxy() {
        	public CombiningAlgFactory getFactory() {
        		return MyCombiningAlgFactory.getFactory();
            }
        };
        // Only this class registers the combining-algorithm factory. The AccessPDP constructor
        // leaves it in place.
        CombiningAlgFactory.setDefaultFactory(algProxy);

        // fill a List with the filenames of the various policies we fetched
        List policyList = Arrays.asList(policies);

	    // set up the PolicyFinderModules that will be needed by the PolicyFinder
	        
	    StaticPolicyFinderModule staticModule = 
	    	new StaticPolicyFinderModule("urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides",policyList);
	    // The same files also feed the reference module, so policies can be found by reference as
	    // well as loaded at top level.
	    StaticRefPolicyFinderModule staticRefModule = new StaticRefPolicyFinderModule(policyList);
	
	    // now setup the PolicyFinder using the static, reference and URL modules
	        
	    URLPolicyFinderModule urlModule = new URLPolicyFinderModule();
	        
	    PolicyFinder policyFinder = new PolicyFinder();
	    Set policyModules = new HashSet();
	    policyModules.add(staticModule);
	    policyModules.add(staticRefModule);
	    policyModules.add(urlModule);
	    policyFinder.setModules(policyModules);
	
	
	    // Setup our AttributeFinderModule
	        
	    // the current time is obtained via the AttributeFinderModule
	    CurrentEnvModule envAttributeModule = 
	    	new CurrentEnvModule();
	        
	    // There is no RoleParameterModule here, unlike in AccessPDP.
	    SelectorModule selectorAttributeModule = new SelectorModule();
	        
	    AttributeFinder attributeFinder = new AttributeFinder();
	    List attributeModules = new ArrayList();
	    attributeModules.add(envAttributeModule);
	    attributeModules.add(selectorAttributeModule);
	        
	    attributeFinder.setModules(attributeModules);
	    
	    // finally, setup the PDP to use these two finders
	    
	    pdp = new PDP(new PDPConfig(attributeFinder, policyFinder, null));
	}
	
	public ResponseCtx evaluate(String requestFile) throws IOException, ParsingException
	{
		// setup the request context
        
		RequestCtx request;
		try (FileInputStream in = new FileInputStream(requestFile)) {
			request = RequestCtx.getInstance(in);
		}
		
		return pdp.evaluate(request);
	}
	
	/**
	 * Evaluates the given request context.
	 */
	
	public ResponseCtx evaluate(RequestCtx requestCtx)
	{
		return pdp.evaluate(requestCtx);
	}
	
	/**
	 * Before the PDP is built, this registers sample location types, polygons and an event so that
	 * location and event conditions have data to match.
	 */
	public static void main(String [] args) throws Exception
	{
        // rudimentary error checking for command-line args
        if (args.length < 2) {
            System.out.println("Usage: -config <request>");
            System.out.println("       <request> <policy> [policies]");

            System.exit(1);
        }

        // Predefine some location types in the LocationHandler.
        
		// Retrieve the LocationHandler instance
		LocationHandler lh = LocationHandler.getInstance(0);

		// Add location types
		lh.addLocationType("lt1");
		// The locations, polygons and event are registered with the LocationHandler and
		// EventHandler instances, not with this PDP.
		lh.addLocationType("lt2");
		lh.addLocationType("lt3");

		String[] t1subs = {"lt3"};
		// Relates lt1 to lt3. The ll3 polygon of type lt3 lies inside the ll1 polygon of type lt1.
		lh.addTypeRelation("lt1", t1subs);

		// Create the logical location polygon
		// starting from the specified coordinates and associate
		// to them the specified location type.
		Coordinate[] c1 = new Coordinate[5];
		// Each ring repeats its first coordinate at the end to close it. This one is a 10 by 4
		// rectangle from (0,0) to (10,4).
		c1[0] = new Coordinate(0.0, 0.0);
		c1[1] = new Coordinate(10.0, 0.0);
		c1[2] = new Coordinate(10.0, 4.0);
		c1[3] = new Coordinate(0.0, 4.0);
		c1[4] = new Coordinate(0.0, 0.0);

		lh.createLogicalPolygon("ll1", "lt1", c1, null);

		Coordinate[] c2 = new Coordinate[4];
		// Three distinct points plus the closing point make a triangle.
		c2[0] = new Coordinate(1.0, 2.0);
		c2[1] = new Coordinate(9.0, 2.0);
		c2[2] = new Coordinate(9.0, 8.0);
		c2[3] = new Coordinate(1.0, 2.0);

		lh.createLogicalPolygon("ll2", "lt2", c2, null);

		Coordinate[] c3 = new Coordinate[5];
		// This is the strip x=5..8, y=0..4, contained in ll1.
		c3[0] = new Coordinate(5.0, 0.0);
		c3[1] = new Coordinate(8.0, 0.0);
		c3[2] = new Coordinate(8.0, 4.0);
		c3[3] = new Coordinate(5.0, 4.0);
		c3[4] = new Coordinate(5.0, 0.0);

		lh.createLogicalPolygon("ll3", "lt3", c3, null);

		EventHandler eh = EventHandler.getInstance();
		
		// Register the generic event type
		eh.getEventFactory().addEventType("generic", new EventGenericProxy());

		// Raise events
		List param1 = EventGenericProxy.constructParameterList(0,
		"chirurgoInSala", null, null, new Coordinate(6.0, 1.0));

		// The event is at (6,1). That point lies inside ll1 and ll3 but below ll2, whose lowest y
		// is 2.
		eh.createEvent("generic", param1);
		
        EnablingPDP enablingPDP = null;
        String requestFile = null;
        if (!args[0].equals("-config")) 
        {
        	requestFile = args[0];
            // Every argument after the request file is treated as a policy file.
            String[] policyFiles = new String[args.length - 1];
            for (int i=1;i<args.length;i++) {
                policyFiles[i-1] = args[i];
            }
                        
            enablingPDP = new EnablingPDP(policyFiles);
        	
        } 
        else 
        {
            // setup the request file correctly
            
            requestFile = args[1];
                        
            enablingPDP = new EnablingPDP();
        }

        // Evaluate the request and show the result
        ResponseCtx response = enablingPDP.evaluate(requestFile);
        			
        // encode the response            
        response.encode(System.out, new Indenter());
	}
}
