/*
 * Holds two public text fields, h1 and h2, with no logic.
 */
package com.welravel.skystore.core.model.vo.server;

public class MaintenanceInfo {
    public String h1;
    public String h2;
}
