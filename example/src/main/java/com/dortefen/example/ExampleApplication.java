/*
 * Registers the login SDK at application start with an app id, product id, channel, third-party
 * login keys and the standard log level.
 */
package com.dortefen.example;

import android.app.Application;

import com.dortefen.loginsdk.external.ILogger;
import com.dortefen.loginsdk.external.LoginSdk;

/**
 * The host app: registers the login SDK when it starts.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The second argument is a completion callback that prints whether the SDK reports itself
        // initialized.
        LoginSdk.register(this, new LoginSdk.LoginConfig()
                        .setAppId("example-app")
                        .setProductId("example")
                        .setChannel("example-channel")
                        .setThirdLoginConfig("example-qq", "example-wx", "example-wb", "http://example-wb/callback")
                        .setLogLevel(ILogger.STANDARD_LOG),
                () -> System.out.println("[example] SDK initialized: " + LoginSdk.isInitialized()));
    }
}
