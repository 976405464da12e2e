/*
 * Process-wide holder that sets up ACRA crash reporting. init configures ACRA to report silently
 * with a fixed set of fields. It names LogSenderFactory as the sender source, so reports reach
 * CrashReportSender, and then attaches two custom data entries.
 */
package com.belrazo.binder;

import android.app.Application;
import android.os.Build;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;

public class CrashReporter {

    private static CrashReporter instance = null;

    public static CrashReporter getInstance() {
        // The lock makes creation happen once even when several threads call at the same time, at
        // the cost of locking on every call.
        synchronized (CrashReporter.class) {
            if (instance == null) {
                instance = new CrashReporter();
            }
        }
        return instance;
    }

    public void init(final Application app, String path) {
        try {
            ConfigurationBuilder builder = new ConfigurationBuilder(app)
                    .setCustomReportContent(ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
                            ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE)
                    .setReportingInteractionMode(ReportingInteractionMode.SILENT);

            // ACRA builds senders from this factory class, which creates CrashReportSender
            // instances.
            builder.setReportSenderFactoryClasses(LogSenderFactory.class);
            ACRA.init(app, builder.build());
            // The custom data is added after ACRA.init, so it goes to the initialised error
            // reporter. If building the configuration throws, both entries are skipped.
            addCustomData("CPU", Build.CPU_ABI2);
            addCustomData("PRODUCT_FLAVOR", "whitelabel");

        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }

    }

    private void addCustomData(String key, String value) {
        ErrorReporter reporter = ACRA.getErrorReporter();
        reporter.putCustomData(key, value);
    }
}
