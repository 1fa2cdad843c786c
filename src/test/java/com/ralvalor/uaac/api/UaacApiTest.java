/*
 * Robolectric tests that drive UaacApi's token, logout and credential calls against UaacProvider.
 * Each test installs the provider in the shadow package manager as started, as unreachable, or not
 * at all. A test seeds tokens through storeToken and calls the API with the Application context.
 * It then checks the recorded callbacks and the activities or broadcasts Robolectric captured.
 * JUnit builds a new instance for each test, so the tokens and credentials lists start empty every
 * time.
 */
package com.ralvalor.uaac.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralvalor.uaac.UaacProvider;
import com.ralvalor.uaac.data.bean.ThirdAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs each job of {@link UaacApi} against the stand-in of the unified authentication app.
 */
@RunWith(RobolectricTestRunner.class)
public class UaacApiTest {
    /**
     * A package other than the test app's own, used to ask for a token on its behalf and to tell
     * its answers apart from the caller's.
     */
    private static final String OTHER_PACKAGE = "com.example.other";
    /**
     * The component the API is expected to open when no token exists, compared against the started
     * Intent's component.
     */
    private static final ComponentName LOGIN_SCREEN =
            new ComponentName(UaacProvider.PACKAGE_NAME, "com.ralvalor.uaac.ui.InitActivity");

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Keeps each callback as a string in call order, so one list comparison checks which callbacks
     * ran and with what arguments.
     */
    private final TokenRecorder tokens = new TokenRecorder();
    /**
     * Collects every Bundle given to a CredentialCallback, through the credentials::add method
     * reference.
     */
    private final List<Bundle> credentials = new ArrayList<>();

    @Test
    public void getTokenAnswersTheStoredToken() {
        UaacProvider.install(true);
        // Per the assertion below, a stored status of 0 is expected to reach onSuccess as true,
        // and the missing status on the next line as false.
        storeToken(context.getPackageName(), "own-token", 0);
        storeToken(OTHER_PACKAGE, "other-token", null);

        UaacApi.getToken(context, tokens);
        UaacApi.getToken(context, OTHER_PACKAGE, tokens);

        assertEquals(Arrays.asList("success own-token true", "success other-token false"), tokens.calls);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void getTokenWithoutTokenReportsErrorAndStartsLoginScreen() {
        UaacProvider.install(true);

        UaacApi.getToken(context, OTHER_PACKAGE, tokens);

        // The text is the provider's message built from the package asked about, so it reads "No
        // token for com.example.other".
        assertEquals(Arrays.asList("error No token for " + OTHER_PACKAGE), tokens.calls);
        Intent login = shadowOf(context).getNextStartedActivity();
        assertEquals(LOGIN_SCREEN, login.getComponent());
        assertEquals(OTHER_PACKAGE, login.getStringExtra(ParamKeys.KEY_THIRD_APP_PACKAGE_NAME));
        // Android requires this flag when an activity is started from a non-Activity context such
        // as the Application.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The host app itself is not sent to its own login screen.
        Context host = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return UaacProvider.PACKAGE_NAME;
            }
        };
        // The list growing to 2 means only the missing-token error was added, with no second
        // callback.
        UaacApi.getToken(host, OTHER_PACKAGE, tokens);
        assertEquals(2, tokens.calls.size());
        assertNull(shadowOf(context).getNextStartedActivity());

