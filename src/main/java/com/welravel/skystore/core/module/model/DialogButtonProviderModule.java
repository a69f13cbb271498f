/*
 * Creates the button providers for three context menus. Each call returns a new provider that is
 * built from the app resources, plus a downloads repository or an entitlement state builder where
 * that provider needs one.
 */
package com.welravel.skystore.core.module.model;

import com.welravel.skystore.core.model.dialogbutton.DialogButtonProvider;
import com.welravel.skystore.core.model.dialogbutton.DownloadsTabP3ContextMenuButtonProvider;
import com.welravel.skystore.core.model.dialogbutton.MyLibraryExpiredButtonProvider;
import com.welravel.skystore.core.model.dialogbutton.PDPContextMenuProvider;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;

public class DialogButtonProviderModule {

    /**
     * Needs only the resources; both of its type parameters are Void.
     */
    public static DialogButtonProvider<Void, Void> myLibraryExpiredMenuBuilder() {
        return new MyLibraryExpiredButtonProvider(MainAppModule.resources());
    }
    public static DialogButtonProvider<EntitlementStateVO, String> pdpContextMenuBuilder() {
        // Of the three providers, only this one is given the downloads repository.
        return new PDPContextMenuProvider(MainAppModule.resources(), DownloadsRepositoryModule.downloadsRepository());
    }

    public static DialogButtonProvider<DrmDownload, String> downloadsTabP3ContextMenuButtonBuilder() {
        // Receives the entitlement state builder, and its first type parameter is DrmDownload
        // rather than EntitlementStateVO.
        return new DownloadsTabP3ContextMenuButtonProvider(MainAppModule.resources(), EntitlementStateBuilderModule.entitlementStateBuilder());
    }
}
