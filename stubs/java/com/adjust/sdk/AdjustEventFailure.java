// Stand-in for the Adjust attribution SDK (an outside service, not served by a registry): it keeps
// what it is given and answers from it; nothing leaves the machine.
package com.adjust.sdk;

/** The answer to an event that was not sent, with the reason. */
public class AdjustEventFailure {
    private final String text;

    AdjustEventFailure(AdjustEvent event, String reason) {
        this.text = event + " failed: " + reason;
    }

    @Override
    public String toString() {
        return text;
    }
}
