/* Stand-in for the Five ad SDK's internal ImageResource: an image file of an ad (stubs/, see README). */
package com.elvovia.ad.internal.ad;

public class ImageResource {
    public final String path;

    public ImageResource(String path) {
        this.path = path;
    }
}
