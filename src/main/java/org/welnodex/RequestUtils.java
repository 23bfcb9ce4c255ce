/*
 * Small helpers for building request values: an encoded Basic-style auth header, a hex SHA-1
 * digest with the input length appended, a GMT date string, and newline-joined text.
 */
package org.welnodex;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

class RequestUtils {

    static String basicAuth(String username, String password) {
        return buildAuthHeader(username, password, true);
    }

    static String buildAuthHeader(String username, String password, boolean withPrefix) {

        String data = username + ":" + password;
        // Base64 without line wrapping of "username:password", using the platform default charset.
        // encodeValue then applies a StringTransform and Base64-encodes that result again.
        String value = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        value = encodeValue(new StringTransform("pass".length()), value);

        return (withPrefix ? "Basic " : "") + value;
    }

    static String sha1(String input) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            byte[] result = mDigest.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();

            for (byte aResult : result) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps two zero-padded
                // lowercase digits per byte.
                sb.append(Integer.toString((aResult & 0xff) + 0x100, 16).substring(1));
            }

            // The decimal length of the input is appended after the 40 hex characters.
            sb.append(input.length());
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An empty string is returned when the digest can't be produced.
        return "";
    }

    static String getGmtDate() {
        // Locale.US keeps day and month names in English whatever the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        formatter.setTimeZone(gmtCalendar.getTimeZone());
        return formatter.format(gmtCalendar.getTime());
    }

    static String joinLines(String... lines) {
        String joined = concatLines(lines);
        // Removes the newline that concatLines adds after the last element. Example: ("a", "b")
        // gives "a\nb".
        joined = joined.substring(0, joined.length() - 1);

        return joined;
    }

    private static String encodeValue(StringTransform transform, String value) {
        return Base64.encodeToString(transform.transform(value).getBytes(), Base64.NO_WRAP);
    }

    private static String concatLines(String[] lines) {

        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line);
            sb.append("\n");
        }

        return sb.toString();
    }
}
