package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.widget.Toast;

import com.fennolor.sdk.util.StringUtil;

/**
 * Input rules of the register and password screens. checkUsername and checkPassword show their
 * own message when they refuse.
 */
public class FormatCheck {

    public static boolean checkEmailAddress(String email) {
        return StringUtil.isEmailAddr(email);
    }

    /**
     * 4 to 20 letters, digits or underscores.
     */
    public static boolean checkUsername(String name) {
        if (name == null || !name.matches("[A-Za-z0-9_]{4,20}")) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString(StringUtil.isEmpty(name) ? "error_msg_input_username" : "error_msg_username_format"));
            return false;
        }
        return true;
    }

    public static boolean checkCaptchaAddress(String code) {
        return code != null && code.matches("\\d{4,8}");
    }

    /**
     * 6 to 20 characters, and the confirmation must match.
     */
    public static boolean checkPassword(String pwd, String pwdAgain, Activity activity) {
        String error = null;
        if (StringUtil.isEmpty(pwd)) {
            error = "error_msg_input_password";
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            error = "error_msg_password_format";
        } else if (!pwd.equals(pwdAgain)) {
            error = "error_msg_password_not_match";
        }
        if (error != null) {
            Toast.makeText(activity, FennoLorSDK.getResourceString(error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
