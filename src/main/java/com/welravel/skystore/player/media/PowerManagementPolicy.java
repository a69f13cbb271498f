package com.welravel.skystore.player.media;

/**
 * Interface for the power management policy definition
 */
public interface PowerManagementPolicy {
    /**
     * True only while every lock the policy uses is held.
     */
    boolean isBeingApplied();

    void acquireLocks();

    void releaseLocks();
}
