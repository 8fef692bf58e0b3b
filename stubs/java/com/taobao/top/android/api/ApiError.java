/*
 * Stand-in for the vendor SDK class com.taobao.top.android.api.ApiError (Taobao "TOP" Android
 * SDK): the fields of a gateway "error_response" (code, msg, sub_code, sub_msg).
 */
package com.taobao.top.android.api;

public class ApiError {

    private String errorCode;
    private String msg;
    private String subCode;
    private String subMsg;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSubCode() {
        return subCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    @Override
    public String toString() {
        return "ApiError[code=" + errorCode + ", msg=" + msg + ", sub_code=" + subCode
                + ", sub_msg=" + subMsg + "]";
    }
}
