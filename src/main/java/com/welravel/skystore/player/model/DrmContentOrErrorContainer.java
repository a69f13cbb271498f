package com.welravel.skystore.player.model;

import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;

/**
 * This class represents the result of Configuring Drm. It contains either a configured DRM content,
 * or an DRM error if the configuration failed.
 */
public class DrmContentOrErrorContainer {
	// == Attributes ==
	final private DRMContent drmContent;
	final private DRMError drmError;

	// == Constructors ==
	private DrmContentOrErrorContainer(Builder builder) {
		// Nothing checks that only one of the two fields is set, so either, both or neither may be
		// null and callers must test both.
		drmContent = builder.drmContent;
		drmError = builder.drmError;

	}

	// == Methods ==
	public DRMContent getDrmContent() {
		return drmContent;
	}
	public DRMError getDrmError() {
		return drmError;
	}

	// == Builder Methods ==
	public static Builder Builder() {
		return new Builder();
	}
	/**
	 * Preloads a builder with both fields of an existing container, so one can be replaced while
	 * the other is kept.
	 */
	public static Builder Builder(DrmContentOrErrorContainer copy) {
		Builder builder = new Builder();
		builder.drmContent = copy.drmContent;
		builder.drmError = copy.drmError;

		return builder;
	}

	// == Builder Implementation ==
	public static final class Builder {
		private DRMContent drmContent;
		private DRMError drmError;

		private Builder() { }

		public Builder drmContent(DRMContent val) {
			drmContent = val;
			return this;
		}

		public Builder drmError(DRMError val) {
			drmError = val;
			return this;
		}

		public DrmContentOrErrorContainer build() {
			return new DrmContentOrErrorContainer(this);
		}
	}
}
