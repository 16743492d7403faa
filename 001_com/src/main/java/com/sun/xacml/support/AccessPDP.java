/*
 * Decides access requests in two stages. The class first builds an enabling request from the
 * access request: the recipient subject is this PDP's name, the user subject carries the subject
 * id and, if present, position and request time, the resource is the user's role, and the action
 * is "enableRole". That request goes to the EnablingPDP. If the enabling decision is not Permit,
 * the enabling response is returned unchanged. Otherwise the original request is evaluated by this
 * PDP, in a context carrying the events and locations from the EnablingResult. Either constructor
 * must set pdp, attrFinder, name and enablingPDP before any evaluate call.
 */
package com.sun.xacml.support;

import com.sun.xacml.ConfigurationStore;
import com.sun.xacml.Indenter;
import com.sun.xacml.MyBasicEvaluationCtx;
import com.sun.xacml.PDP;
import com.sun.xacml.PDPConfig;
import com.sun.xacml.attr.AttributeFactory;
import com.sun.xacml.attr.AttributeFactoryProxy;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.MyAttributeFactory;
import com.sun.xacml.cond.FunctionFactory;
import com.sun.xacml.cond.FunctionFactoryProxy;
import com.sun.xacml.cond.MyFunctionFactoryProxy;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.EnablingResult;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Subject;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.impl.CurrentEnvModule;
import com.sun.xacml.finder.impl.RoleParameterModule;
import com.sun.xacml.finder.impl.SelectorModule;
import com.sun.xacml.support.finder.StaticPolicyFinderModule;
import com.sun.xacml.support.finder.StaticRefPolicyFinderModule;
import com.sun.xacml.support.finder.URLPolicyFinderModule;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class AccessPDP
{
	private PDP pdp = null;
	/**
	 * Decides whether the user's role may be enabled; every evaluate call consults it before the
	 * access policies.
	 */
	private EnablingPDP enablingPDP = null;
	/**
	 * Sent as the recipient subject's id in each enabling request, so enabling policies can target
	 * this PDP.
	 */
	private String name;
	/**
	 * Handed to each MyBasicEvaluationCtx; it is the same finder the PDP was configured with.
	 */
	private AttributeFinder attrFinder;
	private Logger log = Logger.getLogger(AccessPDP.class);
	
	/**
	 * Uses the store's default configuration, under the name the enabling policies target, and
	 * that configuration's attribute finder.
	 */
	public AccessPDP(EnablingPDP enPDP) throws Exception {
		ConfigurationStore      store = new ConfigurationStore();
        store.useDefaultFactories();
		PDPConfig config = store.getDefaultPDPConfig();
		pdp = new PDP(config);
		// Takes the finder from the same config as the PDP, so evaluation contexts resolve
		// attributes the way the PDP's own setup does.
		attrFinder = config.getAttributeFinder();
		enablingPDP = enPDP;
		name = "accessPDP";
	}
	
	
	
	/**
	 * Creates a PDP that loads the given policies and reference policies,
	 * using the custom attribute and function factories.
	 *
	 * @param pdpName the name used as recipient subject in enabling requests
	 * @param policies an array of filenames containing policies to load
	 * @param refPolicies an array of filenames containing referenced policies,
	 *                    or null
	 * @param enPDP the EnablingPDP that decides about role enabling
	 * 
	 * @throws Exception if there is a problem accessing a policy or the
	 *                   configuration information
	 */
	public AccessPDP(String pdpName, String[] policies, String[] refPolicies, EnablingPDP enPDP) throws Exception 
	{
        // register the factories so we can create all of our parts

        AttributeFactoryProxy attrProxy = new AttributeFactoryProxy()
        {
            // Delegates on every call, so the proxy always returns whatever
            // MyAttributeFactory.getFactory() currently yields.
            public AttributeFactory getFactory()
            {
            	return MyAttributeFactory.getFactory();
            }
        };

        // This default is static and process-wide, so it also changes attribute creation for any
        // other PDP in the same JVM.
        AttributeFactory.setDefaultFactory(attrProxy);
                
        FunctionFactoryProxy proxy = MyFunctionFactoryProxy.getNewProxy();
        FunctionFactory.setDefaultFactory(proxy);

        // fill a List with the filenames of the various policies we fetched
        List policyList = Arrays.asList(policies);
        List refPolicyList = null;
        // A null refPolicies becomes an empty list, so the reference module always gets a list.
        if (refPolicies != null)
        {
        	refPolicyList = Arrays.asList(refPolicies);
        }
        else
        {
        	refPolicyList = new LinkedList();
        }
        
        
        
        // set up the PolicyFinderModules that will be needed by the PolicyFinder
        
        StaticPolicyFinderModule staticModule = 
        	new StaticPolicyFinderModule("urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides",policyList);
        // Resolves policy references only from the listed refPolicies files, not from the
        // top-level policies.
        StaticRefPolicyFinderModule staticRefModule = new StaticRefPolicyFinderModule(refPolicyList);

        // now setup the PolicyFinder using the static, reference and URL modules
        
        URLPolicyFinderModule urlModule = new URLPolicyFinderModule();
        
        PolicyFinder policyFinder = new PolicyFinder();
        // Modules sit in a HashSet, so the finder gets them in no fixed order.
        Set policyModules = new HashSet();
        policyModules.add(staticModule);
        policyModules.add(staticRefModule);
        policyModules.add(urlModule);
        policyFinder.setModules(policyModules);


        // Setup our AttributeFinderModule
        
        // the current time is obtained via the AttributeFinderModule
        CurrentEnvModule envAttributeModule = 
        	new CurrentEnvModule();
        
        SelectorModule selectorAttributeModule = new SelectorModule();
        RoleParameterModule roleParameterModule = new RoleParameterModule();
        
        AttributeFinder attributeFinder = new AttributeFinder();
        // An ordered list, so the attribute finder consults the environment, selector and
        // role-parameter modules in this order.
        List attributeModules = new ArrayList();
        attributeModules.add(envAttributeModule);
        attributeModules.add(selectorAttributeModule);
        attributeModules.add(roleParameterModule);
        
        attributeFinder.setModules(attributeModules);
        
        attrFinder = attributeFinder;

        // finally, setup the PDP to use these two finders
        
        pdp = new PDP(new PDPConfig(attributeFinder, policyFinder, null));
        
        this.name = pdpName;
        
        this.enablingPDP = enPDP;
	}
	
	
	/**
	 * Reads the request from a file. It scans every enabling result and keeps the last
	 * EnablingResult; if there is none, it throws. A non-Permit enabling decision returns the
	 * enabling response, so the caller sees the enabling outcome rather than an access decision.
	 */
	public ResponseCtx evaluate(String requestFile) throws Exception
	{
		// setup the request context
        
		RequestCtx request;
		try (FileInputStream in = new FileInputStream(requestFile)) {
			request = RequestCtx.getInstance(in);
		}

        RequestCtx enablingRequest = buildEnablingRequest(request);
        
        ResponseCtx enablingResponse = enablingPDP.evaluate(enablingRequest);
                
        Iterator resIt = enablingResponse.getResults().iterator();
        EnablingResult enablingResult = null;
        Object currRes;
        while (resIt.hasNext())
        {
        	currRes = resIt.next();
        	if (currRes instanceof EnablingResult)
        	{
        		enablingResult = (EnablingResult)currRes;
        	}
        }
        if (enablingResult == null)
        {
        	throw new Exception("No enabling result received");
        }
        
        // Deny, NotApplicable and Indeterminate all stop here, before the access policies are
        // evaluated.
        if (enablingResult.getDecision() != Result.DECISION_PERMIT)
        {
        	return enablingResponse;
        }
        
        // Carries the enabling stage's events and locations, so the access evaluation can use them
        // alongside the request attributes.
        MyBasicEvaluationCtx  requestContext =
            new MyBasicEvaluationCtx(request, attrFinder, enablingResult.getEvents(),
            		enablingResult.getLocations());
        
        return pdp.evaluate(requestContext);		

	}
	
	/**
	 * Unlike the file variant, this takes only the first result from the set's iterator. An empty
	 * result set throws NoSuchElementException at next(). The Permit check comes before the type
	 * check, so a non-Permit plain Result is still returned normally.
	 */
	public ResponseCtx evaluate(RequestCtx request) throws Exception
	{
        RequestCtx enablingRequest = buildEnablingRequest(request);
        
        ByteArrayOutputStream streamOut = new ByteArrayOutputStream();
        enablingRequest.encode(streamOut);
        log.debug("Generated enabling request:");
        log.debug(streamOut);
        
        ResponseCtx enablingResponse = enablingPDP.evaluate(enablingRequest);
        
        Set<Result> enResults = enablingResponse.getResults();
        
        // With more than one result, which one next() yields depends on set iteration order.
        if (enResults.size() > 1)
        {
        	log.warn("More than 1 result received in the enabling response!");
        }
        Result result = enResults.iterator().next();
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        result.encode(stream);
        log.debug("Enabling response received:");
        log.debug(stream);
        // Result.DECISIONS is indexed by the decision code, turning it into its name for the log.
        log.info("Enabling decision --> "
        		+Result.DECISIONS[result.getDecision()]
        		+" for: "+result.getResource());
        
        if (result.getDecision() != Result.DECISION_PERMIT)
        {
        	return enablingResponse;
        }
        EnablingResult enablingResult = null;
        if (result instanceof EnablingResult)
        {
        	enablingResult = (EnablingResult)result;
        }
        if (enablingResult == null)
        {
        	log.fatal("EnablingResult instance not found in the enabling response.");
        	// Exits the whole JVM rather than throwing, so callers never regain control in this
        	// case.
        	System.exit(-1);
        }
        
        MyBasicEvaluationCtx  requestContext =
        	new MyBasicEvaluationCtx(request, attrFinder, enablingResult.getEvents(),
    			enablingResult.getLocations());
                
        return pdp.evaluate(requestContext);
	}
	
	/**
	 * Linear search over each subject's attributes; returns the first attribute whose id equals
	 * attrId (compareTo of 0), or null if no subject has it. Elements of group are cast to
	 * Subject.
	 */
	private Attribute findAttributeInContext(Set group, URI attrId)
	{
		Iterator groupIt = group.iterator();
		Iterator attrsIt;
		Subject currEl;
		Attribute currAttr;
		while (groupIt.hasNext())
		{
			currEl = (Subject)groupIt.next();
			attrsIt = currEl.getAttributes().iterator();
			while (attrsIt.hasNext())
			{
				currAttr = (Attribute)attrsIt.next();
				if (currAttr.getId().compareTo(attrId) == 0)
				{
					return currAttr;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The request must carry subject-id and role attributes, because getValue() is called on both
	 * lookups, and a null lookup throws NullPointerException. Position and request time are
	 * optional. For example, a request with role value "nurse" and this PDP named "accessPDP"
	 * yields resource-id "nurse", action "enableRole" and recipient id "accessPDP".
	 */
	private RequestCtx buildEnablingRequest(RequestCtx request) throws Exception
	{
		Set<Subject> subjects = new HashSet<Subject>();
		
		AttributeFactory attrF = AttributeFactory.getInstance();
		// Data-type URI for string values; used to build the recipient name and the action id.
		URI stringAttrIdURI = new URI("http://www.w3.org/2001/XMLSchema#string");
		// Recipient subject
		AttributeValue recipientSubjID = attrF.createValue(stringAttrIdURI, name);
		
		Set<Attribute> recipient = new HashSet<Attribute>();
		recipient.add(new Attribute(new URI("urn:oasis:names:tc:xacml:1.0:subject-category:subject-id")
				, null, null, recipientSubjID));
		
		subjects.add(new Subject((new URI("urn:oasis:names:tc:xacml:1.0:subject-category:recipient-subject")), recipient));
		
		Set<Attribute> subject = new HashSet<Attribute>();
		// subject ID
		AttributeValue userName = findAttributeInContext(request.getSubjects(), new URI("urn:oasis:names:tc:xacml:1.0:subject:subject-id")).getValue();
		subject.add(new Attribute(new URI("urn:oasis:names:tc:xacml:1.0:subject-category:subject-id")
		, null, null, userName));
		
		// position
		Attribute userPos = findAttributeInContext(request.getSubjects(), new URI("urn:my:subject:position-coord"));
		// Position and time are copied as whole Attribute objects. If either is absent, it is left
		// out of the set.
		if (userPos != null) subject.add(userPos);
		
		// time
		Attribute requestTime = findAttributeInContext(request.getSubjects(), new URI("urn:oasis:names:tc:xacml:1.0:subject:request-time"));
		if (requestTime != null) subject.add(requestTime);
		
		// A null category is passed for the user subject; the recipient subject above keeps its
		// explicit category.
		subjects.add(new Subject((URI)null, subject));
				
		Set<Attribute> resource = new HashSet<Attribute>();
		// The user's role becomes the resource-id, so enabling policies decide per role.
		AttributeValue roleAttr = findAttributeInContext(request.getSubjects(), new URI("urn:oasis:names:tc:xacml:2.0:subject:role")).getValue();
		resource.add(new Attribute(new URI("urn:oasis:names:tc:xacml:1.0:resource:resource-id")
				, null, null, roleAttr));
		
		Set<Attribute> action = new HashSet<Attribute>();
		AttributeValue actionID = attrF.createValue(stringAttrIdURI, "enableRole");
		action.add(new Attribute(new URI("urn:oasis:names:tc:xacml:1.0:action:action-id")
				, null, null, actionID));
		
		// Left empty; any environment values must come from the enabling PDP's own attribute
		// modules.
		Set<Attribute> environment = new HashSet<Attribute>();

		return new RequestCtx(subjects, resource, action, environment);
	}
	
	/**
	 * Accepts "-config <request>" or "<request> <policy> [policies] -ref <policy> [policies]" and
	 * prints the encoded response. The EnablingPDP is built first, from the fixed enabling policy
	 * path.
	 */
	public static void main(String [] args) throws Exception
	{
        // rudimentary error checking for command-line args
        if (args.length < 2) {
            System.out.println("Usage: -config <request>");
            System.out.println("       <request> <policy> [policies] -ref <policy> [policies]");

            System.exit(1);
        }
        
        AccessPDP accessPDP = null;
        String requestFile = null;

        // Init and preload an EnablingPDP
        
        String[] enablingPolicies = new String[1];
        enablingPolicies[0] = "/home/pdpuser/enablingPolicy";
        
        EnablingPDP enablingPDP = new EnablingPDP(enablingPolicies);
        
        // Decide which constructor to use based on the arguments
        if (!args[0].equals("-config")) 
        {
        	ArrayList<String> policies = new ArrayList<String>();
        	ArrayList<String> refPolicies = new ArrayList<String>();
        	for (int i = 1; i<args.length; i++) 
        	{
        		if (args[i].equals("-ref")) 
        		{
        			// "-ref" as the last argument has no files after it, so usage is printed and
        			// the program exits.
        			if (args.length == i + 1) 
        			{
            			System.out.println("Usage: -config <request>");
            			System.out.println("       <request> <policy> [policies] -ref <policy> [policies]");

            			System.exit(1);      			
        			}
        		}
        		if (!args[i].equals("-ref"))
        		{
        			policies.add(args[i]);
        			continue;
        		}
        		
        		// everything after -ref is a referenced policy
        		i++;
        		// Consumes every remaining argument, which also ends the outer loop.
        		for (; i<args.length; i++)
        		{
        			refPolicies.add(args[i]);
        		}
        	}
        	
        	
        	requestFile = args[0];
            
        	String[] policyURIs = new String[policies.size()];
            policyURIs = policies.toArray(policyURIs);
            
            String[] refPolicyURIs = null;
            // No ref policies gives null, which the constructor turns into an empty list.
            if (refPolicies.size() > 0)
            {
            	refPolicyURIs = new String[refPolicies.size()];
            	refPolicyURIs = refPolicies.toArray(refPolicyURIs);
            }
            
            accessPDP = new AccessPDP("accessPDP", policyURIs, refPolicyURIs, enablingPDP);
        	
        } 
        else 
        {
            // setup the request file correctly
            
            requestFile = args[1];
            
            accessPDP = new AccessPDP(enablingPDP);
        }

        // Evaluate the request and show the result
        ResponseCtx response = accessPDP.evaluate(requestFile);
        			
        // encode the response            
        response.encode(System.out, new Indenter());
	}
}
