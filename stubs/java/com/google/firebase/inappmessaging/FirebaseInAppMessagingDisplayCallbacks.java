// Stand-in for Firebase In-App Messaging's display callbacks: the app reports that it showed the message.
package com.google.firebase.inappmessaging;

import com.google.android.gms.tasks.Task;

public interface FirebaseInAppMessagingDisplayCallbacks {
    Task<Void> impressionDetected();
}
