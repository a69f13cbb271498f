// Stand-in for the DRM agent library's DomainRequest, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.entitlement;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A PlayReady initiator: its operation and the elements the agent reads, taken from its XML. */
public final class DomainRequest {
    public static final class DomainOperation {
        public static final int WEB_INITIATOR = 0;
        public static final int JOIN_DOMAIN = 1;
        public static final int LEAVE_DOMAIN = 2;
    }

    private final String xml;

    public DomainRequest(byte[] data) {
        xml = new String(data, StandardCharsets.UTF_8);
    }

    public int getOperation() {
        return xml.contains("<JoinDomain") ? DomainOperation.JOIN_DOMAIN
                : xml.contains("<LeaveDomain") ? DomainOperation.LEAVE_DOMAIN : DomainOperation.WEB_INITIATOR;
    }

    private String element(String name) {
        final Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    public String getServiceId() {
        return element("ServiceID");
    }

    public String getAccountId() {
        return element("AccountID");
    }

    public String getCustomData() {
        return element("CustomData");
    }

    public String getRedirectUrl() {
        return element("DomainController");
    }

    public String getContentHeader() {
        return element("Header");
    }
}
