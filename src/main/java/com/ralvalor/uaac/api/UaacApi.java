/*
 * Reaches a separate authentication app through two content providers and through activity
 * launches. getToken checks for the token provider and queries it for a package name. If the
 * provider can't be reached, it starts a transparent activity and polls again, then parseCursor
 * reads the first row into a TokenCallback. getCredential calls the credential provider with a
 * Bundle of caller parameters and passes the returned Bundle to a CredentialCallback. Each
 * provider check stores the provider's package and its mapped login activity in static fields,
 * which the failure branches read to open the login screen on Android 10 and above.
 */
package com.ralvalor.uaac.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralvalor.uaac.data.bean.ThirdAppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * <h1>统一认证对外接口</h1>
 *
 * 该类主要用于获取「token」，使用方式如下：
 * <pre>
 *     UaacApi.getToken(this, new TokenCallback() {
 *          ...
 *          ...
 *     });
 * </pre>
 *
 * <h3>接收回调</h3>
 *
 * 接收操作结果回调的类，包括：
 * <ul>
 *     <li>{@link TokenCallback}：用于接收获取「token」结果的回调类。</li>
 *     <li>{@link CredentialCallback}：用于接收获取凭证结果的回调类。</li>
 * </ul>
 */
public class UaacApi {
    private static final String TAG = "UaacApi";

    // 禁止实例化
    private UaacApi() {
    }

    /**
     * Shared static state, written by whichever provider check or install check ran last and read
     * when a login activity is launched; not guarded for concurrent callers.
     */
    private static String uaacPackageName;
    /**
     * Null when the resolved provider package is not a key of packageActivityMap.
     */
    private static String uaacLoginActivityName;

    private static final String TOKEN_PROVIDER_AUTHORITIES = "com.ralvalor.app.pj";
    private static final String TOKEN_PROVIDER_URI = "content://" + TOKEN_PROVIDER_AUTHORITIES + "/";

    private static final String CREDENTIAL_PROVIDER_AUTHORITIES = "com.ydjw.ua.getCredential";
    /**
     * Used as is with no path, because the caller's details travel in the call Bundle instead of
     * the URI.
     */
    private static final String CREDENTIAL_PROVIDER_URI = "content://" + CREDENTIAL_PROVIDER_AUTHORITIES;

    /**
     * 启动透明 Activity 的 Action。
     */
    private static final String ACTION_TRANSPARENT_ACTIVITY = "com.ralvalor.uaac.action.start";

    /**
     * Maps each known provider package to the login activity class to start in it;
     * com.ralvalor.jxclient points at a class in the com.ralvalor.unifyauthorize namespace, and
     * launches use that name as given.
     */
    private static Map<String, String> packageActivityMap = new HashMap<>();

    static {
        packageActivityMap.put("com.ralvalor.uaac", "com.ralvalor.uaac.ui.InitActivity");
        packageActivityMap.put("com.ralvalor.unifyauthorize", "com.ralvalor.unifyauthorize.activity.LoginActivity");
        packageActivityMap.put("com.ralvalor.safeclient", "com.ralvalor.safeclient.frame.SplashActivity");
        packageActivityMap.put("com.ralvalor.jxclient", "com.ralvalor.unifyauthorize.activity.LoginActivity");
    }

    /**
     * <h2>获取「token」的入口方法</h2>
     *
     * <pre>
     *     UaacApi.getToken(this, new TokenCallback() {
     *        ...
     *     });
     * </pre>
     *
     * @param context  应用的上下文
     * @param callback 接收登录操作的回调
     */
    public static void getToken(@NonNull Context context, @NonNull TokenCallback callback) {
        // An empty name makes the overload fall back to this app's own package.
        getToken(context, "", callback);
    }

