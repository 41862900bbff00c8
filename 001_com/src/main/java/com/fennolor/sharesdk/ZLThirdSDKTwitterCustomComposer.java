package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The tweet composer: a send intent with the text and one image or video (a content Uri), handed
 * to the Twitter app when it is installed, else to the system chooser.
 */
public class ZLThirdSDKTwitterCustomComposer {
    static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context context;
        private final String shareType;
        private String text = null;
        private Uri mediaUri = null;

        public Builder(Context context, String shareType) {
            this.context = context;
            this.shareType = shareType;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** An image, or a video: the media type comes from the Uri. */
        public Builder image(Uri uri) {
            this.mediaUri = uri;
            return this;
        }

        private Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (mediaUri != null) {
                String type = context.getContentResolver().getType(mediaUri);
                intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                intent.setType(type != null ? type : "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            intent.setPackage(TWITTER_PACKAGE);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                intent.setPackage(null);
                intent = Intent.createChooser(intent, shareType);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        public void show() {
            context.startActivity(createIntent());
        }
    }
}
