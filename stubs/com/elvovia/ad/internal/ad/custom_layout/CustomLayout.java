/* Stand-in for the Five ad SDK's internal CustomLayout: the start and end images of a custom layout (stubs/, see README). */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.ImageResource;

public class CustomLayout {
    public final ImageResource startImage;
    public final ImageResource endImage;

    public CustomLayout(ImageResource startImage, ImageResource endImage) {
        this.startImage = startImage;
        this.endImage = endImage;
    }
}
