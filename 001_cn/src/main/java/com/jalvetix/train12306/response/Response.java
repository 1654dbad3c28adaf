package com.jalvetix.train12306.response;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base of the replies that the script actions return as JSON. code 0 means the action succeeded;
 * any other code is an error code (102: wrong verification code) and message says why.
 */
public class Response {
    public int code;
    public String message;

    @JsonIgnore
    public boolean isSuccessful() {
        return code == 0;
    }
}
