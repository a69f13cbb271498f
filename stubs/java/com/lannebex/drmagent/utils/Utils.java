// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.utils;

import android.util.Pair;

import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMScheme;
import com.lannebex.drmagent.PKIType;

import java.io.InputStream;
import java.util.List;

/** Argument checks: each throws DRMAgentException(INVALID_PARAMETER) when the value is unusable. */
public final class Utils {

    private Utils() {
    }

    public static void DEFENSE(final String name, final Object value) {
        if (value == null) {
            throw new DRMAgentException(name + " must not be null", DRMError.INVALID_PARAMETER);
        }
    }

    public static void DEFENSE_NO_NULL_ELEMENTS(final String name, final Object[] values) {
        DEFENSE(name, values);
        for (Object value : values) {
            if (value == null) {
                throw new DRMAgentException(name + " must not contain null elements", DRMError.INVALID_PARAMETER);
            }
        }
    }

    public static void VALIDATE_RAD(final byte[] runtimeActivationData) {
        if (runtimeActivationData == null || runtimeActivationData.length == 0) {
            throw new DRMAgentException("runtimeActivationData must not be null or empty", DRMError.INVALID_PARAMETER);
        }
    }

    public static void VALIDATE_MEDIA_PLAYER(final String mediaPlayer) {
        if (mediaPlayer == null || mediaPlayer.isEmpty()) {
            throw new DRMAgentException("mediaPlayer must not be null or empty", DRMError.INVALID_PARAMETER);
        }
    }

    public static void VALIDATE_DRM_DATA(final List<Pair<PKIType, InputStream>> pkiInformation,
                                         final DRMScheme[] drmSchemes) {
        DEFENSE("PKIInformation", pkiInformation);
        for (Pair<PKIType, InputStream> pair : pkiInformation) {
            if (pair == null || pair.first == null || pair.second == null) {
                throw new DRMAgentException("PKIInformation must not contain null entries", DRMError.INVALID_PARAMETER);
            }
        }
        DEFENSE_NO_NULL_ELEMENTS("drmSchemes", drmSchemes);
    }
}
