// Stand-in for the DRM agent library's Subtitle, which the tree lacks; written from its callers.
package com.lannebex.drmagent.subtitles;

public class Subtitle {
}
