/*
 * Holds two int values, a title and a drawable, which WishlistAdapter resolves as a string
 * resource and a drawable resource for its "show more" tile. Instances come from a Builder, either
 * fresh or seeded from an existing object.
 */
package com.welravel.skystore.presentation.Wishlist;

public class FindOutMoreVO {

    private int title;
    private int drawable;

    private FindOutMoreVO(Builder builder) {
        this.title = builder.title;
        this.drawable = builder.drawable;
    }

    public int getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }


    public static Builder Builder() {
        return new Builder();
    }

    /**
     * Copies both fields into a new builder, so changing the builder leaves the source object as
     * it was.
     */
    public static Builder Builder(FindOutMoreVO findOutMoreVO){
        Builder builderFrom = new Builder();
        builderFrom.title =findOutMoreVO.title;
        builderFrom.drawable =findOutMoreVO.drawable;
        return builderFrom;
    }

    public static final class Builder {
        private int title;
        private int drawable;

        private Builder() {
        }

        /**
         * Despite its name, this sets the title and returns the builder for chaining.
         */
        public Builder getTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder drawable(int drawable) {
            this.drawable = drawable;
            return this;
        }

        public FindOutMoreVO build() {
            return new FindOutMoreVO(this);
        }
    }

}
