/*
 * Adds no fields; success means the server post returned and the local dispatcher registered the
 * event.
 */
package com.zenrivio.csp.core.result;

import com.zenrivio.csp.common.api.result.ApiResult;

public class RegisterEventResult extends ApiResult {
}
