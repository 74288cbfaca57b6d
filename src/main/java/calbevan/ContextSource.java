package calbevan;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application: set first thing in MxApplication.onCreate, read everywhere else.
 * Kotlin reads the fields as ContextSource.application / ContextSource.context.
 */
public final class ContextSource {
    public static Application application;
    public static Context context;

    private ContextSource() {
    }

    public static void setApplication(Application app) {
        application = app;
        context = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return context;
    }

    public static Context appContext() {
        return context;
    }
}
