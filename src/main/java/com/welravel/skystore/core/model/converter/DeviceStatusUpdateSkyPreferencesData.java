/*
 * Copies five device status fields into the shared preferences under fixed keys, replacing any
 * values stored there before. These are the lock flag, the device maximum, the next offline
 * licence expiry, the renewal date and the free device slots.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;
import com.welravel.skystore.support.preferences.SkyPreferences;

public class DeviceStatusUpdateSkyPreferencesData {

    public static void populateSkyPreferencesWithDeviceStatusInfo(DeviceStatusDto deviceStatusDto) {
        // Writes go to the module's shared preferences instance, not to one passed in.
        SkyPreferences skyPreferences = SkyPreferencesModule.skyPreferences();

        skyPreferences.addOrUpdateBoolean("deviceLocked", deviceStatusDto.getContent().isCurrentIsLocked());
        skyPreferences.addOrUpdateInt("max_device_count", deviceStatusDto.getContent().getMaximum());
        skyPreferences.addOrUpdateString("root_license_expiry_date", deviceStatusDto.getContent().getNextOfflineLicenseExpiryDate());
        skyPreferences.addOrUpdateString("offline_license_renewal_date", deviceStatusDto.getContent().getOfflineLicenseRenewalDate());
        skyPreferences.addOrUpdateInt("availableDeviceSlots", deviceStatusDto.getContent().getAvailable());
    }
}
