/* Stand-in for the AdColony SDK's AdColonyAdSize (stubs/, see README). */
package com.adcolony.sdk;

public class AdColonyAdSize {
    /**
     * Only BANNER exists here; AdColony also defines other sizes such as MEDIUM_RECTANGLE.
     */
    public static final AdColonyAdSize BANNER = new AdColonyAdSize(50);

    final int heightDp;

    private AdColonyAdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
