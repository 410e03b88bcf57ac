// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), whose build plugin put these
// calls into the activities' lifecycle methods; nothing is measured or sent here.
package com.google.firebase.perf.metrics;

public class AppStartTrace {
    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
