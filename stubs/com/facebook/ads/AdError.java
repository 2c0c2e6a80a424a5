// Stand-in for the Facebook Audience Network SDK, which no registry here serves: only what the app calls.
package com.facebook.ads;

/**
 * No members, unlike the SDK's AdError with getErrorCode and getErrorMessage.
 */
public class AdError {
}
