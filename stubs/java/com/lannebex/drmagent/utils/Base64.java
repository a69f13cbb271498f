// Stand-in for the DRM agent library's Base64, which the tree lacks; written from its callers.
package com.lannebex.drmagent.utils;

public final class Base64 {
    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
