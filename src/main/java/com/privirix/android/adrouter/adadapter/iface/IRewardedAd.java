/*
 * Declares no members, so any class can implement it without adding code.
 */
package com.privirix.android.adrouter.adadapter.iface;

public interface IRewardedAd {
}
