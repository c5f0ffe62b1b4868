/* Stand-in for the Five ad SDK's internal ImageCache: decodes ad images once and hands out ImageViews (stubs/, see README). */
package com.elvovia.ad.internal.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvovia.ad.internal.ad.ImageResource;

import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    // Returns null when the image cannot be decoded.
    public synchronized ImageView load(Context context, ImageResource resource) {
        Bitmap bitmap = bitmaps.get(resource.path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(resource.path);
            if (bitmap == null) return null;
            bitmaps.put(resource.path, bitmap);
        }
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        return view;
    }
}
