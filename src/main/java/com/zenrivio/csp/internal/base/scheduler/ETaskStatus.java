/*
 * Outcome a scheduled task reports: success, a general failure, or a network failure.
 */
package com.zenrivio.csp.internal.base.scheduler;

public enum ETaskStatus {
    TaskSucceeded,
    TaskFailed,
    NetworkError
}
