/* Stand-in for the Five ad SDK's AdListener2 (stubs/, see README). */
package com.elvovia.ad;

import com.elvovia.ad.internal.AdError2;

public interface AdListener2 {
    void onError(AdError2 error);
}
