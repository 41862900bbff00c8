/*
 * Builds a VK share request. The nested Builder requires an activity, description, image path, url
 * and title. It creates a VKShareDialogBuilder carrying the text, an empty uploaded-photo array
 * and a titled attachment link. It then attaches exactly one PNG upload image, taken either from a
 * supplied bitmap or loaded from the image path. The caller receives the configured dialog builder
 * through getVkShareBuilder; if the image cannot be loaded, the builder is still returned, just
 * without an attachment.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * vk分享参数
 */
public class ZLThirdSDKVKShareInfo extends ZLThirdSDKShareInfo {

    /**
     * Prefix for log lines; create logs it on its own when a required field is missing.
     */
    private static final String TAG_HEAD = "ZLThirdSDKVKShareInfo ";
    private VKShareDialogBuilder mVkShareBuilder;
    /**
     * Set only by the path-based setShareBuilder; a bitmap handed in directly is never stored
     * here.
     */
    private Bitmap mAttachImage;
    public VKShareDialogBuilder getVkShareBuilder() {
        return mVkShareBuilder;
    }

    private Bitmap getPhoto(String path) {
        File photo = new File(path);
        if (photo.exists() && photo.isFile()) {
            try {
                return BitmapFactory.decodeStream(new FileInputStream(photo));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return null;
    }

    private void recycleBitmap() {
        if (mAttachImage != null) {
            mAttachImage.recycle();
            mAttachImage = null;
        }
    }

    /**
     * The builder is stored before any checks, so getVkShareBuilder returns it even when the
     * activity or path is null or the image fails to load; in those cases it simply has no
     * attachment.
     */
    public void setShareBuilder(VKShareDialogBuilder builder, Activity
            activity, String imagePath) {
        mVkShareBuilder = builder;
        if (mVkShareBuilder == null || imagePath == null || activity == null)
            return;
        // Cleared first, so a failed load here can never attach a bitmap left from an earlier
        // call.
        mAttachImage = null;
        try {
            // A plain file system path has no scheme, so it is opened as a file Uri.
            Uri uri = Uri.parse(imagePath);
            mAttachImage = MediaStore.Images.Media.getBitmap(activity
                    .getContentResolver(), uri.getScheme() == null ? Uri.fromFile(new File(imagePath)) : uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mAttachImage != null) {
            // The image is uploaded as PNG, as a one-element array that replaces any attachment
            // images set earlier on the builder.
            VKUploadImage image = new VKUploadImage(mAttachImage, VKImageParameters.pngImage());
            VKUploadImage[] images = new VKUploadImage[1];
            images[0] = image;
            mVkShareBuilder.setAttachmentImages(images);
        }
    }

    /**
     * Attaches the caller's bitmap as it is, with no decoding step; as in the path variant, the
     * builder is kept even when the bitmap is null.
     */
    public void setShareBuilder(VKShareDialogBuilder builder, Bitmap bitmap) {
        mVkShareBuilder = builder;
        if (mVkShareBuilder == null || bitmap == null)
            return;
        if (mVkShareBuilder != null) {
            VKUploadImage image = new VKUploadImage(bitmap, VKImageParameters.pngImage());
            VKUploadImage[] images = new VKUploadImage[1];
            images[0] = image;
            mVkShareBuilder.setAttachmentImages(images);
        }
    }

    @Override
    public int getPlatform() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_VK;
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.SHARE_TYPE_VK;
    }

    /**
     * vk分享参数的builder
     */
    public static class Builder {
        private Activity mActivity = null;
        private String url;
        private String imagepath;
        /**
         * When set, this bitmap is attached instead of the image at imagepath, though create still
         * requires imagepath to be non-null.
         */
        private Bitmap urlBitmap = null;
        /**
         * Becomes the text of the share dialog.
         */
        private String decription;
        private String title;
        private int contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT;

        public Builder() {

        }

        public Builder setBitmap(Bitmap bitmap) {
            urlBitmap = bitmap;
            return this;
        }

        public Builder setActivityContent(Activity context) {
            mActivity = context;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setDecription(String description) {
            this.decription = description;
            return this;
        }

        public Builder setImagepath(String imagepath) {
            this.imagepath = imagepath;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ZLThirdSDKVKShareInfo create() {
            // Only null is rejected here, so empty strings pass; the bitmap is optional.
            if (mActivity == null || decription == null || imagepath == null
                    || url == null || title == null) {
                ZLThirdLogUtil.logE(TAG_HEAD);
                return null;
            }
            // The uploaded-photo list starts empty; the only picture is the one added later
            // through setAttachmentImages.
            VKPhotoArray photos = new VKPhotoArray();
            ZLThirdSDKVKShareInfo shareInfo = new ZLThirdSDKVKShareInfo();
            VKShareDialogBuilder vkShareBuilder = new VKShareDialogBuilder().setText
                    (decription).setUploadedPhotos(photos).setAttachmentLink(title, url);
            // A supplied bitmap takes precedence; otherwise the image is loaded from imagepath
            // through the activity's ContentResolver.
            if (urlBitmap == null) {
                shareInfo.setShareBuilder(vkShareBuilder, mActivity, imagepath);
            } else {
                shareInfo.setShareBuilder(vkShareBuilder, urlBitmap);
            }
            return shareInfo;
        }
    }
}
