package com.lanvalia.shopter.Network.responses;

import org.json.JSONObject;

/**
 * The JSON body of an error answer, e.g. {"code":409}. A body without a numeric "code" gives 0.
 */
public class ErrorResponse {

    private int code;

    public ErrorResponse(JSONObject error) {
        this.code = error.optInt("code");
    }

    public int getCode() {
        return code;
    }
}
