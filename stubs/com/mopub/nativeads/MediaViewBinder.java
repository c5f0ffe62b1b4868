/* Stand-in for the MoPub SDK's MediaViewBinder; media and image ids are taken but unused, nothing is fetched (stubs/, see README). */
package com.mopub.nativeads;

public class MediaViewBinder {
    final int layoutId;
    final int titleId;
    final int textId;
    final int callToActionId;

    private MediaViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int callToActionId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        /**
         * MoPub's builder keeps this id and the two image ids below for its renderer to fill those
         * views.
         */
        public Builder mediaLayoutId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
