// Stand-in for the DRM agent library's DRMAgentListener, which the tree lacks; written from its callers.
package com.lannebex.drmagent;

/** Hears the agent's events for its contents: a subtitle to show (text, true) or to hide ("", false). */
public interface DRMAgentListener {
    void subtitleUpdate(DRMContent content, String text, boolean show);
}
