/* Stand-in for the MoPub SDK's NativeErrorCode (stubs/, see README). */
package com.mopub.nativeads;

/**
 * Only two of the MoPub SDK's error codes.
 */
public enum NativeErrorCode {
    NETWORK_NO_FILL,
    NATIVE_ADAPTER_CONFIGURATION_ERROR
}
