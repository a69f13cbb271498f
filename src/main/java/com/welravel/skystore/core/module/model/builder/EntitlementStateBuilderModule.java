/*
 * Supplies an entitlement state builder wired to the account manager and the downloads repository
 * from their modules. Each call constructs a new SkyEntitlementStateBuilder.
 */
package com.welravel.skystore.core.module.model.builder;

import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.SkyEntitlementStateBuilder;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;

public class EntitlementStateBuilderModule {
    @Deprecated
    public static EntitlementStateBuilder entitlementStateBuilder() {
        return new SkyEntitlementStateBuilder(AccountManagerModule.skyAccountManager(), DownloadsRepositoryModule.downloadsRepository());
    }
}
