/*
 * Empty supertype with no members; in these files DeleteAccountRequest and FeedbackRequest extend
 * it.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

public class BaseRequest {
}
