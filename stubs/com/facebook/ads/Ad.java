/* Stand-in for the Facebook Audience Network SDK's Ad (stubs/, see README). */
package com.facebook.ads;

public interface Ad {
}
