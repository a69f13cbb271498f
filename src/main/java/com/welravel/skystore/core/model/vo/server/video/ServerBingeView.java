/*
 * Holds a list of resume targets and a playback position in whole seconds.
 */
package com.welravel.skystore.core.model.vo.server.video;

import com.welravel.skystore.core.model.vo.server.entitlement.ServerEntitlementContentsResume;

import java.util.Collections;
import java.util.List;

public class ServerBingeView {
  private List<ServerEntitlementContentsResume> targets;
  private int positionInSeconds;

    public ServerBingeView(List<ServerEntitlementContentsResume> targets, int positionInSeconds) {
        this.targets = targets;
        this.positionInSeconds = positionInSeconds;
    }

    public ServerBingeView() {
    }

    public List<ServerEntitlementContentsResume> getTargets() {
        // Never returns null: a missing list becomes an empty list. A present list is wrapped
        // read-only, so callers cannot add or remove targets through it, though changes made to
        // the underlying list still show through the wrapper.
        return null == targets ? Collections.<ServerEntitlementContentsResume>emptyList() : Collections.unmodifiableList(targets);
    }

    public int getPositionInSeconds() {
        return positionInSeconds;
    }
}
