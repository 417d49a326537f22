package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreProcessTest {

    @Before
    public void reset() {
        FreshSettings.reset();
    }

    @Test
    public void processThatCannotRunIsReportedThroughTheFailureCallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger failures = new AtomicInteger();
        // The binary's name is a hidden string, so the path is the library directory itself
        CoreProcessThread core = new CoreProcessThread(context, failures::incrementAndGet);
        // every hidden key is "": clear what the app and VpnPrefs stored under it
        PrideVexApplication.getPreferences().edit().clear().commit();
        PrideVexApplication.getDefaultPreferences().edit().clear().commit();
        core.start();
        core.join(10000);
        assertEquals(1, failures.get());
    }
}
