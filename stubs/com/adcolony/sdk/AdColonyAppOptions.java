/* Stand-in for the AdColony SDK's AdColonyAppOptions (stubs/, see README). */
package com.adcolony.sdk;

/**
 * Empty in this stub; AdColony's options carry settings.
 */
public class AdColonyAppOptions {
}
