package com.razorpay;

/**
 * An app that can take the payment: its name, package name and icon (Base64, optionally with a
 * data-URI header); the icon may be null.
 */
class ApplicationDetails {
    private final String appName;
    private final String packageName;
    private final String iconBase64;

    /**
     * Values are stored as given, with no checks, and the fields are final, so an instance never
     * changes once built.
     */
    ApplicationDetails(String appName, String packageName, String iconBase64) {
        this.appName = appName;
        this.packageName = packageName;
        this.iconBase64 = iconBase64;
    }

    String getAppName() {
        return appName;
    }

    String getPackageName() {
        return packageName;
    }

    String getIconBase64() {
        return iconBase64;
    }
}
