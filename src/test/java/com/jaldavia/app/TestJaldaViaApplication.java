package com.jaldavia.app;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * The application under Robolectric (robolectric.properties), for the tests and the start command:
 * first it does what a new process does before Application.onCreate. The manifest's start-up
 * provider runs (WorkManager, process lifecycle), and EventBus has no default bus yet: Robolectric
 * creates the application once per test in one JVM, and the app installs that bus once per process.
 */
public class TestJaldaViaApplication extends JaldaViaApplication {
    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        super.onCreate();
    }
}
