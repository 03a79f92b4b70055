/*
 * Stand-in for AdMob's ad size (com.google.android.gms:play-services-ads is not served here).
 */
package com.google.android.gms.ads;

public final class AdSize {
	/**
	 * Carries no size, unlike AdMob's 320×50 dp banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
