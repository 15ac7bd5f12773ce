/*
 * Pairs each API error case with a numeric code and a readable text, and wraps them into a MyError
 * through getValue.
 */
package com.eltario.moodmusic.enums;

import com.eltario.moodmusic.models.MyError;

public enum Errors {
    /**
     * OK is the only zero code; every other code is negative and no two constants share a code, so
     * a code picks out one constant.
     */
    OK(0, "No Error"),
    BANNED_IP(-1, "Banned IP"),
    INCORRECT_PACKAGE(-2, "Incorrect Package"),
    INCORRECT_SIGN(-3, "Incorrect Sign"),
    INCORRECT_DEVICE_ID(-4, "Incorrect Device id"),
    INCORRECT_ACCESS_TOKEN(-10, "Incorrect Access Token"),
    INCORRECT_HEADER(-20, "Incorrect/Insufficient Header. Please check API docs."),
    INCORRECT_BODY(-30, "Incorrect/Insufficient Body. Please check API docs."),
    INCORRECT_PARAMS(-40, "Incorrect Parameters. Please check API docs."),
    DATA_INTEGRITY_VIOLATION(-50, "Data Integrity Violation"),
    LIMIT_EXCEEDED(-60, "Limit exceeded"),
    EXPIRED(-70, "Expired"),
    MAX_UPLOAD_SIZE_EXCEEDED(-100, "Maximum upload size exceeded"),
    DAILY_SHARE_LIMIT_EXCEEDED(-111, "Daily share limit exceeded"),
    UNAUTHORIZED(-401, "Unauthorized"),
    FORBIDDEN(-403, "Forbidden – Service not allowed"),
    NOT_FOUND(-404, "Not found"),
    LOCKED(-423, "Locked - The resource that is being accessed is locked"),
    UNKNOWN_ERROR(-9999, "Unknown error! Please contact support@moodmusic.example");

    private int code;
    private String text;

    Errors(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * Builds a new MyError on each call from this constant's code and text.
     */
    public MyError getValue() {
        return new MyError(code, text);
    }
}
