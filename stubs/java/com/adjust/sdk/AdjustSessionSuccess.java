// Stand-in for the Adjust attribution SDK (an outside service, not served by a registry): it keeps
// what it is given and answers from it; nothing leaves the machine.
package com.adjust.sdk;

/** The answer to the session started by onCreate. */
public class AdjustSessionSuccess {
    private final String adid;

    AdjustSessionSuccess(String adid) {
        this.adid = adid;
    }

    @Override
    public String toString() {
        return "session adid=" + adid;
    }
}
