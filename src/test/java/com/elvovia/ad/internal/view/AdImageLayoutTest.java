/*
 * Checks how AdImageLayout builds its two images from a custom layout and sizes the end image by
 * progress. The test images are real PNG files written to the cache directory, which native
 * graphics mode lets Robolectric encode and decode.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.elvovia.ad.internal.ad.ImageResource;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayout;
import com.elvovia.ad.internal.cache.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdImageLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static ImageResource png(Context context, String name, int color) throws Exception {
        // A 40x10 bitmap of one color, compressed at quality 100 and wrapped as a file-path image
        // resource.
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), png.toByteArray());
        return new ImageResource(file.getPath());
    }

    @Test
    public void showsBothImagesAndProgressWidensTheEndImage() throws Exception {
        AdImageLayout layout = new AdImageLayout(context, new ImageCache(),
                new CustomLayout(png(context, "start.png", Color.GRAY), png(context, "end.png", Color.RED)));
        assertEquals(2, layout.getChildCount());
        assertSame(layout.startImage, layout.getChildAt(0));
        assertSame(layout.endImage, layout.getChildAt(1));
        // Before any progress the end image takes no width.
        assertEquals(0, layout.endImage.getLayoutParams().width);

        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 100);
        // Progress 30 of 120 is a quarter, and a quarter of the 400 px width gives the expected
        // 100 px.
        layout.setProgress(30, 120);
        assertEquals(100, layout.endImage.getLayoutParams().width);
    }

    @Test
    public void addsNeitherImageWhenOneDoesNotLoad() throws Exception {
        AdImageLayout layout = new AdImageLayout(context, new ImageCache(),
                new CustomLayout(png(context, "start.png", Color.GRAY), new ImageResource("/no/such.png")));
        // A missing end file leaves the start image out too, and setProgress must still run when
        // there is no child to size.
        assertEquals(0, layout.getChildCount());
        layout.setProgress(30, 120);
    }
}
