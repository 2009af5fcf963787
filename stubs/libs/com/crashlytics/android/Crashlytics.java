// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): a no-op crash-reporter kit.
package com.crashlytics.android;

public class Crashlytics {}
