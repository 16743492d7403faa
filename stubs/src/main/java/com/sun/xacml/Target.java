// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.cond.Function;
import com.sun.xacml.ctx.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A target: up to four sections (subjects, resources, actions, environments). A missing (null)
 * section matches; a section matches when one of its elements does; an element (a list of
 * matches) matches when all its matches do.
 */
public class Target {

    private final List<List<List<Match>>> sections = new ArrayList<List<List<Match>>>();

    /** Each argument is a List of elements, each a List of Target.Match, or null when missing. */
    public Target(List subjects, List resources, List actions, List environments) {
        for (List section : Arrays.asList(subjects, resources, actions, environments))
            sections.add(section);
    }

    public List getSubjects() {
        return sections.get(0);
    }

    public List getResources() {
        return sections.get(1);
    }

    public List getActions() {
        return sections.get(2);
    }

    public List getEnvironments() {
        return sections.get(3);
    }

    public MatchResult match(EvaluationCtx context) {
        MatchResult undecided = null;
        for (List<List<Match>> section : sections) {
            if (section == null)
                continue;
            MatchResult r = matchSection(section, context);
            if (r.getResult() == MatchResult.NO_MATCH)
                return r;
            if (r.getResult() == MatchResult.INDETERMINATE && undecided == null)
                undecided = r;
        }
        return (undecided != null) ? undecided : new MatchResult(MatchResult.MATCH);
    }

    private static MatchResult matchSection(List<List<Match>> section, EvaluationCtx context) {
        MatchResult undecided = null;
        for (List<Match> element : section) {
            MatchResult r = matchElement(element, context);
            if (r.getResult() == MatchResult.MATCH)
                return r;
            if (r.getResult() == MatchResult.INDETERMINATE && undecided == null)
                undecided = r;
        }
        // An empty but non-null section has no element to try, so it ends here as NO_MATCH and
        // fails the whole target; Sun's TargetSection treats an empty section as matching any
        // request.
        return (undecided != null) ? undecided : new MatchResult(MatchResult.NO_MATCH);
    }

    private static MatchResult matchElement(List<Match> element, EvaluationCtx context) {
        MatchResult undecided = null;
        for (Match m : element) {
            MatchResult r = m.match(context);
            if (r.getResult() == MatchResult.NO_MATCH)
                return r;
            if (r.getResult() == MatchResult.INDETERMINATE && undecided == null)
                undecided = r;
        }
        return (undecided != null) ? undecided : new MatchResult(MatchResult.MATCH);
    }

    /** A SubjectMatch, ResourceMatch, ActionMatch or EnvironmentMatch. */
    public static class Match {

        private final Function function;
        private final AttributeValue value;
        private final AttributeDesignator designator;

        public Match(Function function, AttributeValue value, AttributeDesignator designator) {
            this.function = function;
            this.value = value;
            this.designator = designator;
        }

        public Function getFunction() {
            return function;
        }

        public AttributeValue getValue() {
            return value;
        }

        public AttributeDesignator getDesignator() {
            return designator;
        }

        /** Calls the function with (policy value, request value) for each value of the bag. */
        public MatchResult match(EvaluationCtx context) {
            EvaluationResult bagResult = designator.evaluate(context);
            if (bagResult.indeterminate())
                return new MatchResult(MatchResult.INDETERMINATE, bagResult.getStatus());
            Status error = null;
            Iterator it = ((BagAttribute) bagResult.getAttributeValue()).iterator();
            while (it.hasNext()) {
                List<AttributeValue> args = Arrays.asList(value, (AttributeValue) it.next());
                EvaluationResult r = function.evaluate(args, context);
                if (r == null || r.indeterminate()) {
                    if (error == null)
                        error = (r != null && r.getStatus() != null) ? r.getStatus()
                            : Status.create(Status.STATUS_PROCESSING_ERROR, "match function gave no value");
                } else if (r.getAttributeValue() instanceof BooleanAttribute
                        && ((BooleanAttribute) r.getAttributeValue()).getValue()) {
                    return new MatchResult(MatchResult.MATCH);
                }
            }
            if (error != null)
                return new MatchResult(MatchResult.INDETERMINATE, error);
            return new MatchResult(MatchResult.NO_MATCH);
        }
    }
}
