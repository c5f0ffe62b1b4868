/* Stand-in for the MoPub SDK's LifecycleListener (stubs/, see README). */
package com.mopub.common;

public interface LifecycleListener {
}
