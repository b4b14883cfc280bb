/*
 * Formats epoch milliseconds with the device's own date and time settings. formatDateTime joins
 * formatDate's date with the time format, for example "03/04/2024 at 5:07 PM" in a US locale.
 */
package app.network;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class DateFormatUtils {
	public static String formatDate(Context context, long time) {
		java.text.DateFormat df = DateFormat.getDateFormat(context);  // System date format, e.g., MM/dd/yyyy

		Date netDate = new Date(time);
		String result = df.format(netDate);

		return result;
	}

	public static String formatDateTime(Context context, long time) {
		// The time format follows the user's 12- or 24-hour setting.
		java.text.DateFormat tf = DateFormat.getTimeFormat(context); // System time format, e.g., h:mm a
		return formatDate(context, time) + " at " + tf.format(new Date(time));
	}
}
