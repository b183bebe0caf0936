package com.dortefen.loginsdk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.dortefen.loginsdk.external.ILogger;
import com.dortefen.loginsdk.external.LoginCallback;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.LoginSdk;
import com.dortefen.loginsdk.login.network.LoginNetworkManager;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.passport.PassportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the SDK's tests: the passport stand-in runs and is empty, the SDK is registered afresh as
 * a host app does it, and a callback records every result the SDK reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /**
     * Passed as the shield private key at register; public so tests can use the same value.
     */
    public static final String SHIELD_KEY = "test-shield-key";

    protected Application app;
    protected final RecordingCallback callback = new RecordingCallback();

    @Before
    public void startSdk() throws Exception {
        PassportServer.start();
        PassportServer.reset();
        app = RuntimeEnvironment.getApplication();
        // the SDK keeps process-wide singletons; each test starts a new "process"
        setStatic(LoginSdk.class, "initialized", false);
        setStatic(UserLoginModel.class, "instance", null);
        setStatic(LoginNetworkManager.class, "instance", null);
        setStatic(LoginClient.class, "ppuTask", null);
        LoginSdk.register(app, new LoginSdk.LoginConfig()
                .setAppId("test-app")
                .setProductId("test")
                .setChannel("test-channel")
                .setThirdLoginConfig("test-qq", "test-wx", "test-wb", "http://wb.example/callback")
                .setShieldPrivateKey(SHIELD_KEY)
                .setLogLevel(ILogger.STANDARD_LOG));
        // Registered after the SDK is set up and unregistered in stopSdk, so no result of one test
        // reaches the next test's callback.
        LoginClient.register(callback);
    }

    /** Lets the test's own background work end here, so that none of it lands in the next test. */
    @After
    public void stopSdk() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) ConcurrentAsyncTask.THREAD_POOL_EXECUTOR;
        // Both checks are needed: a task still queued is not counted as active.
        await("background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        // Runs the main-thread posts of finished tasks before the callback is removed.
        idle();
        LoginClient.unregister(callback);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The host app's context. Android parcels an intent as it starts an activity; Robolectric keeps
     * the object, whose Request LoginClient.launch recycles right after. This context parcels it.
     */
    protected static Context host() {
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                // Writing the intent out and reading it back gives a new Intent, so recycling the
                // Request afterwards does not change what was started.
                Parcel parcel = Parcel.obtain();
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                super.startActivity(Intent.CREATOR.createFromParcel(parcel));
                parcel.recycle();
            }
        };
    }

    /** Runs what is posted to the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds; background work runs meanwhile. */
    public static void await(String what, BooleanSupplier condition) {
        // 15 seconds, after which the wait fails with its description.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check, so the condition sees the effect of every main-thread post
            // so far.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // A short sleep gives background threads time between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the account in through the account model, as a login screen does. */
    protected void logIn(String user, String password) {
        // The listener adds to this list when the model reports a success.
        List<PassportCommonBean> answers = new ArrayList<>();
        UserLoginModel.getInstance(app).addListener(new UserLoginModel.LoginListener() {
            @Override
            public void doRequestSuccess(PassportCommonBean bean) {
                answers.add(bean);
            }

            @Override
            public void doRequestWrong(PassportCommonBean bean) {
            }

            @Override
            public void doRequestWithException(Exception e) {
            }
        });
        UserLoginModel.getInstance(app).loginWithAccount(user, password, "", "");
        // Only a success ends the wait; a wrong answer or an exception times out after 15 seconds.
        await("login of " + user, () -> !answers.isEmpty());
    }

    /** A LoginCallback that records each result as "method success message" with its bean. */
    public static class RecordingCallback implements LoginCallback {
        public final List<String> events = new ArrayList<>();
        public final List<LoginSDKBean> beans = new ArrayList<>();

        /**
         * events and beans always grow together, so index n - 1 of each belongs to the same
         * result.
         */
        private void add(String method, boolean success, String message, LoginSDKBean bean) {
            events.add(method + " " + success + " " + message);
            beans.add(bean);
        }

        /** Waits for the n-th result (1-based) and returns it. */
        public String awaitEvent(int n) {
            // The failure message includes the results so far.
            await("callback result #" + n + " (have " + events + ")", () -> events.size() >= n);
            return events.get(n - 1);
        }

        public LoginSDKBean lastBean() {
            // Null before any result; results without a bean also record null.
            return beans.isEmpty() ? null : beans.get(beans.size() - 1);
        }

        @Override
        public void onLogin58Finished(boolean success, String errorMessage, LoginSDKBean bean) {
            add("login", success, errorMessage, bean);
        }

        @Override
        public void onLogoutFinished(boolean success, String errorMessage) {
            add("logout", success, errorMessage, null);
        }

        @Override
        public void onCheckPPUFinished(boolean success, String errorMessage, LoginSDKBean bean) {
            add("checkPPU", success, errorMessage, bean);
        }

        @Override
        public void onBindPhoneFinished(boolean success, String errorMessage) {
            add("bindPhone", success, errorMessage, null);
        }

        @Override
        public void onUnBindPhoneFinished(boolean success, String errorMessage) {
            add("unbindPhone", success, errorMessage, null);
        }

        @Override
        public void onFetchUserInfoFinished(boolean success, String errorMessage, LoginSDKBean bean) {
            add("userInfo", success, errorMessage, bean);
        }

        @Override
        public void onResetPasswordFinished(boolean success, String errorMessage) {
            add("resetPassword", success, errorMessage, null);
        }

        @Override
        public void onSocialAccountBound(boolean success, String msg) {
            add("socialBound", success, msg, null);
        }
    }
}
