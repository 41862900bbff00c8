/*
 * Stores a string in a file named zl_sdk_deviceid.png in the public DCIM/Screenshots folder and
 * reads it back. The file holds DeviceUtil.encode output as text, not bitmap bytes. Saving and
 * loading each branch on API level: below Q they use direct File access, and from Q on they use
 * MediaStore queries, inserts and content streams. The singleton keeps mCodeStr and mContext
 * between calls, so both save methods write whatever string was stored last, and onActivityResult
 * repeats a save once the user approves a MediaStore delete request. Values read back are decoded
 * and then cut at the first space or opening parenthesis.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ZLOperateImageUtils {

    /**
     * getSimpleName yields "ZLOperateImageUtils", and every log line appends its message to it
     * with no separator.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Created lazily by getInstance and never reset.
     */
    private static ZLOperateImageUtils sInstance;
    /**
     * Relative path below external public storage. The pre-Q code passes it to
     * getExternalStoragePublicDirectory, and saveImageGreaterAndroidQ rebuilds the same path from
     * DIRECTORY_DCIM.
     */
    private final static String SAVE_FILE_PATH = "DCIM/Screenshots";
    /**
     * Serves as the file name, as the MediaStore DISPLAY_NAME filter and as the second argument to
     * DeviceUtil.encode and decode. Renaming it changes both where stored values are found and the
     * key they are encoded with.
     */
    private final static String SAVE_FILE_NAME = "zl_sdk_deviceid.png";
    private static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(238, 238, 238);
    private static final int DEFAULT_TEXT_SIZE = 60;
    private static final int DEFAULT_HEIGHT = 100;


    /**
     * Shared input for both save methods. saveDeviceIdToPictures and generateBitmapWithCodeStr
     * both overwrite it.
     */
    private String mCodeStr;
    private int mPaddingLeft;
    private int mPaddingTop;

    /**
     * Kept so onActivityResult can rerun the save with the same context after the user answers the
     * delete request.
     */
    private Context mContext;

    /**
     * Double-checked locking around the implicit no-argument constructor.
     */
    public static ZLOperateImageUtils getInstance() {
        if (sInstance == null) {
            synchronized (ZLOperateImageUtils.class) {
                if (sInstance == null) {
                    sInstance = new ZLOperateImageUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 根据字符串转换Bitmap对象
     *
     * @param codeStr 待生成字符串
     * @return bitmap
     */
    public Bitmap generateBitmapWithCodeStr(String codeStr) {
        try {
            mCodeStr = codeStr;
            mPaddingLeft = 0;
            mPaddingTop = 70;

            //Bitmap创建
            int marginW = 50;
            // Each character gets a 50 px column, so "AB12" yields a 200 x 100 bitmap. An empty
            // string gives width 0, which makes createBitmap throw; a null string throws on
            // length(). Both are caught and the method returns null.
            int bitmap_width = mCodeStr.length() * marginW;
            int bitmap_height = DEFAULT_HEIGHT;
            Bitmap bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The transparent fill is immediately covered by the opaque background drawn next.
            canvas.drawARGB(0, 0, 0, 0);

            //背景
            canvas.drawColor(DEFAULT_BACKGROUND_COLOR);

            //画笔
            Paint paint = new Paint();
            paint.setColor(Color.rgb(0, 0, 0));
            paint.setFakeBoldText(true);
            paint.setTextSize(DEFAULT_TEXT_SIZE);

            int leftDis = 8;//微调
            for (int i = 0; i < mCodeStr.length(); i++) {
                // Character i is drawn at x = i * 50 + 8 on a baseline of y = 70. For example, the
                // third character (i = 2) starts at x = 108, and 60 px text fits within the 100 px
                // height.
                mPaddingLeft = i * marginW + leftDis;
                String codeChar = String.valueOf(mCodeStr.charAt(i));
                canvas.drawText(codeChar, mPaddingLeft, mPaddingTop, paint);
            }

            canvas.save();
            canvas.restore();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存图片，兼容类型为PNG(适配Android Q以下)
     *
     * @param context context
     * @return 保存是否成功
     */
    public boolean saveImageLessAndroidQ(Context context) {
        try {
            File saveFile = Environment.getExternalStoragePublicDirectory(SAVE_FILE_PATH);
            if (!saveFile.exists()) {
                if (!saveFile.mkdirs()) {
                    LogUtil.LogE(TAG + "saveImageLessAndroidQ Pictures 文件夹不存在，并且未创建成功");
                    return false;
                }
            }
            // Any file already carrying the target name has its MediaStore row removed, matched by
            // absolute path in the _data column. The file itself is then truncated and rewritten
            // by the FileWriter below.
            File[] files = saveFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.getName().equals(SAVE_FILE_NAME)) {
                        //删除旧的重新创建
                        context.getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
                    }
                }
            }
            File savedFile = new File(saveFile, SAVE_FILE_NAME);
            // FileWriter creates or truncates the file and writes the encoded text in the platform
            // default charset. getDeviceIdLessAndroidQ decodes it with that same default when
            // reading.
            FileWriter fw = new FileWriter(savedFile.getAbsolutePath());
            fw.write(DeviceUtil.encode(mCodeStr, SAVE_FILE_NAME));
            fw.flush();
            fw.close();

            // Notify thumbnail we just created
            Uri uri = Uri.fromFile(savedFile);
            // From KitKat on, a single-file scan broadcast is sent; earlier versions fall back to
            // a media-mounted broadcast for the same uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
                context.sendBroadcast(intent);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.LogE(TAG + "saveImageLessAndroidQ Pictures error!");
        return false;
    }

    /**
     * 新版本保存方法
     *
     * @param context context
     * @param deviceId 存储信息
     * @return 保存是否成功
     */
    public boolean saveDeviceIdToPictures(Context context, String deviceId) {
        // A null context returns false before either shared field is touched.
        if (context == null) {
            LogUtil.LogE(TAG + "ZLOperateImageUtils saveDeviceIdToPictures context error!");
            return false;
        }
        // Storing the context and id here is what lets onActivityResult repeat this exact save
        // later.
        mContext = context;
        mCodeStr = deviceId;
        boolean isSaved = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isSaved = saveImageGreaterAndroidQ(context);//保存图片，兼容类型为PNG(适配Android Q及以上)
        } else {
            isSaved = saveImageLessAndroidQ(context);
        }
        return isSaved;
    }

    /**
     * Loads the stored value through the API-level-specific reader and trims it. It returns ""
     * when the context is null or nothing is found.
     */
    public String getDeviceIdFromPictures(Context context) {
        if (context == null) {
            LogUtil.LogE(TAG + "ZLOperateImageUtils getDeviceIdFromPictures context error!");
            return "";
        }
        mContext = context;
        String codeId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            codeId = getDeviceIdGreaterAndroidQ(context);
        } else {
            codeId = getDeviceIdLessAndroidQ();
        }

        // Both readers return "" rather than null, so these checks always have a string. Trimming
        // keeps only the text before the first space, then before the first "(". For example,
        // "abc123 (x)" becomes "abc123" and "abc(1)" becomes "abc".
        if (codeId.contains(" ")) {
            codeId = codeId.substring(0, codeId.indexOf(' '));
        }

        if (codeId.contains("(")) {
            codeId = codeId.substring(0, codeId.indexOf('('));
        }
        return codeId;
    }


    /**
     * Returns "" when the folder is missing, is empty or unreadable, has no matching file, or when
     * any exception is thrown.
     */
    public String getDeviceIdLessAndroidQ() {
        try {
            File saveFile = Environment.getExternalStoragePublicDirectory(SAVE_FILE_PATH);
            if (!saveFile.exists()) {
                LogUtil.LogE(TAG + "ZLOperateImageUtils getDeviceIdLessAndroidQ picturesfile not exists!");
                return "";
            }
            File[] files = saveFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String fName = file.getName();
                    // Only the first file with the target name is read, fully into memory in 1 KB
                    // chunks, and then decoded.
                    if (fName.equals(SAVE_FILE_NAME)) {
                        InputStream is = new FileInputStream(file);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int length = -1;
                        while ((length = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, length);
                        }
                        is.close();
                        // Converts the bytes with the platform default charset, matching how
                        // FileWriter wrote them.
                        String encodeStr = bos.toString();
                        String decodeStr = DeviceUtil.decode(encodeStr, fName);
                        // A null result from decode becomes "".
                        return decodeStr != null ? decodeStr : "";
                    }
                }
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }


    /**
     * 保存图片，兼容类型为PNG(适配Android Q以上)
     *
     * @param context context
     * @return 保存是否成功
     */
    public boolean saveImageGreaterAndroidQ(Context context) {
        // Declared outside the try block so the RecoverableSecurityException handler can still see
        // which existing entry failed.
        Uri contentUri = null;
        try {
            String pickPath = android.os.Environment.DIRECTORY_DCIM + File.separator + "Screenshots";
            // Selects entries whose display name is the target file name, with the most recently
            // modified first.
            Cursor cursor = context.getContentResolver().query(
                    Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            Images.ImageColumns._ID, Images.ImageColumns.DISPLAY_NAME
                    },
                    Images.Media.DISPLAY_NAME + "='" + SAVE_FILE_NAME + "'", null,
                    Images.ImageColumns.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // contentUri is overwritten on every match. It therefore ends up holding the
                    // last row visited, which under this ordering is the least recently modified
                    // entry.
                    do {
                        String displayName = cursor.getString(cursor
                                .getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                        if (!TextUtils.isEmpty(displayName) && displayName.equals(SAVE_FILE_NAME)) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(Images.ImageColumns._ID));
                            contentUri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // With no existing entry, a new one is inserted under DCIM/Screenshots and the encoded
            // string is written into it.
            if (contentUri == null) {
                ContentValues values = new ContentValues();
                values.put(Images.ImageColumns.DISPLAY_NAME, SAVE_FILE_NAME);
                values.put(Images.ImageColumns.RELATIVE_PATH, pickPath);
                values.put(Images.ImageColumns.MIME_TYPE, "image/PNG");
                // On R and above the entry is marked not pending at insert, so it is visible at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    values.put(Images.ImageColumns.IS_PENDING, 0);
                }

                // Insert can return null, which is logged and reported as false.
                final Uri uri = context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                    if (outputStream != null) {
                        String codeStr = DeviceUtil.encode(mCodeStr, SAVE_FILE_NAME);
                        // getBytes uses the default charset, as bos.toString does when reading
                        // back.
                        outputStream.write(codeStr.getBytes());
                        outputStream.flush();
                        outputStream.close();
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        context.sendBroadcast(intent);
                        LogUtil.LogE(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ success!");
                        return true;
                    } else {
                        LogUtil.LogE(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ outputStream error!");
                        return false;
                    }
                } else {
                    LogUtil.LogE(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ Uri error!");
                    return false;
                }
            } else {
                //已经有保存
                OutputStream outputStream = context.getApplicationContext().getContentResolver().openOutputStream(contentUri);
                // An existing entry is overwritten in place. If its stream is null, control falls
                // through to the final return false. Writing to an entry this app does not own can
                // raise RecoverableSecurityException, which the next handler deals with.
                if (outputStream != null) {
                    String codeStr = DeviceUtil.encode(mCodeStr, SAVE_FILE_NAME);
                    outputStream.write(codeStr.getBytes());
                    outputStream.flush();
                    outputStream.close();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                    context.sendBroadcast(intent);
                    LogUtil.LogE(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ success!");
                    return true;
                }
            }
        } catch (RecoverableSecurityException e) {
            // On Q itself this handler only logs, and the method returns false.
            LogUtil.LogE(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ RecoverableSecurityException error!");
            e.printStackTrace();
            //请求用户允许删除已有的文件，结果在onActivityResult中处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On R and above, the user is asked to approve deleting the existing entry, using
                // request code 500010. The cast requires context to be an Activity; otherwise the
                // ClassCastException escapes this handler. The save still returns false here; the
                // retry happens in onActivityResult.
                if (contentUri != null) {
                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), Arrays.asList(contentUri));
                    try {
                        ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 500010, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                        e.printStackTrace();
                        LogUtil.LogE(TAG + "ZLOperateImageUtils startIntentSenderForResult error!");
                    }
                } else {
                    LogUtil.LogE(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ contentUri is null!");
                }
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG + "ZLOperateImageUtils saveImageGreaterAndroidQ Exception error!");
            e.printStackTrace();
            return false;
        }

        return false;
    }

    //Android R覆盖接口提权
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host Activity must forward its result here. When the delete request is approved
        // (500010, RESULT_OK), the save reruns with the stored context and string. Because the old
        // row is gone, the query finds nothing and a new entry is inserted.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 500010) {
                saveDeviceIdToPictures(mContext, mCodeStr);
            }
        }
    }

    /**
     * Returns "" when the cursor is null or empty, no row matches, or any exception occurs.
     */
    public String getDeviceIdGreaterAndroidQ(Context context) {
        try {
            Cursor cursor = context.getContentResolver().query(
                    Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            Images.ImageColumns._ID, Images.ImageColumns.DISPLAY_NAME
                    },
                    Images.Media.DISPLAY_NAME + "='" + SAVE_FILE_NAME + "'", null,
                    Images.ImageColumns.DATE_MODIFIED + " DESC");
            // Returns on the first readable match, which under DATE_MODIFIED DESC is the most
            // recently modified entry.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String displayName = cursor.getString(cursor
                                .getColumnIndex(Images.ImageColumns.DISPLAY_NAME));
                        if (!TextUtils.isEmpty(displayName) && displayName.equals(SAVE_FILE_NAME)) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(Images.ImageColumns._ID));
                            //图库中的url地址
                            Uri uri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id);
                            if (uri != null) {
                                // If openInputStream returns null, the read below throws a
                                // NullPointerException, which the catch turns into "".
                                InputStream is = context.getContentResolver().openInputStream(uri);
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int length = -1;
                                while ((length = is.read(buffer)) != -1) {
                                    bos.write(buffer, 0, length);
                                }
                                is.close();
                                // The cursor is closed before returning from inside the loop,
                                // because the close after the loop is skipped on this path.
                                cursor.close();
                                String encodeStr = bos.toString();
                                // displayName has already been checked equal to SAVE_FILE_NAME, so
                                // decode gets the same key that encode used.
                                String decodeStr = DeviceUtil.decode(encodeStr, displayName);
                                return decodeStr != null ? decodeStr : "";
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG + "ZLOperateImageUtils getDeviceIdGreaterAndroidQ Exception error!");
            e.printStackTrace();
            return "";
        }
        return "";
    }


}
