/*
 * Holds error codes as string constants so that code can compare a received code with equals
 * against a named field instead of a literal.
 */
package cash.app.art.common;

public abstract class Errors {

    public static final String BANNED = "banned";
    public static final String PLEASE_UPDATE = "please_update";
    public static final String INVALID_TOKEN = "invalid_token";
    public static final String SHARE_BONUS_TAKEN_ALREADY = "share_bonus_taken_already";
    public static final String FY = "fy";
    public static final String DO_SOME_WELNODEX = "do_some_welnodex";
    public static final String INVALID_USERNAME = "invalid_username";
    /**
     * Its text is "daily_already_token", so compare against this field rather than a string
     * spelled from its name.
     */
    public static final String DAILY_ALREADY_TAKEN = "daily_already_token";
    public static final String PASSWORD_OR_USERNAME_WRONG = "password_or_username_wrong";
    public static final String ALREADY_REGISTERED = "already_registered";
    public static final String PASSWORD_WEAK_OR_INVALID = "password_weak_or_invalid";
    public static final String NOT_ENOUGH_POINTS = "not_enough_points";

}
