/*
 * Posts a parental-PIN sync body to the adult-PIN endpoint and keeps the returned content for the
 * caller. run builds the request from module-supplied URL, queue and request factory. A success
 * stores the content and completes the block. An error fails the block directly, or, when it is an
 * unauthorized error, goes to the authentication error handler with the same request and the same
 * success and failure paths.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.module.model.AuthenticationErrorHandlerModule;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.models.user.pin.AdultPinContent;
import com.welravel.skystore.models.user.pin.AdultPinDto;
import com.welravel.skystore.models.user.pin.AdultPinSyncBody;
import com.welravel.skystore.services.platform.user.pin.PostAdultPinSync;

public class AdultPin extends BaseBlock {

    private final AdultPinSyncBody adultPinSyncBody;
    /**
     * Stays null until a response succeeds, so read it through getResult only after the complete
     * listener fires.
     */
    private AdultPinContent result;

    public AdultPin(AdultPinSyncBody adultPinSyncBody) {
        this.adultPinSyncBody = adultPinSyncBody;
    }

    @Override
    public void run() {
        final PostAdultPinSync postAdultPinSync = new PostAdultPinSync(
                SkyUrlProviderModule.skyUrlProvider().adultPin(),
                adultPinSyncBody,
                RequestQueueModule.requestQueue(),
                PostRequestFactoryModule.parentalPinPostRequestFactory()
        );
        postAdultPinSync.execute(this::onGetAdultPinSuccess, e -> {
            if(!AuthenticationErrorHandler.isUnauthorizedError(e)) {
                onGetAdultPinError();
            } else {
                // The request object is kept in a local so this handler can be given the very same
                // request instance.
                AuthenticationErrorHandlerModule.authenticationErrorHandler().handleAuthenticationError(
                        postAdultPinSync,
                        this::onGetAdultPinSuccess,
                        e1 -> onGetAdultPinError()
                );
            }
        });
    }

    private void onGetAdultPinSuccess(AdultPinDto adultPinDto) {
        result = adultPinDto.getContent();
        endOnSuccess(this);
    }

    private void onGetAdultPinError() {
        endOnFail(this);
    }

    public AdultPinContent getResult() {
        return result;
    }
}
