/*
 * Declares no fields, so an instance carries no data at all.
 */
package com.welravel.skystore.core.model.vo.server;

public class ServerEmptyRequest {
}
