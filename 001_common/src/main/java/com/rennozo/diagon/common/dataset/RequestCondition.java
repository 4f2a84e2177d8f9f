package com.rennozo.diagon.common.dataset;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Filters values against a fixed field set: INCLUDE accepts only members, EXCLUDE accepts only
 * non-members.
 */
public class RequestCondition {
    private Set<String> fieldSet;
    private Condition condition;

    /**
     * Leaves condition and fieldSet null; isAccepted on such an instance throws NullPointerException.
     */
    public RequestCondition() {}

    /**
     * Repeated fields collapse into one set entry.
     */
    public RequestCondition(Condition condition, String... fields) {
        this.fieldSet = new HashSet<>(Arrays.asList(fields));
        this.condition = condition;
    }

    public Set<String> getFieldSet() {
        return fieldSet;
    }

    public Condition getCondition() {
        return condition;
    }

    public boolean isAccepted(String value) {
        // Example: with INCLUDE and fields a, b, "a" is accepted and "c" rejected; EXCLUDE with
        // the same fields gives the opposite answers.
        if(condition.equals(Condition.INCLUDE)) {
            if(fieldSet.contains(value)) {
                return true;
            }
        } else {
            if(!fieldSet.contains(value)) {
                return true;
            }
        }
        return false;
    }
}
