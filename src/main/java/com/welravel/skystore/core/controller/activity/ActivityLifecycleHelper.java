package com.welravel.skystore.core.controller.activity;

/**
 * Supports the lifecycle of the activity based objects
 */
public interface ActivityLifecycleHelper {
    /**
     * Whether the owner is currently in a lifecycle state where a transaction may be committed.
     */
    boolean canCommitTransaction();
}
