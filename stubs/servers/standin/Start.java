/*
 * The program's start (not a test, and not the product): Robolectric hosts the app. The stand-ins it
 * talks to are started first; then the manifest creates WIFIApplication, the launcher opens, its guide
 * is swiped through to the main screen, and what shows is printed. Run by `mvn -q test -Pstart` (README).
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleza.wlan.sdk.config.Constants;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public final class Start {

    /** The app's servers: its backend, the ad service and the WLAN SDK vendor's server. */
    @BeforeClass
    public static void startStandIns() {
        Backend.secretKey1 = AppConfig.secretKey1;
        Backend.start();
        AdServer.start("/adApi");
        new WlanServer(AppConfig.lorleZaAppKey);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("wlan_sdk", Context.MODE_PRIVATE).edit()
                .putString(Constants.serverHostKey, WlanServer.URL).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity guide = open(launch);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        int count = pages.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            pages.setCurrentItem(i, false);
            idle();
            System.out.println("  guide page " + (i + 1) + " of " + count);
        }
        guide.findViewById(R.id.btn_come).performClick();
        Activity main = open(Shadows.shadowOf(guide).getNextStartedActivity());
        // the first calls to the stand-ins come back (version check, campaigns)
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
        print(main.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it: " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView());
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        System.out.println("Screen: " + screen.getSimpleName());
        return activity;
    }

    /** Prints the texts a window shows, in layout order. */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
