/* Stand-in for the nend SDK's banner NendAdView (stubs/, see README). */
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView {
    public enum NendError {
        FAILED_AD_REQUEST("Ad request failed.");

        private final String message;

        NendError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int spotId;
    private final String apiKey;
    private NendAdInformationListener listener;
    private NendError nendError;
    private boolean received;

    // A click on a received ad reports onClick.
    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
        setText("nend ad");
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (received && listener != null) listener.onClick(this);
        });
    }

    public void setListener(NendAdInformationListener listener) {
        this.listener = listener;
    }

    // A positive spot id with a non-blank api key gets onReceiveAd; otherwise onFailedToReceiveAd.
    public void loadAd() {
        // Decides without any network request, unlike the nend SDK, which fetches the ad from its
        // server.
        handler.post(() -> {
            received = spotId > 0 && apiKey != null && !apiKey.trim().isEmpty();
            nendError = received ? null : NendError.FAILED_AD_REQUEST;
            if (listener == null) return;
            if (received) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public NendError getNendError() {
        return nendError;
    }

    /**
     * Empty here, while the nend SDK's resume and pause restart and stop the ad's periodic reload.
     */
    public void resume() {
    }

    public void pause() {
    }
}
