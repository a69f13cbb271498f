/*
 * Supplies a new PendingActionsAnalytics from a static method on each call; no instance is cached
 * or shared.
 */
package com.welravel.skystore.presentation.module.controller;

import com.welravel.skystore.presentation.PendingActions.PendingActionsAnalytics;

public class PendingAnalyticsModule {

    public static PendingActionsAnalytics pendingActionsAnalytics()
    {
        return new PendingActionsAnalytics();
    }
}
