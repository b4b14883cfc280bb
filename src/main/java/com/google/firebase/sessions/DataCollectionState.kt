/*
 * Data collection state with a single value, saying the SDK is not installed.
 */
package com.google.firebase.sessions

enum class DataCollectionState {
    COLLECTION_SDK_NOT_INSTALLED
}
