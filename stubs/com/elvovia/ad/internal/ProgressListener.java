/* Stand-in for the Five ad SDK's internal ProgressListener (stubs/, see README). */
package com.elvovia.ad.internal;

public interface ProgressListener {
    void setProgress(int progress, int maxProgress);
}
