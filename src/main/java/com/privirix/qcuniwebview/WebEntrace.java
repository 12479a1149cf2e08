/*
 * Static, so one url is shared process-wide and the last write wins.
 */
package com.privirix.qcuniwebview;

/**
 * Entry of the web view screen: the game sets url, then starts EmptyActivity, which loads it.
 */
public class WebEntrace {
    public static String url;
}
