/*
 * Turns a throwable into a text report of stack trace plus device brand, model and SDK level. It
 * writes that report through Utils.writeExceptionToSD, starts ShowDialogActivity with it, and only
 * then kills its own process.
 */
package com.application.viprewards.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The default handler for uncaught exceptions: it opens the crash screen with the stack trace as
 * the "error" extra, then ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Activity myContext;

	public ExceptionHandler(Activity context) {
		myContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		// printStackTrace includes chained causes, so they appear in the report as well.
		exception.printStackTrace(new PrintWriter(stackTrace));
		StringBuilder errorReport = new StringBuilder();
		errorReport.append("************ CAUSE OF ERROR ************\n\n");
		errorReport.append(stackTrace.toString());
		errorReport.append("\n************ DEVICE INFORMATION ***********\n");
		errorReport.append("Brand: ").append(Build.BRAND).append("\n");
		errorReport.append("Model: ").append(Build.MODEL).append("\n");
		errorReport.append("SDK: ").append(Build.VERSION.SDK_INT).append("\n");
		Utils.writeExceptionToSD(errorReport.toString());

		Intent intent = new Intent(myContext, ShowDialogActivity.class);
		intent.putExtra("error", errorReport.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(intent);

		// Ends the process at once, so no code runs on from the failed state after the report is
		// handed off.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
