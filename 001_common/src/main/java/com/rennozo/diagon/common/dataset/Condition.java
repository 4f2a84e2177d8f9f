package com.rennozo.diagon.common.dataset;

/**
 * Decides how RequestCondition.isAccepted treats membership in its field set.
 */
public enum Condition {
    INCLUDE("INCLUDE"), EXCLUDE("EXCLUDE");

    private String condition;

    Condition(String condition) {
        this.condition = condition;
    }
}
