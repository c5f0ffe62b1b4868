/* Stand-in for the AdColony SDK's AdColonyZone (stubs/, see README). */
package com.adcolony.sdk;

/**
 * Empty here; AdColony's zone reports its id and validity.
 */
public class AdColonyZone {
    AdColonyZone() {
    }
}
