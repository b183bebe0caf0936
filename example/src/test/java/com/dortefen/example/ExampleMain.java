package com.dortefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.dortefen.loginsdk.R;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Starts the example host app under Robolectric (README: "Start the example"), with the passport
 * stand-in in this JVM: ExampleActivity launches the operation given as -Dop=NAME (default LOGIN),
 * and this runner plays the device and the person: it opens the screen the SDK started, prints it,
 * logs the demo account in on the login page, and answers for WeChat and QQ.
 */
@RunWith(ExampleMain.Runner.class)
@Config(application = ExampleApplication.class, shadows = ExampleMain.AndroidIntents.class)
public class ExampleMain {

    static final String DEMO_USER = "demo";
    static final String DEMO_PASSWORD = "demo1234";
    static final String DEMO_PHONE = "13800000001";

    /** Operations for a logged-in user: the demo account logs in first. */
    static final List<String> NEED_USER = Arrays.asList(
            "BIND_PHONE", "UNBIND_PHONE", "BIND_PAGE", "BIND_QQ", "BIND_WX", "BIND_THIRD");
    /** Operations that end on their own (the stand-ins answer for WeChat and QQ). */
    static final List<String> ANSWERED = Arrays.asList("LOGIN", "LOGIN_WX", "BIND_WX", "BIND_QQ");

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() {
        // PassportServer runs in this JVM and is started before any SDK screen can send it a
        // request; the demo account exists before the first login.
        PassportServer.start();
        PassportServer.addAccount(DEMO_USER, DEMO_PASSWORD, DEMO_PHONE);
        System.out.println("[example] passport stand-in running, demo account " + DEMO_USER + " / " + DEMO_PASSWORD);
        // The package manager reports com.tencent.mm as installed from here on, so every screen
        // the run opens sees WeChat on the device.
        installWeChat();
        String op = System.getProperty("op", "LOGIN");
        // An operation in NEED_USER gets its own LOGIN run first, on a separate host activity,
        // before it runs itself.
        if (NEED_USER.contains(op)) {
            run("LOGIN");
        }
        run(op);
    }

    private void run(String op) {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.EXTRA_OPERATION, op)).setup();
        ExampleActivity host = controller.get();
        // getNextStartedActivity takes the intent off the queue; it is null when the SDK started
        // nothing, and then nothing is typed or answered.
        Activity screen = open(shadowOf(app).getNextStartedActivity());
        if (screen != null && "LOGIN".equals(op)) {
            ((EditText) screen.findViewById(R.id.login_username)).setText(DEMO_USER);
            ((EditText) screen.findViewById(R.id.login_password)).setText(DEMO_PASSWORD);
            screen.findViewById(R.id.login_login_button).performClick();
        }
        if (screen != null) {
            answerWeChat(screen);
        }
        // background work (passport requests) posts its results to the main thread
        long end = System.currentTimeMillis() + (screen == null || ANSWERED.contains(op) ? 15000 : 1000);
        while (host.results == 0 && System.currentTimeMillis() < end) {
            // Run what the background work has posted to the main thread, then sleep 10 ms so that
            // work can go on.
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // Tear the host down so that a following run, such as the operation after its LOGIN,
        // starts from a new host.
        controller.pause().stop().destroy();
    }

    /** Builds the activity the intent starts and prints it with the first fragment it shows. */
    private static Activity open(Intent intent) {
        if (intent == null) {
            System.out.println("[example] screen: none");
            return null;
        }
        Activity activity = build(intent);
        // the app's own classes by full name (the SDK's by simple name)
        String name = activity.getClass().getName().startsWith("com.dortefen.loginsdk.")
                ? activity.getClass().getSimpleName() : activity.getClass().getName();
        if (activity instanceof FragmentActivity) {
            Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                name += " / " + fragment.getClass().getSimpleName();
            }
        }
        System.out.println("[example] screen: " + name);
        return activity;
    }

    private static Activity build(Intent intent) {
        try {
            // Only explicit intents work here, since the component's class name is needed; a class
            // that cannot be found fails the run.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + intent.getComponent().getClassName(), e);
        }
    }

    /**
     * Plays the switch to WeChat and back when the screen started it: the app's WXEntryActivity sends
     * the auth request, the WeChat stand-in answers by starting WXEntryActivity again, and that one's
     * result reaches the screen.
     */
    private static void answerWeChat(Activity screen) {
        ShadowActivity.IntentForResult wx;
        // Skip every for-result start that is not to a WXEntryActivity; when none is left, the
        // screen had no WeChat step and nothing is answered.
        do {
            wx = shadowOf(screen).getNextStartedActivityForResult();
            if (wx == null) {
                return;
            }
        } while (!wx.intent.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        Activity sender = open(wx.intent);
        // The sender's next start is the answer; the receiver's result code and data go back to
        // the screen under the original request code.
        Activity receiver = build(shadowOf(sender).getNextStartedActivity());
        shadowOf(screen).callOnActivityResult(wx.requestCode, shadowOf(receiver).getResultCode(),
                shadowOf(receiver).getResultIntent());
    }

    /** The device has the WeChat app (package com.tencent.mm). */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the run instead of being swallowed, which would cut the wait
            // short.
            throw new AssertionError(e);
        }
    }

    /**
     * The app's package is com.dortefen.example, as a host app's is (the tests run as the SDK's
     * package): its manifest is the SDK's with that package (example.ap_, made by the pom's example
     * profile), so WeChat answers to com.dortefen.example.wxapi.WXEntryActivity.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            // Copy every property so that only the resource apk differs. The property must be
            // present, or getProperty returns null and replace throws.
            properties.putAll(super.getBuildSystemApiProperties());
            properties.setProperty("android_resource_apk",
                    properties.getProperty("android_resource_apk").replace("resources.ap_", "example.ap_"));
            return properties;
        }
    }

    /**
     * Android parcels an intent as it starts the activity, so the started screen gets a copy of its
     * extras; Robolectric keeps the object itself (and LoginClient.launch recycles its Request right
     * after). This shadow parcels it as Android does.
     */
    @Implements(Instrumentation.class)
    public static class AndroidIntents extends ShadowInstrumentation {
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            // Pass on the copy, so the started screen never shares extras objects with the sender.
            return super.execStartActivity(who, contextThread, token, target, copy(intent), requestCode, options);
        }

        private static Intent copy(Intent intent) {
            Parcel parcel = Parcel.obtain();
            try {
                intent.writeToParcel(parcel, 0);
                // Rewind before reading; otherwise createFromParcel starts at the end of what was
                // just written.
                parcel.setDataPosition(0);
                return Intent.CREATOR.createFromParcel(parcel);
            } finally {
                // Recycled in finally, so the parcel goes back to the pool even when reading
                // throws.
                parcel.recycle();
            }
        }
    }
}
