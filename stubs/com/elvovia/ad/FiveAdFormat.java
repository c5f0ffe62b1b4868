/* Stand-in for the Five ad SDK's FiveAdFormat (stubs/, see README). */
package com.elvovia.ad;

public enum FiveAdFormat {
    VIDEO_REWARD,
    W320_H180,
    CUSTOM_LAYOUT
}
