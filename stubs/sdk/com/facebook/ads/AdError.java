// Stand-in for the Facebook Audience Network SDK (not the real one): a load succeeds at once; show() plays the ad to its end.
package com.facebook.ads;

/**
 * Carries no code or message, unlike the Audience Network AdError.
 */
public class AdError {
}
