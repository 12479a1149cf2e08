/*
 * A single-method interface, so a lambda can implement it.
 */
package com.LandeRex.share;

/**
 * Told when a share finishes successfully.
 */
public interface ShareQingCiListener {
    void onShareSuccess();
}
