package com.welravel.skystore.presentation.transact;

import static org.junit.Assert.assertEquals;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.SkyResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The message a refused payment shows: the server's error type names its label (the last path
 * segment in camel case after the prefix); a type with no label, or no type at all (no answer),
 * gives the prefix's default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class ApiErrorUtilsTest {

    @Test
    public void theErrorTypeNamesTheLabelAndUnknownTypesFallBackToTheDefault() {
        SkyResources resources = MainAppModule.resources();
        String declined = resources.getString(R.string.paymentError_paymentDeclined);
        String fallback = resources.getString(R.string.paymentError_default);

        assertEquals(declined, ApiErrorUtils.getLabelFor(resources, "/api/v2/errors/types/payment-declined", "paymentError"));
        assertEquals(declined, ApiErrorUtils.getLabelFor(resources, "payment-declined", "paymentError"));
        assertEquals(fallback, ApiErrorUtils.getLabelFor(resources, "/api/v2/errors/types/card-expired", "paymentError"));
        assertEquals(fallback, ApiErrorUtils.getLabelFor(resources, null, "paymentError"));
    }
}
