/*
 * Eight data-free commands covering download queue control, deletion, licence removal and service
 * start and stop.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

public enum DrmDownloadServiceCommand {

    QUEUE,
    PAUSE,
    RESUME,
    DELETE,
    DELETE_ALL,
    SERVICE_START,
    SERVICE_STOP,
    DELETE_LICENSES,
    ;
}
