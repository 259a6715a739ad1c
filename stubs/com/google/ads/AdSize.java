// Stand-in for the old ad SDK's AdSize (no served artifact): only the constant the app passes.
package com.google.ads;

public final class AdSize {
	public static final AdSize b = new AdSize();
}
