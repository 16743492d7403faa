/*
 * Provides two boolean functions that compare a role template with a role instance. Both functions
 * first require equal names and equal parameter counts. `is-instance` then checks only parameter
 * types, and only when the template declares any. `same-instance` compares the parameters
 * themselves.
 */
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.attr.RoleAttribute;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoleFunction extends FunctionBase {

	public static final String FUNCTION_NS = "urn:my:function:role:";
	public static final String NAME_IS_INSTANCE = RoleFunction.FUNCTION_NS + "is-instance"; 
	public static final String NAME_SAME_INSTANCE = RoleFunction.FUNCTION_NS + "same-instance";
	
	private static final int ID_IS_INSTANCE = 0;
	private static final int ID_SAME_INSTANCE = 1;
	
	/**
	 * `getId` runs as a constructor argument, so an unknown name throws `IllegalArgumentException`
	 * before the base class is set up. The base call declares exactly two non-bag arguments of the
	 * role type.
	 */
	public RoleFunction(String functionName) {
		super(functionName, getId(functionName), "urn:my:dataType:role", false, 2,
				BooleanAttribute.identifier, false);
	}

	private static int getId(String functionName)
	{
		
		if (functionName.equals( NAME_IS_INSTANCE))
			return ID_IS_INSTANCE;
		else if (functionName.equals(NAME_SAME_INSTANCE))
				return ID_SAME_INSTANCE;
			else
				throw new IllegalArgumentException("unknown spatial function " + functionName);
	}

	/**
	 * A new set is built on each call, so callers may modify it.
	 */
	public static Set getSupportedIdentifiers() {
		Set result = new HashSet();
		result.add(NAME_IS_INSTANCE);
		result.add(NAME_SAME_INSTANCE);
		return result;
	}

	@Override
	public EvaluationResult evaluate(List inputs, EvaluationCtx context) {
		AttributeValue argValues[] = new AttributeValue[inputs.size()];
		// A non-null result means an argument could not be evaluated, and that result is passed on
		// unchanged.
		EvaluationResult result = evalArgs(inputs, context, argValues);
		if (result != null)
			return result;
		RoleAttribute roleTemplate = (RoleAttribute)argValues[0];
		RoleAttribute roleInstance = (RoleAttribute)argValues[1];
		int funcId = this.getFunctionId();
		
		// Argument order matters: the first argument is treated as the template and the second as
		// the instance.
		if (roleTemplate.getName().compareTo(roleInstance.getName()) != 0)
			return EvaluationResult.getFalseInstance();
		// For example, a template with 2 parameters and an instance with 3 gives false for both
		// functions, so the later comparisons only ever see equal counts.
		if (roleTemplate.getNumParams() != roleInstance.getNumParams())
			return EvaluationResult.getFalseInstance();
			
		if (funcId == ID_IS_INSTANCE)
		{
			//check only params types compatibility
			int numTemplateDefinedParamsType = roleTemplate.getParamTypes().size();
			// A template with zero declared parameter types accepts any instance whose name and
			// count match.
			if (numTemplateDefinedParamsType > 0)
			{
				boolean sameParams = roleTemplate.sameParamsType(roleInstance);
				return EvaluationResult.getInstance(sameParams);
			}
			else //template with no definition of parameters types
				return EvaluationResult.getTrueInstance();
		}
		else
			if (funcId == ID_SAME_INSTANCE)
			{
				boolean sameInstance = roleTemplate.sameParams(roleInstance);
				return EvaluationResult.getInstance(sameInstance);
			}
		
		// Only reached if the function id is neither of the two ids that `getId` can return.
		return null;
	}

}