        // A login screen that can't start gives a second error.
        shadowOf(context).checkActivities(true);
        // With checking on, Robolectric throws ActivityNotFoundException for an Intent that
        // nothing resolves, and the login component is not registered. The list goes from 2 to 4:
        // the third entry repeats the first missing-token error, and the fourth holds a different
        // one.
        UaacApi.getToken(context, OTHER_PACKAGE, tokens);
        assertEquals(4, tokens.calls.size());
        assertEquals(tokens.calls.get(0), tokens.calls.get(2));
        assertNotEquals(tokens.calls.get(2), tokens.calls.get(3));
    }

    @Test
    public void getTokenReportsMissingOrUnreachableHost() {
        // With nothing installed, the provider can't be found: exactly one callback and no started
        // activity.
        UaacApi.getToken(context, tokens);
        assertEquals(1, tokens.calls.size());
        assertNull(shadowOf(context).getNextStartedActivity());

        UaacProvider.install(false);
        // When the provider is unreachable, the API is expected to start an activity by the action
        // checked below and to report an error that differs from the not-installed one.
        UaacApi.getToken(context, tokens);
        assertEquals("com.ralvalor.uaac.action.start", shadowOf(context).getNextStartedActivity().getAction());
        assertEquals(2, tokens.calls.size());
        assertNotEquals(tokens.calls.get(0), tokens.calls.get(1));
    }

    @Test
    public void logoutUaacForgetsTheCallersToken() {
        UaacProvider.install(true);
        storeToken(context.getPackageName(), "own-token", 0);

        // 1 is the provider's count of removed rows; its delete gives 1 only when that package had
        // a token.
        assertEquals(1, UaacApi.logoutUaac(context));

        UaacApi.getToken(context, tokens);
        assertEquals(Arrays.asList("error No token for " + context.getPackageName()), tokens.calls);
    }

    @Test
    public void notifyLogoutBroadcastsTheCallersPackage() {
        UaacApi.notifyLogout(context);

        // The first broadcast sent must carry the caller's package under PACKAGE_NAME.
        Intent broadcast = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.ralvalor.unifyauthorize.ACTION_THIRD_APP_LOGOUT", broadcast.getAction());
        assertEquals(context.getPackageName(), broadcast.getStringExtra("PACKAGE_NAME"));
    }

    @Test
    public void getCredentialHandsOnTheProvidersAnswer() {
        UaacProvider.install(true);
        storeToken(context.getPackageName(), "own-token", 0);

        // The assertions expect the empty package argument to mean the caller's own package, since
        // the answer carries own-token.
        UaacApi.getCredential(context, "m1", "2", "app", "org", "area", "", credentials::add);

        assertEquals(1, credentials.size());
        Bundle answer = credentials.get(0);
        assertEquals(UaacErrorCode.SUCCESS, answer.getInt(ParamKeywords.KEY_RESULT_CODE));
        assertEquals("own-token", answer.getString(ParamKeywords.KEY_TOKEN));
        // The message id and version are copied from the request into the answer by the provider's
        // call method.
        assertEquals("m1", answer.getString(ParamKeywords.KEY_MESSAGE_ID));
        assertEquals("2", answer.getString(ParamKeywords.KEY_VERSION));
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void getCredentialWithoutTokenStartsLoginScreen() {
        UaacProvider.install(true);

        // OTHER_PACKAGE has no token, so the provider answers TOKEN_CREDENTIAL_NOT_EXIST and the
        // API also opens the login screen.
        UaacApi.getCredential(context, "m1", "2", "app", "org", "area", OTHER_PACKAGE, credentials::add);

        assertEquals(1, credentials.size());
        assertEquals(UaacErrorCode.TOKEN_CREDENTIAL_NOT_EXIST, credentials.get(0).getInt(ParamKeywords.KEY_RESULT_CODE));
        Intent login = shadowOf(context).getNextStartedActivity();
        assertEquals(LOGIN_SCREEN, login.getComponent());
        // Unlike getToken's login Intent, this one carries the request as a ThirdAppInfo under
        // KEY_THIRD_APP_INFO.
        assertTrue(login.getSerializableExtra(ParamKeys.KEY_THIRD_APP_INFO) instanceof ThirdAppInfo);

        // A login screen that can't be found adds a -7 result.
        shadowOf(context).checkActivities(true);
        // The count goes from 1 to 3: first the provider's not-exist answer for m2, then the
        // failed start's result, which still carries the m2 message id.
        UaacApi.getCredential(context, "m2", "2", "app", "org", "area", OTHER_PACKAGE, credentials::add);
        assertEquals(3, credentials.size());
        assertEquals(ErrorCode.UAAC_NOT_INSTALLED, credentials.get(2).getInt(ParamKeywords.KEY_RESULT_CODE));
        assertEquals("m2", credentials.get(2).getString(ParamKeywords.KEY_MESSAGE_ID));
    }

    @Test
    public void getCredentialReportsMissingOrUnreachableHost() {
        UaacApi.getCredential(context, "m1", "2", "app", "org", "area", "", credentials::add);
        assertEquals(ErrorCode.UAAC_NOT_INSTALLED, credentials.get(0).getInt(ParamKeywords.KEY_RESULT_CODE));

        // Unreachable, the provider's empty answer gives the -8 result alone.
        UaacProvider.install(false);
        UaacApi.getCredential(context, "m1", "2", "app", "org", "area", "", credentials::add);
        // Rising only from 1 to 2 shows that the unreachable case gives a single callback.
        assertEquals(2, credentials.size());
        assertEquals(ErrorCode.UAAC_CORRELATION_START_NOT_ENABLED, credentials.get(1).getInt(ParamKeywords.KEY_RESULT_CODE));
    }

    /**
     * Stores a token in the host app, as its login screen does after a login.
     */
    private void storeToken(String packageName, String token, Integer safeClientStatus) {
        ContentValues values = new ContentValues();
        values.put(ParamKeys.KEY_BILL_STR, token);
        // A null status leaves the key out entirely, which the getToken test expects to be read as
        // false.
        if (safeClientStatus != null) {
            values.put(ParamKeys.KEY_SAFE_CLIENT_STATUS, safeClientStatus);
        }
        context.getContentResolver().insert(Uri.parse("content://com.ralvalor.app.pj/" + packageName), values);
    }

    /**
     * Implements all three TokenCallback methods, so a call to any of them shows up in the calls
     * list.
     */
    private static class TokenRecorder implements TokenCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onResult(Bundle result) {
            calls.add("result");
        }

        @Override
        public void onSuccess(String token, boolean safeClientStatus) {
            calls.add("success " + token + " " + safeClientStatus);
        }

        @Override
        public void onError(String message) {
            calls.add("error " + message);
        }
    }
}