    /**
     * <h2>获取「token」的入口方法</h2>
     *
     * <pre>
     *     UaacApi.getToken(this, "xxx", new TokenCallback() {
     *        ...
     *     });
     * </pre>
     *
     * @param context    应用的上下文
     * @param callback   接收调用操作的回调
     * @param packageName 查询所用的包名，为空时使用当前应用包名
     */
    public static void getToken(@NonNull Context context, String packageName, @NonNull TokenCallback callback) {
        Log.d(TAG, "getToken()");

        // Beyond checking presence, this call fills uaacPackageName and uaacLoginActivityName,
        // which parseCursor needs later, so it must run before any query.
        if (!isTokenProviderExist(context)) {
            // 统一认证未安装 或 无法与之交互
            callback.onError("\u7edf\u4e00\u8ba4\u8bc1\u672a\u5b89\u88c5\u6216\u7248\u672c\u8fc7\u4f4e\uff01");
            return;
        }

        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        Uri uri = Uri.parse(TOKEN_PROVIDER_URI + packageName);
        ContentResolver cr = context.getContentResolver();

        Log.d(TAG, "Query provider 1");
        // ContentResolver.query returns null when the provider cannot be acquired, which is taken
        // here as the other app's process not being reachable.
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor == null) {
            // 未成功连接，启动透明 Activity
            try {
                Log.d(TAG, "Start transparent activity!");
                // An implicit intent: any activity that declares this action can answer it, and an
                // exception from the launch ends the call with an error.
                Intent startActivityIntent = new Intent(ACTION_TRANSPARENT_ACTIVITY);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or Android rejects the launch.
                if (!(context instanceof Activity)) {
                    startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(startActivityIntent);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                Log.d(TAG, "Start transparent activity failed!");
                callback.onError("\u7edf\u4e00\u8ba4\u8bc1\u5173\u8054\u542f\u52a8\u6743\u9650\u672a\u5f00\u542f\uff01");
                return;
            }
            // 重试查询
            for (int i = 0; i < 30; i++) {
                Log.d(TAG, "Query provider " + (i + 2));
                cursor = cr.query(uri, null, null, null, null);
                if (cursor != null) {
                    parseCursor(context, cursor, callback, packageName);
                    return;
                }
                try {
                    // An interrupt only ends the current sleep; the loop goes on with the next
                    // query.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when all retries returned null cursors.
            callback.onError("\u7edf\u4e00\u8ba4\u8bc1\u5173\u8054\u542f\u52a8\u6743\u9650\u672a\u5f00\u542f\uff01");
        } else {
            parseCursor(context, cursor, callback, packageName);
        }
    }

    /**
     * <h2>判断 uaac 是否存在</h2>
     *
     * @param context 上下文。
     * @return true -> 存在。
     */
    private static boolean isTokenProviderExist(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Returns null when no installed provider claims this authority, so whichever package owns
        // the authority is taken as the authentication app.
        ProviderInfo info = packageManager.resolveContentProvider(TOKEN_PROVIDER_AUTHORITIES, PackageManager.GET_META_DATA);
        if (info == null) {
            return false;
        }

        // The owner package is stored rather than assumed, because any of the packages in
        // packageActivityMap may host the provider.
        uaacPackageName = info.applicationInfo.packageName;

        uaacLoginActivityName = packageActivityMap.get(uaacPackageName);
        Log.d(TAG, "uaacPackageName = " + uaacPackageName);
        Log.d(TAG, "uaacLoginActivityName = " + uaacLoginActivityName);

        return true;
    }

    /**
     * <h2>客户端注销方法</h2>
     *
     * @param context 客户端上下文
     * @return 内容提供者删除操作的返回值，异常时为 0
     */
    public static int logoutUaac(@NonNull Context context) {
        // Always removes this app's own entry; unlike getToken there is no package-name parameter.
        Uri uri = Uri.parse(TOKEN_PROVIDER_URI + context.getPackageName());
        ContentResolver cr = context.getContentResolver();
        int result = 0;
        try {
            // A failure from the provider, or a missing provider, is swallowed and reported as 0.
            result = cr.delete(uri, null, null);
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * 发送广播通知应用已注销登录状态
     */
    public static void notifyLogout(@NonNull Context context) {
        // An implicit broadcast carrying only this app's package name, sent whether or not
        // logoutUaac succeeded.
        Intent intent = new Intent("com.ralvalor.unifyauthorize.ACTION_THIRD_APP_LOGOUT");
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 判断uaac是否存在
     */
    private static boolean isUaacInstalled(Context context) {
        ApplicationInfo mApplicationInfo = null;
        PackageManager mPackageManager = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for a missing package, which the
            // catch turns into false; on success the shared fields get a fixed package and
            // activity pair.
            mApplicationInfo = mPackageManager.getApplicationInfo( "com.ralvalor.uaac",
                    PackageManager.GET_META_DATA);
            if(mApplicationInfo == null){
                return false;
            }else{
                uaacPackageName = "com.ralvalor.uaac";
                uaacLoginActivityName = "com.ralvalor.uaac.ui.InitActivity";
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断UA 是否存在
     */
    private static boolean isUnifyAuthorizeInstalled(Context context) {
        // Same pattern as isUaacInstalled, for the com.ralvalor.unifyauthorize package.
        ApplicationInfo mApplicationInfo = null;
        PackageManager mPackageManager = context.getPackageManager();
        try {
            mApplicationInfo = mPackageManager.getApplicationInfo( "com.ralvalor.unifyauthorize",
                    PackageManager.GET_META_DATA);
            if(mApplicationInfo == null){
                return false;
            }else{
                uaacPackageName = "com.ralvalor.unifyauthorize";
                uaacLoginActivityName = "com.ralvalor.unifyauthorize.activity.LoginActivity";
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 判断 安全中心客户端 是否存在
     */
    private static boolean isSafeClientInstalled(Context context) {
        // Same pattern, for com.ralvalor.safeclient and its splash activity.
        ApplicationInfo mApplicationInfo = null;
        PackageManager mPackageManager = context.getPackageManager();
        try {
            mApplicationInfo = mPackageManager.getApplicationInfo( "com.ralvalor.safeclient",
                    PackageManager.GET_META_DATA);
            if(mApplicationInfo == null){
                return false;
            }else{
                uaacPackageName = "com.ralvalor.safeclient";
                uaacLoginActivityName = "com.ralvalor.safeclient.frame.SplashActivity";
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断 jxclient 是否存在
     */
    private static boolean isJxInstalled(Context context) {
        // Same pattern, for com.ralvalor.jxclient, paired with the same activity class name as the
        // unifyauthorize entry.
        ApplicationInfo mApplicationInfo = null;
        PackageManager mPackageManager = context.getPackageManager();
        try {
            mApplicationInfo = mPackageManager.getApplicationInfo( "com.ralvalor.jxclient",
                    PackageManager.GET_META_DATA);
            if(mApplicationInfo == null){
                return false;
            }else{
                uaacPackageName = "com.ralvalor.jxclient";
                uaacLoginActivityName = "com.ralvalor.unifyauthorize.activity.LoginActivity";
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads only the first row. A success code yields the token and a flag; any other code yields
     * the row's message, and on Android 10+ may also open the login screen. The cursor is closed
     * only when no exception is thrown before the last line.
     */
    private static void parseCursor(Context context, Cursor cursor, TokenCallback callback, String packageName) {
        cursor.moveToFirst();
        // getColumnIndex gives -1 for a missing column, so the result code column must be present
        // for the row to be read.
        int resultCode = cursor.getInt(cursor.getColumnIndex(ParamKeys.KEY_RESULT_CODE));
        if (resultCode == UaacErrorCode.SUCCESS) {
            // 成功
            String token = cursor.getString(cursor.getColumnIndex(ParamKeys.KEY_BILL_STR));
            int safeClientStatus;
            try {
                // 该列不存在时按 1 处理
                safeClientStatus = cursor.getInt(cursor.getColumnIndex(ParamKeys.KEY_SAFE_CLIENT_STATUS));
            } catch (Exception e) {
                safeClientStatus = 1;
            }
            // Only a status of 0 reports true; for example, the default 1 or a status of 2 both
            // report false.
            callback.onSuccess(token, safeClientStatus == 0);
        } else {
            // 失败
            String message = cursor.getString(cursor.getColumnIndex(ParamKeys.KEY_MESSAGE));
            // The error is delivered before any login launch, so if that launch then fails,
            // onError is called a second time.
            callback.onError(message);

            // The login screen is opened only on API 29 or above, only when the credential is
            // missing, and only when the caller is not the provider app itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    resultCode == ErrorCode.TOKEN_CREDENTIAL_NOT_EXISTS &&
                    !context.getPackageName().equals(uaacPackageName)) {
                Log.d(TAG, "Android 10, start login activity");
                Intent intent = new Intent();
                intent.setClassName(uaacPackageName, uaacLoginActivityName);
                // Passes the package that was queried, which may differ from this app's own
                // package when the caller supplied one.
                intent.putExtra(ParamKeys.KEY_THIRD_APP_PACKAGE_NAME, packageName);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.d(TAG, "Android 10, start login activity failed!");
                    e.printStackTrace();
                    callback.onError("\u7edf\u4e00\u8ba4\u8bc1\u767b\u5f55\u754c\u9762\u542f\u52a8\u5931\u8d25\uff01");
                }
            }
        }
        cursor.close();
    }

    /**
     * <h2>获取「token」和「承载用户身份认证信息」的入口</h2>
     *
     * @param context    应用的上下文
     * @param messageId  调用的消息 ID
     * @param version    业务版本
     * @param appId      应用 ID
     * @param orgId      机构 ID
     * @param networkAreaCode 网络区域码
     * @param packageName 包名，为空时使用当前应用包名
     * @param callback   接收调用操作的回调
     */
    public static void getCredential(Context context, String messageId, String version, String appId,
                                     String orgId, String networkAreaCode, String packageName, CredentialCallback callback) {
        Log.d(TAG, "getCredential()");

        // Also rewrites uaacPackageName and uaacLoginActivityName from the credential provider's
        // owner, which may not be the token provider's owner.
        if (!isCredentialProviderExist(context)) {
            // 统一认证未安装 或 无法与之交互
            callback.onResult(getErrorBundle(ErrorCode.UAAC_NOT_INSTALLED, messageId));
            return;
        }

        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        // 封装的类(第三方传递的参数都封装到这个类中)
        ThirdAppInfo info = new ThirdAppInfo();
        // ThirdAppInfo goes only to the login activity, while the Bundle below carries the same
        // values to the provider.
        info.setMessageId(messageId);
        info.setPackageName(packageName);
        info.setAppId(appId);
        info.setOrgId(orgId);
        info.setNetworkAreaCode(networkAreaCode);

        info.setVersion(version);

        // Shared by every caller; the package name inside the Bundle identifies who is asking.
        Uri uri = Uri.parse(CREDENTIAL_PROVIDER_URI);
        ContentResolver cr = context.getContentResolver();

        Bundle bundle = new Bundle();
        bundle.putString(ParamKeys.KEY_MESSAGE_ID, messageId);
        bundle.putString(ParamKeys.KEY_VERSION, version);
        bundle.putString(ParamKeys.KEY_APP_ID, appId);
        bundle.putString(ParamKeys.KEY_ORG_ID, orgId);
        bundle.putString(ParamKeys.KEY_NETWORK_AREA_CODE, networkAreaCode);

        bundle.putString(ParamKeys.KEY_PACKAGE_NAME, packageName);
        try {
            Log.d(TAG, "Call provider");
            // The provider is called with an empty method name and no argument; the whole request
            // is in the extras Bundle.
            Bundle back = cr.call(uri, "", null, bundle);
            // Bundle.getInt returns 0 when the key is absent. A null answer fails here, before the
            // caller sees it, and gives -8 alone.
            int resultCode = back.getInt(ParamKeys.KEY_RESULT_CODE);// 返回码
            // The provider's Bundle reaches the callback unchanged, and any later error sends a
            // second result to the same callback.
            callback.onResult(back);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    resultCode == ErrorCode.TOKEN_CREDENTIAL_NOT_EXISTS &&
                    !context.getPackageName().equals(uaacPackageName)) {
                // 携带第三方参数启动登录界面
                Log.d(TAG, "Android 10, start login activity");
                Intent intent = new Intent();
                intent.setClassName(uaacPackageName, uaacLoginActivityName);
                // The whole parameter object goes as one extra, so the login screen gets the
                // caller's version, app ID and network area code as well as its package.
                intent.putExtra(ParamKeys.KEY_THIRD_APP_INFO, info);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // Comes from startActivity above, after the callback has already received the
            // provider's answer.
            Log.d(TAG, "Android 10, start login activity failed!");
            callback.onResult(getErrorBundle(ErrorCode.UAAC_NOT_INSTALLED, messageId));
        } catch (Exception e) {
            // Any other failure, including an exception thrown by the provider call, is reported
            // with this code.
            callback.onResult(getErrorBundle(ErrorCode.UAAC_CORRELATION_START_NOT_ENABLED, messageId));
        }
    }

    /**
     * <h2>判断 uaac 是否存在</h2>
     *
     * @param context 上下文
     * @return true -> 存在
     */
    private static boolean isCredentialProviderExist(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Same resolve-then-map logic as isTokenProviderExist, but for the credential authority.
        ProviderInfo info = packageManager.resolveContentProvider(CREDENTIAL_PROVIDER_AUTHORITIES, PackageManager.GET_META_DATA);
        if (info == null) {
            return false;
        }
        uaacPackageName = info.applicationInfo.packageName;

        uaacLoginActivityName = packageActivityMap.get(uaacPackageName);
        Log.d(TAG, "uaacPackageName = " + uaacPackageName);
        Log.d(TAG, "uaacLoginActivityName = " + uaacLoginActivityName);

        return true;
    }


    /**
     * <h2>生成错误信息的 Bundle</h2>
     *
     * @param errorCode 返回码
     * @param messageId 消息 ID
     * @return Bundle
     */
    private static Bundle getErrorBundle(int errorCode, String messageId) {
        // Builds a reply shaped like the provider's, so callers read success and failure the same
        // way.
        Bundle back = new Bundle();
        back.putInt(ParamKeys.KEY_RESULT_CODE, errorCode);
        // Only these two codes get a message; any other code gives a Bundle without a message
        // entry.
        if (errorCode == ErrorCode.UAAC_NOT_INSTALLED) {
            back.putString(ParamKeys.KEY_MESSAGE, "\u7edf\u4e00\u8ba4\u8bc1\u672a\u5b89\u88c5\u6216\u7248\u672c\u8fc7\u4f4e\uff01");
        } else if (errorCode == ErrorCode.UAAC_CORRELATION_START_NOT_ENABLED) {
            back.putString(ParamKeys.KEY_MESSAGE, "\u7edf\u4e00\u8ba4\u8bc1\u5173\u8054\u542f\u52a8\u6743\u9650\u672a\u5f00\u542f\uff01");
        }
        back.putString(ParamKeys.KEY_MESSAGE_ID, messageId);
        // The version is fixed at "1" here, whatever version the caller passed to getCredential.
        back.putString(ParamKeys.KEY_VERSION, "1");
        return back;
    }

}
