// Stand-in for the ad service's banner size: only the BANNER constant that DetailActivity uses.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();
}
