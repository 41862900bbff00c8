// Stand-in for the Adjust attribution SDK (an outside service, not served by a registry): it keeps
// what it is given and answers from it; nothing leaves the machine.
package com.adjust.sdk;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(android.net.Uri deeplink);
}
