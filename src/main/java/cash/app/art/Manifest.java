package cash.app.art;

/**
 * Constant holder; the nested class name is lowercase so references read as Manifest.permission.
 */
@SuppressWarnings("unused")
public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, prefixed with the application package.
         */
        public static final String C2D_MESSAGE = "cash.app.art.permission.C2D_MESSAGE";
    }
}
