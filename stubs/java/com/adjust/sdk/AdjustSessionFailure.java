// Stand-in for the Adjust attribution SDK (an outside service, not served by a registry): it keeps
// what it is given and answers from it; nothing leaves the machine.
package com.adjust.sdk;

/** Type only: the stand-in never reports one. */
public class AdjustSessionFailure {
}
