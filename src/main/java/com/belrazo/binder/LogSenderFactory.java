/*
 * ACRA calls create to get a report sender. Each call returns a new CrashReportSender whose log
 * directory is read from SdkDelegate at that moment, and the ACRA configuration is not used.
 */
package com.belrazo.binder;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class LogSenderFactory implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        return new CrashReportSender(context);
    }
}
