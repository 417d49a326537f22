/*
 * Robolectric tests for the app's settings singleton, stored-config reading, an HTTP page fetch, a
 * coroutine launch helper, a SQLite key-value database and loading entries from the app's APK.
 * Before each test, FreshSettings.reset runs and then the Robolectric application is fetched, and
 * several tests reuse the VpnPrefs singleton built from it. The fetch test aims the fetcher at a
 * local socket and pumps the main looper until its listener reports. The APK test writes a zip
 * into a temporary folder and repoints the application's sourceDir at it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ExecutorsKt;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The settings store, page fetch, key-value database and APK entry loading. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    /**
     * JUnit creates a fresh directory before each test and deletes it afterwards; only the APK
     * test uses it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void freshSettings() {
        FreshSettings.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsAreSavedAndTrafficFormatted() {
        VpnPrefs prefs = VpnPrefs.getInstance(app);
        prefs.setRetryCount(7);
        // A fresh getInstance is expected to return through getLocalPort the value written by
        // setRetryCount, so both accessors share one stored setting.
        assertEquals(7, VpnPrefs.getInstance(app).getLocalPort());

        assertEquals("500", VpnPrefs.formatTraffic(500, false));
        // With the flag on, the exact text is pinned, trailing newline included, rather than the
        // plain number returned with the flag off.
        assertEquals("800dRIAVA==\n", VpnPrefs.formatTraffic(100, true));
        // the unit letters are a hidden string: a value past the first unit finds none
        assertThrows(StringIndexOutOfBoundsException.class, () -> VpnPrefs.formatTraffic(4096, false));
    }

    @Test
    public void storedConfigIsReadAsItIsWhenPlainConfigIsOn() {
        // Called only for its side effect, ahead of the next line's direct use of the static
        // settingsPrefs.
        VpnPrefs.getInstance(app);
        // commit writes synchronously, so the flag is set before decryptStored runs.
        VpnPrefs.settingsPrefs.edit().putBoolean(StringConstants.stringConstant84, true).commit();
        assertEquals("{\"remote\":\"10.0.0.1\"}", FileHelper.decryptStored("{\"remote\":\"10.0.0.1\"}"));
    }

    @Test
    public void pageFetchReportsToItsListenerOnTheMainThread() throws Exception {
        List<String> results = new ArrayList<>();
        // Port 0 lets the system pick a free port; nothing is ever accepted, the socket only gives
        // the URL a real local address.
        try (ServerSocket server = new ServerSocket(0)) {
            PageFetcher fetcher = new PageFetcher("http://127.0.0.1:" + server.getLocalPort() + "/", "", false,
                    new PageFetcher.Listener() {
                        public void onSuccess(String html) { results.add("ok:" + html); }
                        public void onFailure(String info) { results.add("fail:" + info); }
                    });
            fetcher.start();
            // Polls at most 100 times at 50 ms, about five seconds, idling the main looper each
            // time so callbacks posted there run; it stops once any result arrives.
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // the request's header names are hidden (""), which the HTTP client refuses before it connects;
        // the fetch's fixed result ("") starts with the hidden success prefix ("")
        assertEquals(List.of("ok:"), results);
    }

    @Test
    public void launchWithTheDefaultContextRunsOnTheScopesDispatcher() throws Exception {
        ExecutorService single = Executors.newSingleThreadExecutor(task -> new Thread(task, "scope thread"));
        CompletableFuture<String> ranOn = new CompletableFuture<>();
        // Takes the place of a suspend lambda: it gets the scope and a continuation, records the
        // running thread's name and returns Unit.INSTANCE without suspending.
        Function2<CoroutineScope, Continuation<? super Unit>, Object> block = (scope, continuation) -> {
            ranOn.complete(Thread.currentThread().getName());
            return Unit.INSTANCE;
        };
        // ExecutorsKt.from turns the single-thread executor into the scope's dispatcher, which the
        // block is expected to run on.
        CoroutineBuilders.launch(CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(single)), null, null, block, 3, null);
        // Waits at most five seconds; a block that never runs fails the test with a
        // TimeoutException.
        assertEquals("scope thread", ranOn.get(5, TimeUnit.SECONDS));
        single.shutdown();
    }

    @Test
    public void databaseStopsAtItsHiddenTableStatements() {
        KeyValueDatabase db = new KeyValueDatabase(app, "kv");
        // the table's CREATE statement is hidden (""): opening the database runs it and SQLite refuses it
        assertThrows(SQLiteException.class, () -> db.insertValue("value"));
        assertThrows(SQLiteException.class, db::getFirstValue);
    }

    @Test
    public void apkEntriesAreImportedAndAMissingApkFails() throws Exception {
        File apk = folder.newFile("app.apk");
        // Builds a one-entry zip whose classes.dex holds the text profile-7.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("profile-7".getBytes("UTF-8"));
            zip.closeEntry();
        }
        VpnPrefs prefs = VpnPrefs.getInstance(app);
        // Points the application at the fake file, which loadEntries is expected to read as the
        // app's APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
        ApkClassLoader.loadEntries(app, prefs);
        // The entry's text is expected to become the server setting on the same prefs object.
        assertEquals("profile-7", prefs.getServerSetting());

        app.getApplicationInfo().sourceDir = new File(folder.getRoot(), "missing.apk").getPath();
        // A path to a file that does not exist must throw; any Exception type passes.
        assertThrows(Exception.class, () -> ApkClassLoader.loadEntries(app, prefs));
        // Checks that the fake APK still exists and can be deleted after both loads.
        assertTrue(apk.delete());
    }
}
