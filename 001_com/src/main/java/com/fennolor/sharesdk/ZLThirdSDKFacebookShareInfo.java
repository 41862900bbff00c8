/*
 * Wraps a Facebook ShareContent object for ZLThirdSDKFacebook.share, which reads it through
 * getContent. Callers fill the nested Builder with strings and a content type. create then picks
 * one of four factory methods by that type and turns the strings into link, photo or video
 * content. If the chosen factory rejects the inputs, or the type has no factory, create returns
 * null instead of an info object. Image content needs the activity set, because files are read
 * through its ContentResolver and, on API 24 and later, exposed through its FileProvider
 * authority.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ZLThirdSDKFacebookShareInfo extends ZLThirdSDKShareInfo
{
    private static final String TAG_HEAD = "ZLThirdSDKFacebookShareInfo ";

    /**
     * Null until create sets it. A null content fails canShowShareDialog, so share only logs it.
     */
    private ShareContent mContent = null;

    public ShareContent getContent() {
        return mContent;
    }

    public void setContent(ShareContent _content) {
        this.mContent = _content;
    }

    @Override
    public int getPlatform() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_FB;
    }

    @Override
    public int getType() {
        // share accepts this object and casts it only when this returns SHARE_TYPE_FB.
        return ZLThirdSDKConstant.SHARE_TYPE_FB;
    }

    public static class Builder {
        private String targeturl = null;
        private String title = null;
        private String description = null;
        private String imageuri = null;
        private String videolocaluri = null;
        private ArrayList<String> imageurilist = null;
        /**
         * Starts as SHARE_CONTENT_TYPE_DEFAULT (3000), so a builder with no content type set
         * produces link content.
         */
        private int contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT;
        /**
         * Read only by createImageContent.
         */
        private Activity mActivity = null;

        public Builder setActivityContent(Activity _activity){
            this.mActivity = _activity;
            return this;
        }

        public Builder setContentType(int _type){
            this.contentType = _type;
            return this;
        }

        public Builder setTargeturl(String _targeturl){
            targeturl = _targeturl;
            return this;
        }

        public Builder setTitle(String _title){
            title = _title;
            return this;
        }

        public Builder setDescription(String _desc){
            description = _desc;
            return this;
        }

        public Builder setImageuri(String _imageuri){
            imageuri = _imageuri;
            return this;
        }

        public Builder setImageuriList(ArrayList<String> _imageuriList){
            imageurilist = _imageuriList;
            return this;
        }

        public Builder setVideoLocalUri(String _videouri){
            videolocaluri = _videouri;
            return this;
        }

        public ZLThirdSDKFacebookShareInfo create() {
            ShareContent content = null;
            // Only DEFAULT, IMAGE, VIDEO and TEXT have factories; MUSICE, APP, VOICE, WEB,
            // IMG_TEXT and any unlisted value leave content null. For example,
            // setContentType(3007) lands in the WEB case, so create logs an error and returns
            // null.
            switch (contentType){
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT:
                    content = createLinkContent();
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_MUSICE:
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE:
                    content = createImageContent();
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_APP:
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO:
                    content = createVideoContent();
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_TEXT:
                    content = createTextContent();
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VOICE:
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_WEB:
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT:
                    break;
            }
            if(content == null){
                ZLThirdLogUtil.logE(TAG_HEAD + "unsupported share type");
                return null;
            }
            ZLThirdSDKFacebookShareInfo info = new ZLThirdSDKFacebookShareInfo();
            info.setContent(content);
            return info;
        }

        private ShareContent createLinkContent() {
            // All four fields must be non-null. The target and image strings go through Uri.parse,
            // which does not check that they are well-formed URLs.
            if (targeturl == null || title == null || description == null || imageuri == null) {
                ZLThirdLogUtil.logE(TAG_HEAD + "share builder data error");
                return null;
            }

            return new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(targeturl))
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setImageUrl(Uri.parse(imageuri)).build();
        }
        private ShareContent createTextContent() {
            // Applies the same four-field null check as link content, although the content built
            // sets only title and description.
            if (targeturl == null || title == null || description == null || imageuri == null) {
                ZLThirdLogUtil.logE(TAG_HEAD + "share builder data error");
                return null;
            }
            return new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .build();
        }
        private ShareContent createImageContent() {
            // Needs the activity, a title and at least one of imageuri or imageurilist. When both
            // are set, the list is used and imageuri is ignored.
            if (mActivity == null || title == null || (imageuri == null && imageurilist == null)){
                ZLThirdLogUtil.logE(TAG_HEAD + "share builder data error");
                return null;
            }

            if(imageurilist != null){
                ArrayList<SharePhoto> files = new ArrayList<>();
                for (String imagepath: imageurilist) {
                    Uri imageUri = null;
                    Bitmap bitmap = null;
                    try {
                        File file = new File(imagepath);
                        // Missing files are skipped rather than treated as fatal. If none decode,
                        // the content is built with an empty photo list instead of returning null.
                        if(!file.exists())
                            continue;
                        // Build.VERSION_CODES.N is API 24. The authority is the package name plus
                        // ".fileprovider", so the host app must declare a FileProvider with that
                        // authority for getUriForFile to succeed.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //android 24以后权限处理
                            imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
                        } else {
                            imageUri = Uri.fromFile(file);
                        }
                        InputStream input = mActivity.getContentResolver().openInputStream(imageUri);
                        // Each image is fully decoded into a Bitmap here; a file that decodes to
                        // null is left out of the list.
                        bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null){
                        files.add(new SharePhoto.Builder()
                                .setCaption(title)
                                .setImageUrl(imageUri)
                                .setBitmap(bitmap).build());
                    }
                }

                return new SharePhotoContent.Builder().setPhotos(files).build();
            }

            Uri imageUri = null;
            Bitmap bitmap = null;
            try {
                File file = new File(imageuri);
                // A missing single file returns null, which makes create log an unsupported share
                // type.
                if(!file.exists()) return null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //android 24以后权限处理
                    imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
                } else {
                    imageUri = Uri.fromFile(file);
                }
                InputStream input = mActivity.getContentResolver().openInputStream(imageUri);
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The photo carries both the content URI and the decoded bitmap, with the title as its
            // caption.
            if (bitmap != null){
                SharePhoto photo = new SharePhoto.Builder()
                        .setCaption(title)
                        .setImageUrl(imageUri)
                        .setBitmap(bitmap).build();

                return new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
            }
            // Reached when the file could not be read or decoded into a bitmap.
            return null;
        }

        private ShareContent createVideoContent() {
            // A video needs a title, a description and a local video URI. imageuri is optional and
            // only adds a preview photo.
            if (title == null || description == null || videolocaluri == null) {
                ZLThirdLogUtil.logE(TAG_HEAD + "share builder data error");
                return null;
            }

            SharePhoto photo = null;
            if(imageuri != null) {
                 photo = new SharePhoto.Builder()
                        .setCaption(title)
                        .setImageUrl(Uri.parse(imageuri)).build();
            }
            // The video string is parsed as given; unlike image content, there is no file check or
            // FileProvider step here.
            ShareVideo videoContent = new ShareVideo.Builder()
                    .setLocalUrl(Uri.parse(videolocaluri))
                    .build();

            ShareVideoContent.Builder shareBuilder = new ShareVideoContent.Builder();
            shareBuilder.setContentTitle(title).setContentDescription(description).setVideo(videoContent);
            if (photo != null) {
                shareBuilder.setPreviewPhoto(photo);
            }
            return shareBuilder.build();
        }

    }
}
