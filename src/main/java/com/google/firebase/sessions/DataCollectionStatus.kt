/*
 * Holds collection states for performance and crashlytics, both defaulting to
 * COLLECTION_SDK_NOT_INSTALLED, and a sampling rate defaulting to 1.0.
 */
package com.google.firebase.sessions

data class DataCollectionStatus(
    val performance: DataCollectionState = DataCollectionState.COLLECTION_SDK_NOT_INSTALLED,
    val crashlytics: DataCollectionState = DataCollectionState.COLLECTION_SDK_NOT_INSTALLED,
    val sessionSamplingRate: Double = 1.0
)
