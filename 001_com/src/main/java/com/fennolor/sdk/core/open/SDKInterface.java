package com.fennolor.sdk.core.open;

import java.util.HashMap;

/**
 * What a channel SDK offers the game bridge, and the callbacks it answers through.
 */
public interface SDKInterface {

    /** The moment of the game at which role data is submitted. */
    enum UserInfoType {
        CREATE_ROLE, ENTER_GAME, LEVEL_UP, EXIT_GAME
    }

    /** Handed to the lifecycle calls; the channels here need no answer from them. */
    interface CompleteCallBack {
    }

    /** Every result the channel sends back: a name and its values. */
    interface CustomActionCallBack {
        void onAction(String action, HashMap<String, String> params);
    }
}
