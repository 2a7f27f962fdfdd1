package com.mivorio.dev888258.app1051148;

/**
 * Ad stand-in: the names of the banner slots. No ad network is part of this build.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public static final class AdSlots {
        public static final String CONTENT_BANNER = "content_banner";

        private AdSlots() {
        }
    }
}
