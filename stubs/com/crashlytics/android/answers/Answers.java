package com.crashlytics.android.answers;

/**
 * Stand-in for Answers analytics: no analytics service here, so logged events are dropped.
 */
public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }
}
