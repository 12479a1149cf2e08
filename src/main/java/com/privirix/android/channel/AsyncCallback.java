/*
 * Single-method callback that receives one result value of type T.
 */
package com.privirix.android.channel;

public interface AsyncCallback<T> {
    void execute(T arg);
}
