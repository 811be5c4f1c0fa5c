/*
 * Resolves an image Uri to a file-system path and turns byte counts into readable sizes.
 * getImageAbsolutePath tries file Uris first, then document Uris from the external-storage and
 * media providers, then any content Uri. The media and content cases read the MediaStore _data
 * column through getDataColumn, which closes its cursor whether or not a row is found. A Uri that
 * matches none of these gives null.
 */
package com.ralnelor.cheche.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * 由图片的 Uri 得到文件的绝对路径：
     * file:// 直接取路径；文档 Uri（外部存储、媒体库）和 content:// 从媒体库查询路径。
     * 取不到时返回 null。
     */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            // 文档 id 形如 "primary:DCIM/a.jpg" 或 "image:123"
            String[] split = DocumentsContract.getDocumentId(imageUri).split(":");
            if ("com.android.externalstorage.documents".equals(imageUri.getAuthority())) {
                // "primary:DCIM/a.jpg" becomes the external storage root plus "/DCIM/a.jpg".
                // Secondary volumes fall through to null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
                // "image:123" becomes a MediaStore query for the row whose _id is 123. Other media
                // types, such as video, give null.
                if ("image".equals(split[0]) && split.length > 1) {
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(imageUri.getScheme())) {
            // Any other content Uri is queried directly for its _data column.
            return getDataColumn(context, imageUri, null, null);
        }
        return null;
    }

    /**
     * 查询媒体库的 _data 列（文件路径）
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            // The projection holds only the path column. A null cursor or an empty result falls
            // through to the null return.
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no _data column, rather than
                // returning -1.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 字节数转为便于阅读的大小，如 1536 转为 "1.50KB"
     */
    public static String covertStorage(long size) {
        // The thresholds are 1024, 1048576 and 1073741824 bytes. Each range divides by its unit
        // and prints two decimals with Locale.US, so the separator is always a dot.
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.2fGB", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.US, "%.2fMB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.US, "%.2fKB", (float) size / kb);
        } else {
            // Below 1 KB the count is printed whole; for example, 512 gives "512B".
            return size + "B";
        }
    }
}
