/*
 * Turns a number of seconds into days, hours, minutes and seconds, each followed by its localized
 * unit name. Seconds always appear. A larger unit is left out only when the total in that unit is
 * zero, so 3661 gives 1 hours 1 minutes 1 seconds and 3600 gives 1 hours 0 minutes 0 seconds.
 */
package org.welnodex;

import android.content.Context;

class DurationFormatter {
    static String formatDuration(Context ctx, long totalSeconds) {
        long totalMinutes = totalSeconds / 60;
        long totalHours = totalMinutes / 60;
        long totalDays = totalHours / 24;
        StringBuilder formattedDuration = new StringBuilder();

        if (totalDays > 0) {
            formattedDuration.append(totalDays).append(" ").append(ctx.getString(R.string.days));
            formattedDuration.append(" ");
        }
        if (totalHours > 0) {
            // Each part after days is the remainder within its larger unit, so 90000 seconds gives
            // 1 day and 1 hour.
            formattedDuration.append(totalHours % 24).append(" ").append(ctx.getString(R.string.hours));
            formattedDuration.append(" ");
        }
        if (totalMinutes > 0) {
            formattedDuration.append(totalMinutes % 60).append(" ").append(ctx.getString(R.string.minutes));
            formattedDuration.append(" ");
        }
        formattedDuration.append(totalSeconds % 60).append(" ").append(ctx.getString(R.string.seconds));
        return formattedDuration.toString();
    }
}
