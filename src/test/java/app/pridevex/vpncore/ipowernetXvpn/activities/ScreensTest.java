/*
 * Opens the settings, DNS lookup, browser and Wi-Fi sharing screens with an explicit intent and
 * clicks their views by id. Each test then checks how far that screen's work gets, including where
 * its setup throws. Before every test the @Before hook wipes the settings through
 * FreshSettings.reset. Results that arrive off the main thread are polled through await, which
 * also runs the main looper so posted UI updates are applied. When setup is expected to throw, the
 * test keeps using the half-built activity that the controller still holds.
 */
package app.pridevex.vpncore.ipowernetXvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import app.pridevex.vpncore.ipowernetXvpn.utils.dnsUtil.dnsActivity;
import unnamed.DnsUpdateTaskTest;
import unnamed.FreshSettings;
import unnamed.PrefUtilBridge;
import unnamed.StringDecoder;
import unnamed.ViewIds;
import unnamed.VpnPrefs;

/** Each screen as the main screen opens it (the intent OpenVPNClient sends), and how far its job gets. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void freshSettings() {
        FreshSettings.reset();
    }

    /**
     * Polls the condition up to 100 times. Each round sleeps 50 ms and then runs the tasks queued
     * on the paused main looper, so background work has about five seconds to post its result. The
     * final assertTrue fails the test if the result never arrives.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds an explicit intent to the given screen class, with the Robolectric application as
     * context and no extras.
     */
    private static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void settingsAreSavedUntilTheHiddenKeysCollideThenRefreshedAndBackGoesToTheMainScreen() throws Exception {
        // Every key is "": onCreate stores field 0 (a String), then reads field 5 as an int under the same key;
        // its catch shows a toast that reads a boolean there. The views and listeners are bound by then.
        ActivityController<advanceSettings> first = Robolectric.buildActivity(advanceSettings.class, open(advanceSettings.class));
        // setup() chains create, start and resume, so the exception aborts it inside create. get()
        // below still returns the same instance.
        assertThrows(ClassCastException.class, first::setup);
        advanceSettings screen = first.get();
        CheckBox check1 = screen.findViewById(ViewIds.setting_check_1);
        boolean was = check1.isChecked();
        // Clicking the row, not the box itself, must flip both the checkbox and the config's
        // toggle, so both are compared with the inverted starting state.
        screen.findViewById(ViewIds.setting_row_1).performClick();
        assertEquals(!was, check1.isChecked());
        assertEquals(!was, screen.getConfig().isToggle1());
        ((EditText) screen.findViewById(ViewIds.setting_edit_0)).setText("dns.example");
        assertEquals("dns.example", screen.getConfig().getField0());
        // the numeric fields keep their last number when the text is no int
        ((EditText) screen.findViewById(ViewIds.setting_edit_5)).setText("99999999999");
        ((EditText) screen.findViewById(ViewIds.setting_edit_8)).setText("-");
        // Neither a number beyond int range nor a lone minus sign parses, and field0 still holds
        // the text set earlier.
        assertEquals("dns.example", screen.getConfig().getField0());
        // the next open reads the theme colour (an int) under that key first: it stops before its layout
        ActivityController<advanceSettings> second = Robolectric.buildActivity(advanceSettings.class, open(advanceSettings.class));
        assertThrows(ClassCastException.class, second::setup);
        // This second instance never set its layout, so any view lookup returns null.
        assertNull(second.get().findViewById(ViewIds.setting_edit_0));

        // refresh: Refresher stores the native library's value over a stale one, and TextRefreshListener shows it
        VpnPrefs.getInstance(screen).setTextKey("stale");
        // Reads the value back through the screen's own preferences under the hidden key, to prove
        // the stale text is stored before the refresh runs.
        assertEquals("stale", screen.getPref().getString(StringDecoder.decode("", ""), null));
        TextView first1 = screen.findViewById(ViewIds.pref_text_first);
        first1.setText("stale");
        screen.findViewById(ViewIds.refresh_button).performClick();
        // The refresh finishes off the main thread. The test waits until the label no longer shows
        // the stale text, then requires it to match what the bridge generates for this context.
        await(() -> !first1.getText().toString().equals("stale"));
        assertEquals(PrefUtilBridge.generateTextKey(screen), first1.getText().toString());

        screen.onBackPressed();
        // Back starts the main screen by class name and finishes this one, rather than only
        // closing it.
        assertEquals(OpenVPNClient.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dnsScreenRefusesAnEmptyDomainAndShowsTheResolvedAddress() throws Exception {
        dnsActivity screen = Robolectric.buildActivity(dnsActivity.class, open(dnsActivity.class)).setup().get();
        TextView status = screen.findViewById(ViewIds.dns_status_text);
        Spinner servers = screen.findViewById(ViewIds.dns_server_spinner);
        // More than one entry shows the layout bound its own server list. The test then swaps in a
        // two-entry adapter whose second entry points at the local DNS socket.
        assertTrue(servers.getCount() > 1);
        // The socket listens on a free local UDP port, and the finally block closes it whatever
        // the assertions do.
        DatagramSocket dns = DnsUpdateTaskTest.startDnsServer();
        try {
            servers.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_spinner_item,
                    new String[]{"choose", "127.0.0.1:" + dns.getLocalPort()}));
            servers.setSelection(1);
            screen.findViewById(ViewIds.dns_submit_button).performClick(); // empty domain: refused
            // A fixed 200 ms wait followed by a looper drain gives a refused submit time to post
            // anything. The status must still be empty.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", status.getText().toString());

            ((EditText) screen.findViewById(ViewIds.dns_domain_input)).setText("example.test");
            screen.findViewById(ViewIds.dns_submit_button).performClick();
            await(() -> status.getText().length() > 0);
            // Both answers appear in the status, one per line, in this order.
            assertEquals("10.1.2.3\n10.1.2.4", status.getText().toString());
        } finally {
            dns.close();
        }
    }

    @Test
    public void browserBindsItsViewsAndMenuAndStopsAtAHiddenServiceName() {
        // The URL travels as an extra under the hidden key. The assertion below finds it saved in
        // the screen's preferences under that same key.
        Intent intent = open(webActivity.class).putExtra(StringDecoder.decode("", ""), "http://127.0.0.1/");
        ActivityController<webActivity> controller = Robolectric.buildActivity(webActivity.class, intent);
        // hideKeyboard asks getSystemService("") for the InputMethodManager: null at run time
        assertThrows(NullPointerException.class, controller::setup);
        webActivity screen = controller.get();
        assertEquals("http://127.0.0.1/", screen.getPref().getString(StringDecoder.decode("", ""), null));
        WebView web = screen.findViewById(ViewIds.web_view);
        // webView is a field of the activity, so this checks that onCreate assigned it the same
        // view the layout holds.
        assertSame(web, screen.webView);
        assertTrue(shadowOf(web).getWebViewClient() instanceof webActivity.PageViewClient);
        assertTrue(shadowOf(web).getWebChromeClient() instanceof webActivity.ChromeViewClient);
        // The page settings must block HTTP content inside HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        screen.findViewById(ViewIds.web_menu).performClick(); // PopupMenu
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // its create stopped above, so the controller cannot take it down
        ReflectionHelpers.callInstanceMethod(screen, "onDestroy");
        assertTrue(screen.scheduler.isShutdown());
    }

    @Test
    public void wifiSharingShowsItsInfoDialogAndRefusesAPortThatFailsTheHiddenPattern() throws Exception {
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class, open(wifiTethering.class)).setup().get();
        screen.findViewById(ViewIds.wifi_info).performClick();
        // getLatestDialog returns the info dialog that the click opened. Clicking its confirm
        // button must dismiss it.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(ViewIds.dialog_confirm).performClick();
        assertFalse(info.isShowing());

        ((EditText) screen.findViewById(ViewIds.wifi_port)).setText("8080");
        screen.findViewById(ViewIds.wifi_start).performClick();
        // A refused port starts no service and leaves the screen in its stopped state: start stays
        // visible and stop stays gone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.wifi_start).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ViewIds.wifi_stop).getVisibility());

        // only an empty port passes the hidden pattern, and Integer.parseInt("") stops the start before the port check
        ((EditText) screen.findViewById(ViewIds.wifi_port)).setText("");
        assertThrows(NumberFormatException.class, () -> screen.findViewById(ViewIds.wifi_start).performClick());
        // the check the start rests on: a port in use is not free
        try (ServerSocket busy = new ServerSocket(0)) {
            // PortChecker runs against a port held by the open ServerSocket. get() waits for its
            // answer, which must be false. try-with-resources frees the port afterwards.
            assertFalse(new wifiTethering.PortChecker().execute(busy.getLocalPort()).get());
        }
    }
}
