package com.fennolor.sdk.plugin;

import android.app.Activity;

/**
 * Handles the reply of a name and password login, which carries the same account fields as a
 * token login.
 */
public class LoginWithPwdResponse extends LoginWithTokenResponse {

    public LoginWithPwdResponse(Activity context) {
        super(context);
    }
}
