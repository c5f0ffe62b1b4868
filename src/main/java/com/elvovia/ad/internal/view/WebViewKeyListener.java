/*
 * Key listener that holds the dialog and its WebView. For the back key it goes back one page in
 * the WebView's history per release, and dismisses the dialog once no earlier page is left.
 */
package com.elvovia.ad.internal.view;

import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

// Back key in the dialog's WebView: goes back a page while there is one, otherwise closes the dialog.
public class WebViewKeyListener implements View.OnKeyListener {

    private final DialogFragment dialogFragment;
    private final WebView webView;

    public WebViewKeyListener(DialogFragment dialogFragment, WebView webView) {
        this.dialogFragment = dialogFragment;
        this.webView = webView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys return false, so the view handles them as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Acts once, on the key's release; the press is consumed too.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                dialogFragment.dismiss();
            }
        }
        return true;
    }
}
