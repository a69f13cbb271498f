// Stand-in for the DRM agent library's HlsManifestParser, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source.hlsparser;

import com.obmelia.drmagent.internal.keyextensions.KeyExtensionCollector;
import com.obmelia.drmagent.internal.source.ManifestEntry;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMScheme;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an HLS playlist: a master playlist's variants and media, a media playlist's segments and keys.
 * A resource that is no playlist is read as a media playlist of one segment, itself.
 */
public final class HlsManifestParser {
    public static final class Attribute {
        public final String value;

        Attribute(String value) {
            this.value = value;
        }
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final String PLAYREADY = "com.microsoft.playready";

    private final URL url;
    public boolean isMaster;
    public String playlistText;
    public String playlistEntry;
    private HlsManifestParser parent;
    private HlsMediaType type = HlsMediaType.VIDEO;
    private int flags;
    private boolean complete;
    private boolean includeNonPlayReadyHeaders;
    private KeyExtensionCollector keyExtensionCollector;
    private final Map<String, Attribute> attributes = new LinkedHashMap<>();
    private final List<HlsManifestParser> children = new ArrayList<>();
    private final Map<String, ManifestEntry> entries = new LinkedHashMap<>();
    private final Map<DRMScheme, byte[]> headers = new HashMap<>();

    public HlsManifestParser(URL url) {
        this.url = url;
    }

    public HlsManifestParser(URL url, String playlistText) {
        this.url = url;
        this.playlistText = playlistText;
    }

    public void setIncludeNonPlayReadyHeaders(Boolean include) {
        includeNonPlayReadyHeaders = include;
    }

    public void setLogLevel(Integer level) {
    }

    public void setDumpManifest(Boolean dump) {
    }

    public void setKeyExtensionCollector(KeyExtensionCollector collector) {
        keyExtensionCollector = collector;
    }

    /** Downloads this playlist and, for a master playlist, each variant's and medium's. */
    public void loadSubManifests() throws IOException {
        if (!complete) {
            try (InputStream in = url.openStream()) {
                setContent(in.readAllBytes());
            }
            parse();
        }
        for (HlsManifestParser child : children) child.loadSubManifests();
    }

    public void setContent(byte[] content) {
        playlistText = new String(content, StandardCharsets.UTF_8);
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    public void parse() throws IOException {
        entries.clear();
        children.clear();
        if (playlistText == null || !playlistText.startsWith("#EXTM3U")) {
            entries.put(url.toString(), new ManifestEntry(url.toString()));
            return;
        }
        String pending = null;
        for (String line : playlistText.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                isMaster = true;
                pending = line;
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                isMaster = true;
                final HlsManifestParser media = child(line, attributes(line).get("URI"));
                final Attribute kind = media.attributes.get("TYPE");
                media.type = kind != null && kind.value.equals("SUBTITLES") ? HlsMediaType.SUBTITLES : HlsMediaType.AUDIO;
            } else if (line.startsWith("#EXT-X-KEY:")) {
                final Map<String, Attribute> key = attributes(line);
                final Attribute format = key.get("KEYFORMAT");
                final Attribute uri = key.get("URI");
                if (uri != null && uri.value.startsWith("data:") && format != null
                        && (format.value.equals(PLAYREADY) || includeNonPlayReadyHeaders)) {
                    headers.put(format.value.equals(PLAYREADY) ? DRMScheme.PLAYREADY : DRMScheme.WIDEVINE,
                            Base64.getDecoder().decode(uri.value.substring(uri.value.indexOf(',') + 1)));
                }
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                if (pending != null) {
                    child(pending, new Attribute(line));
                    pending = null;
                } else {
                    final String segment = new URL(url, line).toString();
                    entries.put(segment, new ManifestEntry(segment));
                }
            }
        }
    }

    private HlsManifestParser child(String line, Attribute uri) throws IOException {
        final HlsManifestParser child = new HlsManifestParser(uri == null ? url : new URL(url, uri.value));
        child.attributes.putAll(attributes(line));
        child.playlistEntry = line;
        child.parent = this;
        child.includeNonPlayReadyHeaders = includeNonPlayReadyHeaders;
        child.keyExtensionCollector = keyExtensionCollector;
        children.add(child);
        return child;
    }

    private static Map<String, Attribute> attributes(String line) {
        final Map<String, Attribute> map = new LinkedHashMap<>();
        final Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) map.put(m.group(1), new Attribute(m.group(2).replace("\"", "")));
        return map;
    }

    public boolean isPlayReadyProtected() {
        if (headers.containsKey(DRMScheme.PLAYREADY)) return true;
        for (HlsManifestParser child : children) if (child.isPlayReadyProtected()) return true;
        return false;
    }

    /** The scheme's header from the playlists' keys; an empty header when they carry none. */
    public byte[] getDRMHeader(DRMScheme scheme) {
        if (headers.containsKey(scheme)) return headers.get(scheme);
        for (HlsManifestParser child : children) {
            final byte[] header = child.getDRMHeader(scheme);
            if (header.length > 0) return header;
        }
        return new byte[0];
    }

    public URL getPlaylistUrl() {
        return url;
    }

    public URL getUri() {
        return url;
    }

    public HlsManifestParser getParent() {
        return parent;
    }

    public void setParent(HlsManifestParser parent) {
        this.parent = parent;
    }

    public List<HlsManifestParser> getChildren() {
        return children;
    }

    public HlsManifestParser findVariant(String uri) {
        for (HlsManifestParser child : children) if (child.url.toString().equals(uri)) return child;
        return null;
    }

    public HlsManifestParser getVariant(DRMContent.VideoQualityLevel level) {
        for (HlsManifestParser child : children) {
            if (child.type == HlsMediaType.VIDEO && level != null && child.getBandwidth() == level.mBitRate) return child;
        }
        return this;
    }

    public ManifestEntry getEntry(String uri) {
        final ManifestEntry entry = entries.get(uri);
        if (entry != null) return entry;
        for (HlsManifestParser child : children) {
            final ManifestEntry found = child.getEntry(uri);
            if (found != null) return found;
        }
        return null;
    }

    public Map<String, Attribute> getAttributes() {
        return attributes;
    }

    public int getBandwidth() {
        final Attribute bandwidth = attributes.get("BANDWIDTH");
        return bandwidth == null ? 0 : Integer.parseInt(bandwidth.value);
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public HlsMediaType getType() {
        return type;
    }

    private String name() {
        final Attribute name = attributes.get("NAME");
        return name == null ? null : name.value;
    }

    public DRMContent.AudioTrack getAudioName() {
        final DRMContent.AudioTrack track = new DRMContent.AudioTrack();
        track.mName = name();
        return track;
    }

    public DRMContent.SubtitleTrack getSubtitleName() {
        final DRMContent.SubtitleTrack track = new DRMContent.SubtitleTrack();
        track.mName = name();
        return track;
    }
}
