/*
 * Holds the delete-account reply, whose "result" array Gson reads into untyped elements.
 */
package com.zenrivio.safeconnect.framework.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteAccountResponse {
    @SerializedName("result")
    private List<Object> result;

    public List<?> getResult() {
        return result;
    }
}
