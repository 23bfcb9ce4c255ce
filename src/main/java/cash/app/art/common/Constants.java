/*
 * Groups fixed values as static final fields inside nested abstract classes, so callers name them
 * by group, such as time or requests, without creating an instance. The compiler inlines
 * compile-time int and String constants where they are used.
 */
package cash.app.art.common;

public abstract class Constants {
    public abstract class net {
        public static final String BASE_URL = "http://server.example/app/";
    }

    public abstract class offers {
        /**
         * Offer identifiers 0 through 7 are all distinct, so a single int can select an offer
         * source.
         */
        public static final int SUPERSONIC = 0;
        public static final int POLLFISH = 1;
        public static final int VUNGLE = 2;
        public static final int DAILY = 3;
        public static final int NATIVEX = 4;
        public static final int ADSCEND = 5;
        public static final int RATEUS = 6;
        public static final int ADMOB = 7;
    }

    public abstract class notify {
        public static final int FCM_PUSH = 0;

    }

    public abstract class requests {
        /**
         * Request codes 9000 to 9004 are distinct, so a result or permission callback can tell
         * which request it answers.
         */
        public static final int OVERLAY_PERMISSION_INTENT = 9000;
        public static final int GPLUS_SHARE_INTENT = 9001;
        public static final int SPECIAL_OFFER_OPEN_INTENT = 9002;
        public static final int FCM_PUSH_OPEN_ADCASH = 9003;
        public static final int GET_ACCOUNTS_PERMISSION_REQUEST_CODE = 9004;
    }

    public abstract class social {
        public static final String FACEBOOK = "facebook";
        public static final String VK = "vk";
        public static final String GOOGLEPLUS = "googleplus";
    }

    public abstract class ad {
        public static final int ADMOB_MIN_HEIGHT = 132;
        public static final int ADMOB_MIN_WIDTH = 280;
    }

    public abstract class time {
        /**
         * Durations in milliseconds; for example, 180_000 is 3 × 60 × 1_000.
         */
        public static final int ONE_SECOND = 1_000;
        public static final int TEN_SECONDS = 10_000;
        public static final int ONE_MINUTE = 60_000;
        public static final int THREE_MINUTES = 180_000;
    }

    public abstract class broadcasts {
        /**
         * Broadcast actions match only on exact text, so the sender and the receiver must both use
         * these fields.
         */
        public static final String SHOW_ROOMBA = "show_roomba";
        public static final String HIDE_ROOMBA = "hide_roomba";
    }

}
