/*
 * Defines the five lifecycle calls a format must answer, plus two package-private fields for code
 * in this package.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * A format object that follows the lifecycle of the activity that holds it
 * (see AdfurikunSdk.registerLifeCycleObserver).
 */
public abstract class AdfurikunLifeCycleObserver {
    String mInfo;
    Activity mHolderActivity;

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();
}
