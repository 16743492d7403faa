package com.sun.xacml.finder.impl;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.attr.RoleAttribute;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.finder.AttributeFinderModule;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RoleParameterModule extends AttributeFinderModule{
	public static final String PARAMETER_ATTR_ID_PREFIX = "urn:my:parameter:";

	public boolean isDesignatorSupported(){
		return true;
	}
	
	//method to find a certain attribute value
	public EvaluationResult findAttribute(URI attributeType, URI attributeId, URI issuer, URI subjectCategory, EvaluationCtx context, int designatorType){
		String attrId = attributeId.toString();
		
		// Any id not containing the parameter prefix gets an empty bag, so other attribute ids are
		// left to other modules.
		if(!attrId.contains(PARAMETER_ATTR_ID_PREFIX))
			return new EvaluationResult(BagAttribute.createEmptyBag(attributeType));

		// The parameter name is the text after the last colon, e.g. "urn:my:parameter:level" gives
		// "level".
		String paramName = attrId.substring(attrId.lastIndexOf(":")+1);
		EvaluationResult roleResult;
		try {
			roleResult = context.getSubjectAttribute(new URI("urn:my:dataType:role"), new URI("urn:oasis:names:tc:xacml:2.0:subject:role"), subjectCategory);
		} catch (URISyntaxException e) {
			return new EvaluationResult(BagAttribute.createEmptyBag(attributeType));
		}
		// An error result has no bag value, so it is handed on as it is.
		if(roleResult.indeterminate())
			return roleResult;
		BagAttribute resBag = (BagAttribute)roleResult.getAttributeValue();
		if(resBag.size() == 0)
			return new EvaluationResult(BagAttribute.createEmptyBag(attributeType));
		//WE HAVE TO FIND THE CORRECT ROLE IN THE BAG
		//elements in the bag could be strings or RoleAttributes, for this reason I checked ALL the elements
		//in the original bag in order to find the correct data
		Iterator resBagIt = resBag.iterator();
		RoleAttribute roleAttr = null;
		// Only the first RoleAttribute in the bag is used; later roles are never consulted for the
		// parameter.
		while(resBagIt.hasNext()){
			Object currEl = resBagIt.next();
			if(currEl instanceof RoleAttribute){
				roleAttr = (RoleAttribute)currEl;
				break;
			}
		}
		
		//if the subject doesn't have any RoleAttributes
		if(roleAttr == null)
			return new EvaluationResult(BagAttribute.createEmptyBag(attributeType));
		
		//now I can get the right parameter from the RoleAttribute
		AttributeValue paramValue = roleAttr.getParams().get(paramName);
		// A role lacking the named parameter gives an empty bag rather than an error.
		if(paramValue == null)
			return new EvaluationResult(BagAttribute.createEmptyBag(attributeType));
		//I make a bag 
		return makeBag(paramValue);
	}
	
	/**
	 * Wraps one value in a bag of that value's type.
	 */
	private EvaluationResult makeBag(AttributeValue attribute) {
        Set set = new HashSet();
        set.add(attribute);
        BagAttribute bag = new BagAttribute(attribute.getType(),set);
        return new EvaluationResult(bag);
    }
}
