/*
 * Resolves per-segment key information for HLS content by looking up the segment URI in the
 * content's manifest parser and reading the key record attached to that entry. When an entry has
 * no record and is not marked clear, a record is built from the MS_PR_HLS entry stored under a
 * fixed ID in the map given to setKeyInfos, so that map must be set before lookups. For
 * AES-128-CTR the result carries an IV (KRYPTON only), the DRM header and a DRMContent copy, which
 * is cached on the shared KeyExtensionData.
 */
package com.obmelia.drmagent.internal.keyextensions;

import com.obmelia.drmagent.internal.AesCtrUtil;
import com.obmelia.drmagent.internal.DRMContentImpl;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionRecord.KeyExtensionData;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionRecord.KeyInformationTag;
import com.obmelia.drmagent.internal.source.ManifestEntry;
import com.obmelia.drmagent.internal.source.hlsparser.HlsManifestParser;
import com.obmelia.drmagent.internal.source.hlssource.HlsMediaSource;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;

import java.util.Arrays;
import java.util.Map;

public final class KeyExtensionManager {
	private static String logTag = "KeyExtensionManager";

	private Map<String, KeyExtensionData> keyInfos;
	private EncryptionScheme extensionType = EncryptionScheme.NONE;

	public final EncryptionScheme getExtensionType() {
		return extensionType;
	}

	public final void setExtensionType(EncryptionScheme encryptionScheme) {
		this.extensionType = encryptionScheme;
	}

	/**
	 * The map is shared, not copied; getKeyInformation calls isEmpty on it for untagged entries,
	 * so it must be set first.
	 */
	public final void setKeyInfos(Map<String, KeyExtensionData> keyInfos) {
		this.keyInfos = keyInfos;
	}

	/*
	 * Resolves the key information for the manifest entry with the given URI.
	 * Returns null for clear segments and for entries without encryption
	 * information.
	 */
	public final KeyInformation getKeyInformation(DRMContent contentInstance,
			String uri) {
		DRMContentImpl imp = (DRMContentImpl) contentInstance;
		HlsMediaSource mediaSrc = (HlsMediaSource) imp.getMediaManifest();
		HlsManifestParser manifestParser = mediaSrc.getParser();
		ManifestEntry entry = null;
		try {
			entry = manifestParser.getEntry(uri);
		} catch (Exception ex) {
			// The error is reported through the content, entry stays null, and the method falls
			// through to return null.
			imp.handleError(ex instanceof DRMAgentException?((DRMAgentException) ex).getDRMError(): DRMError.UNEXPECTED_CONTENT_ERROR, ex);
		}
		if (entry != null) {
			KeyInformationTag infoTag = (KeyInformationTag) entry.get("KEY_INFORMATION_TAG");
			KeyExtensionRecord ext = null;
			if (infoTag == null) {
				// A clear-segment marker wins before keyInfos is consulted, so clear segments
				// never get key information.
				if (entry.get("KEY_EXTENSIONS_CLEAR_SEGMENT") != null) {
					return null;
				}
				if (keyInfos.isEmpty()) {
					new StringBuilder("No encryption information available for ")
							.append(entry.getUri());
					return null;
				}
				KeyExtensionData data = keyInfos.get("00000000-0000-0000-0000-000000000000");
				// Data with any other scheme leaves ext null, so the method returns null for that
				// entry.
				if (data != null && data.scheme == EncryptionScheme.MS_PR_HLS) {
					ext = new KeyExtensionRecord();
					ext.keyExData = data;
					ext.encryptionMethod = "AES-128-CTR";
					ext.scheme = EncryptionScheme.MS_PR_HLS;
				}
			} else {
				ext = infoTag.record;
			}
			if (ext == null) {
				return null;
			} else {
				KeyInformation keyInfo = new KeyInformation();
				keyInfo.encryptionMethod = ext.encryptionMethod;
				keyInfo.headlessType = ext.scheme;
				// For any other method the result holds only the method and scheme; iv, drmHeader
				// and drmContentInstance stay null.
				if ("AES-128-CTR".equals(ext.encryptionMethod)) {
					switch (ext.scheme) {
					case KRYPTON:
						// IV: first 8 bytes advanced by the segment index, last 8 bytes kept
						byte[] encryptedKey = ext.key;
						// infoTag is non-null here because the record built from keyInfos is
						// always MS_PR_HLS, so only a tagged entry reaches KRYPTON.
						int index = infoTag.index;
						byte[] keyBytes = new byte[8];
						System.arraycopy(encryptedKey, 0, keyBytes, 0, 8);
						long baseKey = AesCtrUtil.toLong(keyBytes);
						// If the first eight bytes give 5 and index is 3, bytes 0-7 of the IV
						// encode 8 while bytes 8-15 are copied unchanged; the long addition wraps
						// on overflow.
						long newKey = baseKey + index;
						byte[] r = AesCtrUtil.toBytes(newKey);
						keyBytes = new byte[16];
						System.arraycopy(r, 0, keyBytes, 0, 8);
						System.arraycopy(encryptedKey, 8, keyBytes, 8, 8);
						keyInfo.iv = keyBytes;
						// falls through: KRYPTON also takes the DRM header
					case MS_PR_HLS:
						keyInfo.drmHeader = ext.keyExData.header;
						break;
					default:
						break;
					}
					// The first lookup for a given key data creates the content copy and later
					// segments sharing it reuse that copy.
					if (ext.keyExData.content == null) {
						ext.keyExData.content =
								DRMContentImpl.copyWithHeader(imp, keyInfo.drmHeader);
					}
					keyInfo.drmContentInstance = ext.keyExData.content;
				}

				return keyInfo;
			}
		}
		return null;
	}

	/**
	 * equals and hashCode compare iv, drmHeader, encryptionMethod and headlessType but ignore
	 * drmContentInstance.
	 */
	public static class KeyInformation {
		public byte[] iv, drmHeader;
		public String encryptionMethod;
		public DRMContent drmContentInstance;

		public EncryptionScheme headlessType = EncryptionScheme.NONE;

		public int getHeadlessType() {
			return headlessType.ordinal();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof KeyInformation))
				return false;

			KeyInformation that = (KeyInformation) o;

			if (!Arrays.equals(drmHeader, that.drmHeader))
				return false;
			if (encryptionMethod != null ? !encryptionMethod.equals(that.encryptionMethod)
					: that.encryptionMethod != null)
				return false;
			if (!Arrays.equals(iv, that.iv))
				return false;
			return headlessType == that.headlessType;
		}

		@Override
		public int hashCode() {
			int result = iv != null ? Arrays.hashCode(iv) : 0;
			result = 31 * result + (drmHeader != null ? Arrays.hashCode(drmHeader) : 0);
			result = 31 * result + (encryptionMethod != null ? encryptionMethod.hashCode() : 0);
			result = 31 * result + (headlessType.ordinal());
			return result;
		}
	}

	/**
	 * Ordinals are returned by getHeadlessType and mixed into hashCode, so reordering constants
	 * changes those values.
	 */
	public enum EncryptionScheme {
		NONE, KRYPTON, MS_PR_HLS
	}
}
