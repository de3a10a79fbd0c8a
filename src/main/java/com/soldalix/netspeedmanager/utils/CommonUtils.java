/*
 * Static helpers for version numbers, null-tolerant list and string checks, login data and image
 * picking. Login data is stored as Gson JSON under one SharedPreferences key. saveLoginDataHandler
 * writes it and records the token in LAST_LOGIN_TOKEN_CONTENT. getLoginToken and isHaveLogin read
 * it back through getSaveLoginData, and clearLoginData blanks both.
 */
package com.soldalix.netspeedmanager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.view.adapter.DialogItemAdapter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtils {

    private static final String LOGIN_DATA_KEY = "loginData";

    // 最近一次登录的token
    public static String LAST_LOGIN_TOKEN_CONTENT = "";

    // 返回清单中的versionName
    public static String getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" when the package lookup fails, so callers that feed the result into
            // compareVersion must handle an empty string.
            return "";
        }
    }

    // 按点分段逐段比较版本号, 缺的段按0算: 大于0表示v1较新, 非数字的段抛NumberFormatException
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\."), b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0: "1.2" against "1.10" compares 2 with 10 and returns a
            // negative value, while "1.0" against "1" returns 0.
            int diff = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean interfaceNameIsSame(String name, String interfaceName) {
        return TextUtils.equals(name, interfaceName);
    }

    public static <T> void listAddAvoidNull(List<T> list, T item) {
        // A null list or a null item is skipped silently instead of raising an error.
        if (list != null && item != null) {
            list.add(item);
        }
    }

    public static <T> void listAddAllAvoidNPE(List<T> list, List<T> items) {
        if (list != null && items != null) {
            list.addAll(items);
        }
    }

    public static void hideInputSoftKey(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no input method service is returned.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    //---------登录信息------------

    // 保存登录信息并记下本次token
    public static void saveLoginDataHandler(Context context, LoginCallbackData.DataBean data) {
        saveLoginDataToDb(context, data);
        LAST_LOGIN_TOKEN_CONTENT = data.getToken();
    }

    public static void saveLoginDataToDb(Context context, LoginCallbackData.DataBean data) {
        SharedPreferencesUtil.putString(context, LOGIN_DATA_KEY, new Gson().toJson(data));
    }

    // 没有登录信息时返回null
    public static LoginCallbackData.DataBean getSaveLoginData(Context context) {
        String json = SharedPreferencesUtil.getString(context, LOGIN_DATA_KEY);
        // clearLoginData stores "", which lands here, so being logged out and never having logged
        // in both give null.
        if (isEmptyString(json)) {
            return null;
        }
        return new Gson().fromJson(json, LoginCallbackData.DataBean.class);
    }

    public static boolean isHaveLogin(Context context) {
        return getSaveLoginData(context) != null;
    }

    // 没有登录时返回""
    public static String getLoginToken(Context context) {
        LoginCallbackData.DataBean data = getSaveLoginData(context);
        // Covers both the case with no saved data and saved data whose token is null.
        if (data == null || data.getToken() == null) {
            return "";
        }
        return data.getToken();
    }

    public static void clearLoginData(Context context) {
        // Writes "" instead of removing the key; getSaveLoginData treats that as no login.
        SharedPreferencesUtil.putString(context, LOGIN_DATA_KEY, "");
        LAST_LOGIN_TOKEN_CONTENT = "";
    }

    //---------图片------------

    // JPEG压缩, 质量逐步降低直到不超过100KB
    public static byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down 100, 90, and so on to 10, and each pass re-encodes into the reset
        // buffer. For example, 300 KB at 100, then 150 KB at 90, then 90 KB at 80 returns the
        // result at 80. At quality 10 the loop stops even if the output is still over 100 KB.
        while (out.size() > 100 * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    // 底部选择框: 从相册选择图片, 结果在activity的onActivityResult(202)
    public static void showTakePictureAndAlbumDialogNew(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bottom_list);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background, bottom gravity and full width make the dialog sit as a
            // sheet along the bottom of the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        List<String> items = new ArrayList<>();
        items.add("从相册选择");
        DialogItemAdapter adapter = new DialogItemAdapter(items);
        // The list has one item, so any click dismisses the dialog and opens the Matisse image
        // picker with request code 202.
        adapter.setOnItemClickListener((a, view, position) -> {
            dialog.dismiss();
            Matisse.from(activity).choose(MimeType.ofImage()).forResult(202);
        });
        RecyclerView recyclerView = dialog.findViewById(R.id.rv_bottom_dialog_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        dialog.findViewById(R.id.tv_bottom_dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
