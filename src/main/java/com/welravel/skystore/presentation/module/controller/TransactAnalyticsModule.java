/*
 * Supplies a new TransactAnalytics from a static method on each call; no instance is cached or
 * shared.
 */
package com.welravel.skystore.presentation.module.controller;

import com.welravel.skystore.presentation.transact.TransactAnalytics;

public class TransactAnalyticsModule {

    public static TransactAnalytics transactAnalytics()
    {
        return new TransactAnalytics();
    }
}
