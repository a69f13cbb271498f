package com.lannebex.drmagent;

/**
 * The DRMConstraint represents the type of DRMConstraint that is applied to one DRMRight object.
 */
public enum  DRMConstraint {
    /**
     * Maximum count of accesses to
     * the content
     */
    COUNT,
    /**
     * The date from which the content
     * can be accessed.
     */
    START_DATE,
    /**
     * The date when the content cannot
     * be accessed any more.
     */
    END_DATE,
    /**
     * Time interval since the first use of
     * the content.
     */
    INTERVAL,
    /**
     * Accumulated use of the content.
     */
    ACCUMULATED,
    /**
     * Duration of each play-out of the
     * content on the player.
     */
    TIMER,
    /**
     * Combination of counter and
     * timer, limited number of access to
     * the content of a maximum duration.
     */
    TIMED_COUNT
}
