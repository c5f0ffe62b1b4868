/* Stand-in for the Five ad SDK's internal AdError2 (stubs/, see README). */
package com.elvovia.ad.internal;

public class AdError2 {
    public final String message;

    public AdError2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError2: " + message;
    }
}
