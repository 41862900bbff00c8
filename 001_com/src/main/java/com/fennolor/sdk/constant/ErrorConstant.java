package com.fennolor.sdk.constant;

/**
 * User text for a server error code. The server's own message wins; codes the SDK acts on have a
 * text of their own; any other code is shown with its number.
 */
public class ErrorConstant {

    public static String GetErrorDesc(String retcode, String serverMsg) {
        if (serverMsg != null && !serverMsg.isEmpty()) {
            return serverMsg;
        }
        if (retcode == null) {
            return "Unknown error";
        }
        switch (retcode) {
            case "10004":
            case "10071":
            case "10101":
                return "Your login has expired, please log in again.";
            case "10038":
                return "The session has expired, please try again.";
            case "10072":
                return "This account has been banned.";
            case "10146":
                return "The service is not available now, please try again later.";
            case "10170":
                return "This account is already bound to another user.";
            default:
                return "Error (" + retcode + ")";
        }
    }
}
