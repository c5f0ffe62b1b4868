/* Stand-in for the Facebook Audience Network SDK's NativeBannerAdView (stubs/, see README). */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeBannerAdView {
    public enum Type {
        /**
         * Only the 100 dp type is defined here; the library's enum also has 50 and 120 dp heights.
         */
        HEIGHT_100(100);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    // Icon, title and description, and call-to-action in a row; the whole row is registered for clicks.
    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attrs) {
        int height = (int) (type.heightDp * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(attrs.backgroundColor);
        row.setMinimumHeight(height);
        AdIconView icon = new AdIconView(context);
        row.addView(icon, new LinearLayout.LayoutParams(height, height));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(context, ad.getAdvertiserName(), attrs.titleTextColor));
        texts.addView(text(context, ad.getAdBodyText(), attrs.descriptionTextColor));
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView button = text(context, ad.getAdCallToAction(), attrs.buttonTextColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(attrs.buttonColor);
        background.setStroke(2, attrs.buttonBorderColor);
        button.setBackground(background);
        row.addView(button);
        ad.registerViewForInteraction(row, icon);
        return row;
    }

    private static TextView text(Context context, String value, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        return view;
    }
}
