/*
 * Stand-in for AdMob's ad request (com.google.android.gms:play-services-ads is not served here).
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			// Always an empty request; AdMob's Builder also takes keywords and extras.
			return new AdRequest();
		}
	}
}
