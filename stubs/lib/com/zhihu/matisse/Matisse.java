package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Matisse (com.zhihu.matisse), not the library: instead of its own gallery it picks
 * one image through the platform's image picker. Only what this project calls.
 */
public final class Matisse {

    // the context the picker answers to, kept for reading the picked uri in obtainPathResult
    private static Context sAppContext;
    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
        sAppContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mActivity, mimeTypes);
    }

    /**
     * One entry, the picked file's path: a file:// uri's path or the DATA column of a content://
     * uri; null when the answer gives none.
     */
    public static List<String> obtainPathResult(Intent data) {
        String path = null;
        Uri uri = data.getData();
        if (uri != null && "file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (uri != null && "content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Needs a prior from(), the only setter of sAppContext; the library reads paths from
            // the intent's extras.
            try (Cursor cursor = sAppContext.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            }
        }
        List<String> paths = new ArrayList<>();
        paths.add(path);
        return paths;
    }
}
