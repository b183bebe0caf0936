package com.dortefen.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the example host app under Robolectric (README: "Start the example").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleMain {

    @Test
    public void run() {
        // the application, and with it LoginSdk.register, has started before this point
    }
}
