/*
 * Generic single-method callback that receives a result of type T.
 */
package com.zenrivio.csp.common.interfaces;

public interface IResultCallback<T> {

    void onResult(T result);
}
