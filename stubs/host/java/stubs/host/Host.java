package stubs.host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.nineoldandroids.animation.ValueAnimator;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host side, not the app: what a device does for the installed app when it runs under Robolectric.
 * A device holds the signing certificate of the installed APK; Robolectric's package manager holds
 * none, so the host installs one (stubs/host/signing-certificate.pem) in setUp, which each test calls first. The main thread's looper is
 * run until a condition holds, as a device's main thread runs on its own.
 */
public final class Host {
    private Host() {}

    static {
        // A device's VM is Dalvik: there Retrofit hands its callbacks to the main thread. Retrofit
        // reads the VM name once, so it is shown Dalvik only while its platform is picked.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Every call puts the same fixed Android id, unlike a device, where the Android id differs
     * from one device to the next.
     */
    public static void setUp(Context context) {
        try {
            String pem = new String(Files.readAllBytes(new File("stubs/host/signing-certificate.pem").toPath()), "US-ASCII")
                    .replaceAll("-----[A-Z ]+-----", "");
            PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
            info.signatures = new Signature[]{new Signature(Base64.decode(pem, Base64.DEFAULT))};
        } catch (Exception e) {
            throw new IllegalStateException("signing certificate not installed", e);
        }
        // A device has an Android id too; Robolectric's settings hold none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A device's main loop always runs what was posted to it: ButterKnife's re-enabling of
        // clicks, the next frame of running animations. Robolectric drops it when a test ends, so
        // the next test starts as the loop leaves them: clicks enabled, no animation left running.
        ValueAnimator.clearAllAnimations();
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and lets background work go on) until done holds or timeoutMillis pass. */
    public static boolean await(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
