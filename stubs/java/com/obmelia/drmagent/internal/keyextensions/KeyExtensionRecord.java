// Stand-in for the DRM agent library's KeyExtensionRecord, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.keyextensions;

import com.lannebex.drmagent.DRMContent;

public final class KeyExtensionRecord {
    public KeyExtensionData keyExData;
    public String encryptionMethod;
    public KeyExtensionManager.EncryptionScheme scheme;
    public byte[] key;

    public static final class KeyExtensionData {
        public KeyExtensionManager.EncryptionScheme scheme;
        public byte[] header;
        public DRMContent content;
    }

    public static final class KeyInformationTag {
        public KeyExtensionRecord record;
        public int index;
    }
}
