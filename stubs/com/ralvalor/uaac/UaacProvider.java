/*
 * Stand-in for the unified authentication app (package com.ralvalor.uaac), the other app on a
 * device that owns the token and credential providers. It can't be had here, so this plain
 * stand-in lets UaacApi's jobs run under Robolectric: one provider serving both authorities and
 * keeping a token per package, as the app's login screen would store it after a login.
 */
package com.ralvalor.uaac;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.ralvalor.uaac.api.ParamKeywords;
import com.ralvalor.uaac.api.UaacErrorCode;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one token entry per package, keyed by the last path segment of the Uri passed to insert,
 * and answers both query and call from that map. A missing entry gives TOKEN_CREDENTIAL_NOT_EXIST
 * with a message. A present entry gives SUCCESS: query returns all stored values in a one-row
 * cursor, while call looks the package up from its extras, returns only the KEY_BILL_STR value as
 * KEY_TOKEN, and echoes the message id and version.
 */
public class UaacProvider extends ContentProvider {
    public static final String PACKAGE_NAME = "com.ralvalor.uaac";
    public static final String AUTHORITIES = "com.ralvalor.app.pj;com.ydjw.ua.getCredential";

    private final Map<String, ContentValues> tokens = new HashMap<>();

    /**
     * Installs the app in the package manager. Started, its provider answers both authorities
     * once first used; otherwise it stays unreachable, as when the device blocks the app from
     * being started by another.
     */
    public static void install(boolean started) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE_NAME;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE_NAME;
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = AUTHORITIES;
        providerInfo.name = UaacProvider.class.getName();
        providerInfo.packageName = PACKAGE_NAME;
        providerInfo.applicationInfo = packageInfo.applicationInfo;
        packageInfo.providers = new ProviderInfo[]{providerInfo};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        if (!started) {
            for (String authority : AUTHORITIES.split(";")) {
                ShadowContentResolver.registerProviderInternal(authority, null);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        tokens.put(uri.getLastPathSegment(), new ContentValues(values));
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String packageName = uri.getLastPathSegment();
        ContentValues token = tokens.get(packageName);
        ContentValues answer = new ContentValues();
        if (token == null) {
            answer.put(ParamKeywords.KEY_RESULT_CODE, UaacErrorCode.TOKEN_CREDENTIAL_NOT_EXIST);
            answer.put(ParamKeywords.KEY_MESSAGE, noTokenMessage(packageName));
        } else {
            answer.put(ParamKeywords.KEY_RESULT_CODE, UaacErrorCode.SUCCESS);
            answer.putAll(token);
        }
        MatrixCursor cursor = new MatrixCursor(answer.keySet().toArray(new String[0]));
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : answer.keySet()) {
            row.add(answer.get(column));
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return tokens.remove(uri.getLastPathSegment()) == null ? 0 : 1;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String packageName = extras.getString(ParamKeywords.KEY_PACKAGE_NAME);
        ContentValues token = tokens.get(packageName);
        Bundle back = new Bundle();
        back.putString(ParamKeywords.KEY_MESSAGE_ID, extras.getString(ParamKeywords.KEY_MESSAGE_ID));
        back.putString(ParamKeywords.KEY_VERSION, extras.getString(ParamKeywords.KEY_VERSION));
        if (token == null) {
            back.putInt(ParamKeywords.KEY_RESULT_CODE, UaacErrorCode.TOKEN_CREDENTIAL_NOT_EXIST);
            back.putString(ParamKeywords.KEY_MESSAGE, noTokenMessage(packageName));
        } else {
            back.putInt(ParamKeywords.KEY_RESULT_CODE, UaacErrorCode.SUCCESS);
            back.putString(ParamKeywords.KEY_TOKEN, token.getAsString(ParamKeywords.KEY_BILL_STR));
        }
        return back;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static String noTokenMessage(String packageName) {
        return "No token for " + packageName;
    }
}
