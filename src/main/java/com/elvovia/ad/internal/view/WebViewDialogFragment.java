/*
 * Shows a web page in a full-screen, translucent dialog fragment. show stores the URL in the
 * fragment arguments under URL_KEY and shows the fragment with TAG. onCreateDialog builds a
 * WebView with JavaScript enabled and its own key listener. It loads the stored URL only when
 * arguments exist.
 */
package com.elvovia.ad.internal.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewDialogFragment extends DialogFragment {

    public static final String TAG = "com.elvovia.ad.internal.view.g";
    /**
     * Prefixed with the class name so the key does not clash with other bundle keys.
     */
    public static final String URL_KEY = WebViewDialogFragment.class.getName() + "bundle.key.url";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final WebView wv = new WebView(getActivity());
        // A plain WebViewClient keeps link navigation inside this WebView.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setOnKeyListener(new WebViewKeyListener(this, wv));

        Bundle args = getArguments();
        // A fragment created without show has no arguments; its dialog opens with nothing loaded.
        if (args != null) {
            wv.loadUrl(args.getString(URL_KEY));
        }
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(wv);
        return dialog;
    }

    public static void show(Activity activity, String url) {
        WebViewDialogFragment dialogFragment = new WebViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getFragmentManager(), TAG);
    }

}
