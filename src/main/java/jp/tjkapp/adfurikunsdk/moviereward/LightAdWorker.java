/*
 * Keeps the per-ad flags shared by rectangle and native workers and turns network callbacks into
 * owner reports. A load success clears the play, finish, view-through and replay flags and ends
 * loading before it reports. A load failure only ends loading. Once the subclass shows the ad,
 * createViewableChecker polls getAdView() and reports Start when the view is on screen.
 * setViewThrough reports Complete at most once between load successes, and destroy stops the
 * checker before the common teardown.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.view.View;

/**
 * Base of the workers behind AdfurikunRectangle and AdfurikunNativeAd. The format sets native mode
 * before initWorker(); otherwise the worker serves a rectangle. Load results and play events go to
 * the owner through AdNetworkWorkerCommon.
 */
public abstract class LightAdWorker extends AdNetworkWorkerCommon {
    /**
     * Evaluated per instance, so it holds the concrete subclass's simple name; getUnitName()
     * returns the same text.
     */
    protected final String LOG_PREFIX = getClass().getSimpleName();

    /** The package name of the settings entry (LightAdWorker_6018 reads it). */
    protected String packageName;

    private String mSdkVersion = "";
    private boolean mIsNativeAd;
    private boolean mIsPlayStarted;
    private boolean mIsFinished;
    private boolean mIsViewThrough;
    private boolean mIsReplay;
    private ViewableChecker mViewableChecker;

    public abstract String getAdNetworkKey();

    public abstract String getAdNetworkName();

    public abstract boolean isEnable();

    public abstract boolean isProvideTestMode();

    /** The view the format shows, or null when the ad's parts are shown instead. */
    public abstract View getAdView();

    public String getSdkVersion() {
        return mSdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public String getUnitName() {
        return LOG_PREFIX;
    }

    public boolean isNativeAd() {
        return mIsNativeAd;
    }

    public void setNativeAd(boolean isNativeAd) {
        mIsNativeAd = isNativeAd;
    }

    public boolean isPlayStarted() {
        return mIsPlayStarted;
    }

    public void setPlayStarted(boolean isPlayStarted) {
        mIsPlayStarted = isPlayStarted;
    }

    /** True once the current ad was watched to its end; later start events are not reported. */
    public boolean isFinished() {
        return mIsFinished;
    }

    public boolean isViewThrough() {
        return mIsViewThrough;
    }

    /** A view-through finishes the play: the owner hears it once per ad. */
    public void setViewThrough(boolean isViewThrough) {
        mIsViewThrough = isViewThrough;
        // mIsFinished is cleared only by notifyLoadSuccess, so a second setViewThrough(true) for
        // the same ad reports nothing, and setViewThrough(false) does not undo a finish.
        if (isViewThrough && !mIsFinished) {
            mIsFinished = true;
            reportPlayEvent(PlayEvent.Complete);
        }
    }

    public boolean isReplay() {
        return mIsReplay;
    }

    public void setReplay(boolean isReplay) {
        mIsReplay = isReplay;
    }

    /** Sizes the worker's view for the format's content size. */
    public void setup(int contentWidth, int contentHeight) {
    }

    public void changeAdSize(int width, int height) {
    }

    @Override
    public void destroy() {
        // Stopping before dropping the reference removes any check still queued on the main
        // looper, so no Start can follow destroy.
        stopViewableChecker();
        mViewableChecker = null;
        super.destroy();
    }

    /** Starts watching the ad view; play start is reported once it is on screen. */
    protected void createViewableChecker() {
        // Cancels a check still pending from an earlier checker, so two checkers never both report
        // Start for one view.
        stopViewableChecker();
        mViewableChecker = new ViewableChecker(this::getAdView, this::notifyStart);
        mViewableChecker.start();
    }

    protected void startViewableChecker() {
        // A checker that has already seen the view ignores start(), so resuming after a stop never
        // reports Start twice.
        if (mViewableChecker != null) {
            mViewableChecker.start();
        }
    }

    protected void stopViewableChecker() {
        if (mViewableChecker != null) {
            mViewableChecker.stop();
        }
    }

    protected void notifyLoadSuccess(Object info) {
        // These flags describe the ad being replaced; they are cleared before the report so the
        // owner's handler already sees the new ad as unplayed.
        mIsPlayStarted = false;
        mIsFinished = false;
        mIsViewThrough = false;
        mIsReplay = false;
        mIsLoading = false;
        reportLoadSuccess(info);
    }

    protected void notifyLoadFail(AdfurikunMovieError error) {
        mIsLoading = false;
        reportLoadFail(error);
    }

    /** A load failure with the network's own error code. */
    protected void notifyLoadFail(AdfurikunMovieError error, int errorCode) {
        // The network's raw code is sent under the worker's key first; the one-argument overload
        // then ends loading and reports the error.
        sendLoadFail(getAdNetworkKey(), errorCode, error.getErrorMessage());
        notifyLoadFail(error);
    }

    protected void notifyStart() {
        reportPlayEvent(PlayEvent.Start);
    }

    protected void notifyClick() {
        reportPlayEvent(PlayEvent.Click);
    }
}
