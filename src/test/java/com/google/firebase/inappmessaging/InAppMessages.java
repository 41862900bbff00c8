package com.google.firebase.inappmessaging;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.inappmessaging.model.InAppMessage;

/** Test-only: hands a campaign's message to the display component the app set, as Firebase would. */
public final class InAppMessages {
    private InAppMessages() {}

    public static void show(InAppMessage message, Runnable onImpression) {
        FirebaseInAppMessaging.getInstance().display.displayMessage(message, () -> {
            onImpression.run();
            return Tasks.forResult(null);
        });
    }
}
