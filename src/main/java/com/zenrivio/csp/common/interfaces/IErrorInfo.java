/*
 * Read side of an error, giving its CspErrorType and its description text.
 */
package com.zenrivio.csp.common.interfaces;

import com.zenrivio.csp.common.constants.CspErrorType;

public interface IErrorInfo {

    CspErrorType getErrorType();

    String getErrorDescription();
}
