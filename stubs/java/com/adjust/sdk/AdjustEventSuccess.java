// Stand-in for the Adjust attribution SDK (an outside service, not served by a registry): it keeps
// what it is given and answers from it; nothing leaves the machine.
package com.adjust.sdk;

/** The answer to a tracked event: the event as sent and the adid it was sent for. */
public class AdjustEventSuccess {
    private final String text;

    AdjustEventSuccess(AdjustEvent event, String adid) {
        this.text = event + " adid=" + adid;
    }

    @Override
    public String toString() {
        return text;
    }
}
