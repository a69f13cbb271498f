/*
 * Feeds a small HTML page, as UTF-8 bytes, to MaintenancePageXMLParser and checks the h1 and h2
 * fields of the MaintenanceInfo it returns.
 */
package com.welravel.skystore.core.util;

import static org.junit.Assert.assertEquals;

import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * The maintenance page's headings are read from inside the page's elements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MaintenancePageXMLParserTest {

    @Test
    public void readsTheHeadingsOfThePage() throws Exception {
        // The title and the paragraph sit around the headings, so h1 and h2 must come from the
        // elements of those tags, not from the first or next text in the page.
        MaintenanceInfo info = new MaintenancePageXMLParser().parseMaintenancePage(
                "<html><head><title>Sky Store</title></head><body><h1>Down for maintenance</h1><p>Sorry.</p><h2>Back soon</h2></body></html>"
                        .getBytes(StandardCharsets.UTF_8));

        assertEquals("Down for maintenance", info.h1);
        assertEquals("Back soon", info.h2);
    }
}
