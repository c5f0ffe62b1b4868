/*
 * Takes one loaded ad from play to a viewable finish and sends each event to the optional video
 * listener first, then to the owner. checkViewable runs on the main looper and polls every 200 ms
 * until the view is shown and not paused, then reports start. It then takes one more sample 1000
 * ms later, which decides between complete and finished. Load success and destroy cancel a pending
 * check and clear the reference.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Base of the workers behind banners and movie native ads. A loaded ad is shown as the worker's
 * view; after play() the viewable checker reports the start once the view is shown, and the finish
 * once it has stayed shown for VIEWABLE_TIME (complete) or not. Events go to the video listener
 * and to the owner.
 */
public abstract class NativeAdWorker extends AdNetworkWorkerCommon {
    private static final long VIEWABLE_CHECK_INTERVAL = 200L;
    private static final long VIEWABLE_TIME = 1000L;

    /**
     * Bound to the main looper, so the view checks run on the UI thread whichever thread calls
     * createViewableChecker.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mSdkVersion = "";
    private boolean mIsPlayStarted;
    private AdfurikunMovieNativeAdVideoListener mVideoListener;
    private Runnable mViewableChecker;
    private boolean mIsViewableStarted;
    private boolean mIsViewablePaused;

    public abstract String getAdNetworkKey();

    public abstract String getAdNetworkName();

    public abstract boolean isProvideTestMode();

    /** True when the network's SDK is present. */
    public abstract boolean isEnable();

    /** The network's ad view; null until an ad is there. */
    public abstract View getNativeAdView();

    @Override
    public void play() {
        setPlayStarted(true);
    }

    @Override
    public void destroy() {
        stopViewableChecker();
        mIsPlayStarted = false;
        // Cleared so that no listener callback follows destroy.
        mVideoListener = null;
        super.destroy();
    }

    void setAdfurikunNativeAdVideoListener(AdfurikunMovieNativeAdVideoListener listener) {
        mVideoListener = listener;
    }

    String getLoggingTag() {
        return getClass().getSimpleName();
    }

    /** Whether play has started for the loaded ad. */
    boolean isPlayStarted() {
        return mIsPlayStarted;
    }

    void setPlayStarted(boolean isPlayStarted) {
        mIsPlayStarted = isPlayStarted;
    }

    /** Sets the network SDK's version. */
    void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    String getSdkVersion() {
        return mSdkVersion;
    }

    /** Load success: a new ad, not played yet; the request is over. */
    void notifyLoadSuccess(AdfurikunMovieNativeAdInfo info) {
        // A check queued for the previous ad is removed first, so it cannot report a start or
        // finish against the new one.
        stopViewableChecker();
        mIsPlayStarted = false;
        mIsLoading = false;
        reportLoadSuccess(info);
    }

    /** Load failure; the request is over. */
    void notifyLoadFail(AdfurikunMovieError error, String adNetworkKey) {
        mIsLoading = false;
        LogUtil.debug_e("adfurikun", getLoggingTag() + ": load failed " + adNetworkKey + " " + (error != null ? error.getErrorType() : null));
        reportLoadFail(error);
    }

    void notifyClick() {
        if (mVideoListener != null) mVideoListener.onNativeMovieAdViewClicked(mAppId);
        reportPlayEvent(PlayEvent.Click);
    }

    void notifyMovieFailed(AdfurikunMovieError error) {
        if (mVideoListener != null) mVideoListener.onNativeMovieAdViewPlayFail(mAppId, error);
        reportPlayEvent(PlayEvent.Failed, error);
    }

    private void notifyMovieStart() {
        if (mVideoListener != null) mVideoListener.onNativeMovieAdViewPlayStart(mAppId);
        reportPlayEvent(PlayEvent.Start);
    }

    private void notifyMovieFinish(boolean isComplete) {
        if (mVideoListener != null) mVideoListener.onNativeMovieAdViewPlayFinish(mAppId, isComplete);
        reportPlayEvent(isComplete ? PlayEvent.Complete : PlayEvent.Finished);
    }

    /** Starts checking the view's visibility for the ad just played (once per ad). */
    void createViewableChecker() {
        // A check already queued is not restarted; the reference is cleared by stopViewableChecker
        // and by the finishing step of checkViewable.
        if (mViewableChecker != null) return;
        mIsViewableStarted = false;
        mViewableChecker = this::checkViewable;
        mHandler.post(mViewableChecker);
    }

    /** While the player is paused the ad does not count as viewable. */
    void pauseViewableChecker() {
        mIsViewablePaused = true;
    }

    void resumeViewableChecker() {
        mIsViewablePaused = false;
    }

    private void stopViewableChecker() {
        if (mViewableChecker != null) mHandler.removeCallbacks(mViewableChecker);
        mViewableChecker = null;
    }

    private void checkViewable() {
        View view = getNativeAdView();
        // A pause counts as not shown: during the first phase it delays the start, and at the 1000
        // ms sample it turns complete into finished.
        boolean isShown = !mIsViewablePaused && view != null && view.isShown();
        if (!mIsViewableStarted) {
            if (isShown) {
                mIsViewableStarted = true;
                notifyMovieStart();
                // The start callback may have stopped the checker and cleared the reference; then
                // nothing is reposted and no finish follows.
                if (mViewableChecker != null) mHandler.postDelayed(mViewableChecker, VIEWABLE_TIME);
            } else {
                mHandler.postDelayed(mViewableChecker, VIEWABLE_CHECK_INTERVAL);
            }
        } else {
            // The reference is cleared before the finish callback, so one start is followed by
            // exactly one finish. For example, shown at 0 ms gives start, and shown again at 1000
            // ms gives complete, hidden gives finished; visibility in between is never sampled.
            mViewableChecker = null;
            notifyMovieFinish(isShown);
        }
    }
}
