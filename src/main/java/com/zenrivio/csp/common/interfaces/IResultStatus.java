/*
 * Reports as one boolean whether an operation succeeded.
 */
package com.zenrivio.csp.common.interfaces;

public interface IResultStatus {

    boolean isSuccess();
}
