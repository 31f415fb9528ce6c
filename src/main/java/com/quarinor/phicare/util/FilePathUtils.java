/*
 * Turns an Android Uri into a filesystem path string. getPathFromUri and getDataPath read the
 * media DATA column through the content resolver, and getDataPath falls back to
 * getPathForDocumentUri when that column holds null. getPathForDocumentUri picks a branch with the
 * three is...Document authority checks. It rebuilds primary external-storage paths directly and
 * sends downloads and media documents through queryDataColumn. isPlainText is a separate check on
 * the characters of a string.
 */
package com.quarinor.phicare.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathUtils {

    /**
     * @param context
     * @param uri
     * @return 获取文件的真实路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;

        // A null uri, or a scheme other than none, file or content, leaves the result null; for
        // content only the first cursor row is read.
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                filePath = uri.getPath();
            } else if ("file".equals(scheme)) {
                filePath = uri.getPath();
            } else if ("content".equals(scheme)) {
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex returns -1 when the provider has no DATA column, which
                        // keeps the path null instead of throwing.
                        if (columnIndex > -1) {
                            filePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    public static String getDataPath(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String path = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // Returns "" when there is no cursor or the query has no row. Returns the document-URI
        // resolution when the DATA column holds null.
        if (cursor != null && cursor.moveToFirst()) {
            // Unlike getPathFromUri, a provider without a DATA column makes getColumnIndexOrThrow
            // throw IllegalArgumentException here rather than giving an empty result.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);

            if (path == null)
                path = getPathForDocumentUri(context, uri);
        }
        if (cursor != null) {
            cursor.close();
        }

        return path;
    }

    public static String getPathForDocumentUri(Context context, Uri uri) {
        String returnPath = null;

        int apiLevel = Build.VERSION.SDK_INT;
        // Document URIs are only recognised from API 19 up; below that, or for a URI that is not a
        // document, the scheme checks at the end decide instead.
        if (apiLevel >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docID = DocumentsContract.getDocumentId(uri);
                // Document ids have the form volume:relative path, so "primary:DCIM/a.jpg" yields
                // the external storage directory plus "/DCIM/a.jpg"; any volume other than primary
                // leaves the path null.
                final String[] divide = docID.split(":");
                if ("primary".equalsIgnoreCase(divide[0])) {
                    returnPath = Environment.getExternalStorageDirectory() + "/" + divide[1];
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                returnPath = queryDataColumn(context,
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)),
                        null, null);
            } else if (isMediaDocument(uri)) {
                final String docID = DocumentsContract.getDocumentId(uri);
                final String[] divide = docID.split(":");
                // For an id "image:123" the type is "image", and the lookup runs _id=? with "123"
                // against the external images collection.
                final String type = divide[0];
                Uri mediaUri = null;
                if ("image".equals(type)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Other types have no collection to look in, and no path.
                if (mediaUri != null) {
                    returnPath = queryDataColumn(context, mediaUri, "_id=?", new String[]{divide[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            returnPath = queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            returnPath = uri.getPath();
        }
        return returnPath;
    }

    /**
     * Returns the DATA value of the first matching row, or null when the query gives no cursor or
     * no rows; the finally block closes the cursor on the early return and on any exception alike.
     */
    public static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * 连续两层判断
     * @param contents 待检测的字符串
     * @return false if any char is U+FFFD or U+FFFF, true otherwise
     */
    public static final boolean isPlainText(final String contents) {

        // contents must be non-null. Each char from U+0000 to U+FFFC passes, and so does U+FFFE;
        // an empty string returns true.
        final char[] chars = contents.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ((chars[i] >= 0x0000 && chars[i] < 0xFFFD) ||
                    (chars[i] > 0xFFFD && chars[i] < 0xFFFF))
                continue;
            else return false;

        }
        return true;
    }
}
