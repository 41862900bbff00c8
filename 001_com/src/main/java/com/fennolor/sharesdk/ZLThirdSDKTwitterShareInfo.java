/*
 * Builds a Twitter share request. The nested Builder collects text, a media path and a content
 * type, then checks the fields each type needs. It copies any media file into the app's
 * files/medias directory and turns the copy into a content Uri through FileProvider. The resulting
 * share info holds a prepared ZLThirdSDKTwitterCustomComposer.Builder, which
 * ZLThirdSDKTwitter.share reads through getShareBuilder and shows. create returns null when the
 * context is missing, a required field is empty or the file copy fails. An unsupported content
 * type still yields a share info, but with a null composer builder.
 */
package com.fennolor.sharesdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * twitter分享的参数
 */
public class ZLThirdSDKTwitterShareInfo extends ZLThirdSDKShareInfo {

    /**
     * Null when the content type was unsupported; otherwise it holds the composer with its text
     * and/or media Uri already set.
     */
    private ZLThirdSDKTwitterCustomComposer.Builder mTwitterShareBuilder;

    /**
     * Private, so only the nested Builder, through create, can set the composer.
     */
    private void setShareBuilder(ZLThirdSDKTwitterCustomComposer.Builder mTwitterShareBuilder) {
        this.mTwitterShareBuilder = mTwitterShareBuilder;
    }

    /**
     * Protected, so it is visible within the package, where ZLThirdSDKTwitter.share reads it.
     */
    protected ZLThirdSDKTwitterCustomComposer.Builder getShareBuilder() {
        return mTwitterShareBuilder;
    }

    @Override
    public int getPlatform() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER;
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.SHARE_TYPE_TWITTER;
    }

    /**
     * twitter分享的builder
     */
    public static class Builder {
        private String text = null;
        /**
         * Images and videos share this field, so whichever of setImagePath or setVideoPath is
         * called last wins.
         */
        private String multiMediaPath = null;
        private String url = null;
        private Context context = null;

        /**
         * The default type is handled exactly like text, so text must be set unless another type
         * is chosen.
         */
        private int contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT;

        public Builder() {

        }

        public Builder setContext(Context context){
            this.context = context;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.multiMediaPath = imagePath;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.multiMediaPath = videoPath;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Context is required because copying the media file and resolving the FileProvider
         * authority both depend on it. For example, IMG_TEXT with text "hi" and the path
         * /sdcard/a.png copies the file to <filesDir>/medias/a.png and sets both text and image on
         * the composer.
         */
        public ZLThirdSDKTwitterShareInfo create() {
            if(context == null){
                ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — There is no transfer context, please check the parameters and transfer again");
                return null;
            }
            ZLThirdSDKTwitterCustomComposer.Builder shareBuilder = new ZLThirdSDKTwitterCustomComposer.Builder(context,"tweet_share_type");
            switch (this.contentType){
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT:
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_TEXT:
                    // TextUtils.isEmpty treats null and "" alike, so either one fails the check.
                    if(TextUtils.isEmpty(this.text)){
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — contentType = " + this.contentType + " text is empty");
                        return null;
                    }
                    shareBuilder = shareBuilder.text(this.text);
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE:
                    if(TextUtils.isEmpty(this.multiMediaPath)){
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — contentType = "+this.contentType+" imagePath is empty");
                        return null;
                    }
                    // Null here covers a missing source file, a failed copy and a FileProvider
                    // error alike.
                    Uri imageUri = getShareFileUri(this.multiMediaPath);
                    if(imageUri == null){
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — imageUri is empty");
                        return null;
                    }
                    shareBuilder = shareBuilder.image(imageUri);
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT:
                    if(TextUtils.isEmpty(this.text)){
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — contentType = "+this.contentType+" text is empty");
                        return null;
                    }
                    if(TextUtils.isEmpty(this.multiMediaPath)){
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — contentType = "+this.contentType+" imagePath is empty");
                        return null;
                    }
                    Uri imgUri = getShareFileUri(this.multiMediaPath);
                    if(imgUri == null){
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — imgUri is empty");
                        return null;
                    }
                    shareBuilder = shareBuilder.text(this.text).image(imgUri);
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO:
                    if(TextUtils.isEmpty(this.multiMediaPath)){
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — contentType = "+this.contentType+" videoPath is empty");
                        return null;
                    }
                    Uri videoUri = getShareFileUri(this.multiMediaPath);
                    if(videoUri == null){
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — videoUri is empty");
                        return null;
                    }
                    // The video Uri is attached through the same image() call that is used for
                    // pictures.
                    shareBuilder = shareBuilder.image(videoUri);
                    break;
                default:
                    ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — contentType = "+this.contentType+" This type of sharing is not supported");
                    // Unlike the other failures, this does not return null: create still returns a
                    // share info whose builder is null, and share() later reports it as failed.
                    shareBuilder = null;
                    break;
            }
            ZLThirdSDKTwitterShareInfo twitterShare = new ZLThirdSDKTwitterShareInfo();
            twitterShare.setShareBuilder(shareBuilder);
            return twitterShare;
        }

        /**
         * Copies the file to <filesDir>/medias/<name> and returns a content Uri for the copy, or
         * null on any failure. For example, /sdcard/DCIM/a.jpg becomes <filesDir>/medias/a.jpg,
         * served under the authority "<package>.fileprovider".
         */
        private Uri getShareFileUri(String fileName) {
            Uri shareFileUri = null;
            //先要校验传进来文件路径是否是真实存在的
            File originalFile = new File(fileName);
            if (!originalFile.exists()) {
                ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — file not exist");
                return null;
            }
            String originalFileName = originalFile.getName();
            ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — fileName is "+originalFileName);

            //需要将要分享的文件拷贝到内部存储
            String mediaDirPath = context.getFilesDir().getPath() + "/medias";
            File dir = new File(mediaDirPath);
            if(!dir.exists()){
                dir.mkdirs();
            }
            String filePath = mediaDirPath+"/"+originalFileName;
            File f = new File(filePath);
            // A copy with the same name is replaced, so two sources that share a file name but sit
            // in different folders overwrite each other's copy.
            if(f.exists()){
                f.delete();
            }
            //拷贝文件到分享目录
            try (FileInputStream fis = new FileInputStream(originalFile);
                 FileOutputStream fos = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[1024];
                int length = -1;
                // The file is copied in 1024-byte chunks; read returns -1 at end of stream, and
                // length limits each write to the bytes actually read.
                while (-1 != (length = fis.read(buffer))) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — file not found");
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — file io exception");
                e.printStackTrace();
                return null;
            }

            //通过FileProvider创建一个content类型的Uri
            try {
                // The authority must match a FileProvider declared in the app manifest whose paths
                // cover files/medias; otherwise getUriForFile throws, the error is logged and null
                // is returned.
                shareFileUri = FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext().getPackageName()+ ".fileprovider",
                        new File(filePath));
            } catch (Exception e) {
                ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo — The file is not shared");
                e.printStackTrace();
            }
            return shareFileUri;
        }
    }
}
