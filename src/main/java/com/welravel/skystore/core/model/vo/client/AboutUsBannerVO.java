/*
 * Immutable holder for an about-us banner's top and bottom text and its image and video endpoints.
 * The constructor is private, so instances come only from the nested Builder. Each Builder setter
 * stores one value and returns the same builder, so calls chain in any order. build() copies the
 * current values into a new banner, and any field never set stays null.
 */
package com.welravel.skystore.core.model.vo.client;

public class AboutUsBannerVO {
    private final String id;
    private final String topText;
    private final String bottomText;
    private final String imageEndpoint;
    private final String videoEndpoint;

    public String getId() {
        return id;
    }

    public String getVideoEndpoint() {
        return videoEndpoint;
    }

    public String getImageEndpoint() {
        return imageEndpoint;
    }

    public String getTopText() {
        return topText;
    }

    public String getBottomText() {
        return bottomText;
    }

    /**
     * Copies each builder field once, so changing the builder after build() leaves this banner
     * unchanged, and further build() calls produce separate objects.
     */
    private AboutUsBannerVO(Builder builder) {
        id = builder.id;
        topText = builder.topText;
        bottomText = builder.bottomText;
        imageEndpoint = builder.imageEndpoint;
        videoEndpoint = builder.videoEndpoint;
    }


    public static class Builder {
        private String id;
        private String topText;
        private String bottomText;
        private String imageEndpoint;
        private String videoEndpoint;

        public Builder() {
        }

        public static Builder aFindOutMoreBannerVO() {
            return new Builder();
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }


        public Builder videoEndpoint(String videoEndpoint) {
            this.videoEndpoint = videoEndpoint;
            return this;
        }

        public Builder topText(String topText) {
            this.topText = topText;
            return this;
        }

        public Builder imageEndpoint(String imageEndpoint) {
            this.imageEndpoint = imageEndpoint;
            return this;
        }

        public Builder bottomText(String bottomText) {
            this.bottomText = bottomText;
            return this;
        }

        public AboutUsBannerVO build() {
            return new AboutUsBannerVO(this);
        }
    }
}
