package com.welravel.skystore.core.util;

import android.util.Xml;

import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MaintenancePageXMLParser {
    public MaintenanceInfo parseMaintenancePage(byte[] content) throws IOException, XmlPullParserException {
        MaintenanceInfo maintenanceInfo = new MaintenanceInfo();
        XmlPullParser xmlPullParser = Xml.newPullParser();

        xmlPullParser.setInput(new ByteArrayInputStream(content), "UTF-8");

        // The loop runs until the end of the document.
        // Any heading that is not found stays unset.
        while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = xmlPullParser.getName();

            // Tag names are compared case-insensitively, so H1 and h1 both match.
            if (tagName.toLowerCase().equals("h1")) {
                maintenanceInfo.h1 = getText(xmlPullParser);
            } else if (tagName.toLowerCase().equals("h2")) {
                maintenanceInfo.h2 = getText(xmlPullParser);
            }
            // Any other element is entered so that headings nested inside it are found.
        }

        return maintenanceInfo;
    }

    /**
     * The parser must sit on a start tag whose only child is text. It is left on the next event,
     * normally the closing tag.
     */
    String getText(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.next();
        String text = parser.getText();
        parser.next();

        return text;
    }
}
