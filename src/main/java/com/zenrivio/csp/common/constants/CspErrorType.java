/*
 * Error kinds: McCoreClientImpl picks NETWORK or CLIENTAPI, and CspGeneralException always uses
 * CLIENTAPI.
 */
package com.zenrivio.csp.common.constants;

public enum CspErrorType {
    INVALID_INPUT,
    NETWORK,
    CLIENTAPI
}
