/*
 * Carries a concurrency response made of a numeric code, a timeout, a token and a hook action
 * result, all read-only once set.
 */
package com.welravel.skystore.core.model.vo.server.video;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerConcurrencyResponse {

    /**
     * The JSON keys start with capitals, so each field is bound explicitly. Names derived from the
     * getters (code, timeout, token, hookActionResult) would not match these keys.
     */
    @JsonProperty("Code") private int code;
    @JsonProperty("Timeout") private int timeout;
    @JsonProperty("Token") private String token;
    @JsonProperty("HookActionResult") private String hookActionResult;

    public ServerConcurrencyResponse(int code, int timeout, String token, String hookActionResult){
        this.code = code;
        this.timeout = timeout;
        this.token = token;
        this.hookActionResult  = hookActionResult;
    }

    /**
     * Leaves code and timeout at 0 and both strings null.
     */
    private ServerConcurrencyResponse(){}

    public int getCode(){
        return code;
    }

    public int getTimeout(){
        return timeout;
    }

    public String getToken(){
        return token;
    }

    public String getHookActionResult(){
        return hookActionResult;
    }
}
