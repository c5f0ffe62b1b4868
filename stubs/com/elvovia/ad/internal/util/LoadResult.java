/* Stand-in for the Five ad SDK's internal LoadResult: a value or an error (stubs/, see README). */
package com.elvovia.ad.internal.util;

import com.elvovia.ad.internal.AdError2;

public class LoadResult {
    public final boolean success;
    public final Object value;
    public final AdError2 error;

    private LoadResult(boolean success, Object value, AdError2 error) {
        this.success = success;
        this.value = value;
        this.error = error;
    }

    public static LoadResult ofValue(Object value) {
        return new LoadResult(true, value, null);
    }

    public static LoadResult ofError(AdError2 error) {
        return new LoadResult(false, null, error);
    }
}
