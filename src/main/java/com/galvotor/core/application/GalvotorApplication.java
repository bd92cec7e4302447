/*
 * Sets up ACRA crash reporting when the application process starts. Reports are limited to the
 * fields listed in the annotation, which include the app version, device and build details,
 * configuration, shared preferences, the user's comment and email, and the stack trace.
 */
package com.galvotor.core.application;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA.init reads this annotation, and customReportContent limits each report to exactly these
 * fields.
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY",
        customReportContent = { ReportField.REPORT_ID,
                                ReportField.PACKAGE_NAME,
                                ReportField.APP_VERSION_CODE,
                                ReportField.APP_VERSION_NAME,
                                ReportField.DISPLAY,
                                ReportField.PHONE_MODEL,
                                ReportField.BRAND,
                                ReportField.ANDROID_VERSION,
                                ReportField.BUILD,
                                ReportField.FILE_PATH,
                                ReportField.ENVIRONMENT,
                                ReportField.INITIAL_CONFIGURATION,
                                ReportField.CRASH_CONFIGURATION,
                                ReportField.USER_COMMENT,
                                ReportField.USER_APP_START_DATE,
                                ReportField.USER_CRASH_DATE,
                                ReportField.USER_EMAIL,
                                ReportField.SHARED_PREFERENCES,
                                ReportField.STACK_TRACE,
                                ReportField.CUSTOM_DATA })
public class GalvotorApplication extends Application {
    @Override
    public void onCreate() {
        // ACRA is initialised before super.onCreate, so its crash handler is already installed if
        // anything later in start-up throws.
        ACRA.init(this);
        super.onCreate();
    }
}
