/*
 * Shows the web view dialog from a real activity and drives its back key through the key listener
 * set on the web view. While the web view has history, back goes back in it and returns true.
 * Without history, back dismisses the dialog and the fragment leaves the manager. Other keys
 * return false.
 */
package com.elvovia.ad.internal.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogFragmentTest {

    @Test
    public void showOpensTheUrlAndBackGoesBackThenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewDialogFragment.show(activity, "https://example.com/terms");
        // The dialog fragment is added by a transaction that runs only when the main looper is
        // idled.
        shadowOf(getMainLooper()).idle();
        WebViewDialogFragment fragment = (WebViewDialogFragment)
                activity.getFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG);
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        // The web view is the first child of the dialog's content area.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://example.com/terms", shadow.getLastLoadedUrl());

        // A page to go back to: back goes back in the web view and the dialog stays.
        shadow.setCanGoBack(true);
        assertTrue(back(webView));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(dialog.isShowing());
        // Other keys are left to the web view.
        assertFalse(keys(webView).onKey(webView, KeyEvent.KEYCODE_ENTER,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));

        // No page left: back closes the dialog.
        shadow.setCanGoBack(false);
        back(webView);
        // Dismissal and fragment removal are posted too, so the looper is idled before they are
        // checked.
        shadowOf(getMainLooper()).idle();
        // Still one: the closing back press does not call goBack.
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(dialog.isShowing());
        assertNull(activity.getFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG));
    }

    // The key listener set on the web view (Robolectric's WebView does not hand key events on to it).
    private static View.OnKeyListener keys(WebView webView) {
        // mListenerInfo and its mOnKeyListener are private fields of View, read by reflection.
        Object listenerInfo = ReflectionHelpers.getField(webView, "mListenerInfo");
        return ReflectionHelpers.getField(listenerInfo, "mOnKeyListener");
    }

    private static boolean back(WebView webView) {
        // Only the key-up event is sent.
        return keys(webView).onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
