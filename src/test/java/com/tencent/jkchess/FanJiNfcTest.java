/*
 * Drives the tag path end to end. A built NDEF intent is delivered to the running game, and the
 * SDK reads the URI and checks its data with the figurine server started in setUp. The game then
 * forwards success or failure to Unity by method name. Each test gets a fresh server and game and
 * tears both down afterwards. Tests run in fixed name order.
 */
package com.tencent.jkchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.tencent.southpole.fanji.Constants;
import com.tencent.southpole.fanji.FanJiListener;
import com.tencent.southpole.fanji.FanJiSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.figurine.FigurineServer;

/** Figurine tags reach Unity through ApolloZGame, verified by the figurine server stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FanJiNfcTest {

    private FigurineServer server;
    private ActivityController<? extends Activity> game;

    @Before
    public void setUp() throws Exception {
        server = FigurineServer.start();
        game = Launch.startGame(Launch.launcherIntent());
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
        // server is null when a test has already stopped it, so it is not stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    /** A tag as the system's NFC service hands it over: its action string is a copy, not the constant. */
    static Intent tag(String uri) {
        // The message holds an application record, a text MIME record and the URI record; the URI
        // carries the type and data query.
        NdefMessage message = new NdefMessage(
                NdefRecord.createApplicationRecord("com.tencent.jkchess"),
                NdefRecord.createMime("text/plain", "figurine".getBytes()),
                NdefRecord.createUri(uri));
        // Code reading this intent must compare the action with equals, since this string equals
        // the constant but is not the same object.
        return new Intent(new String(NfcAdapter.ACTION_NDEF_DISCOVERED))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
    }

    /** Runs the main looper until Unity has the given number of messages for the method. */
    static List<String> awaitUnity(String method, int count) throws InterruptedException {
        // Waits up to 300 rounds of 50 ms, about 15 seconds, because the result arrives
        // asynchronously. On timeout it returns whatever arrived, so the assertion shows it.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> messages = Launch.unityMessages(method);
            if (messages.size() >= count) {
                return messages;
            }
            Thread.sleep(50);
        }
        return Launch.unityMessages(method);
    }

    @Test
    public void a_initReportsMissingAndDisabledNfc() {
        // Without hardware, init reports NFC_IS_NOT_AVAILABLE. With hardware and the feature but
        // no enabled adapter, it reports NFC_IS_DISABLED.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertEquals(Constants.ErrorCode.NFC_IS_NOT_AVAILABLE, FanJiSDK.init(RuntimeEnvironment.getApplication(), Constants.FanJiEnv.RELEASE));
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertEquals(Constants.ErrorCode.NFC_IS_DISABLED, FanJiSDK.init(RuntimeEnvironment.getApplication(), Constants.FanJiEnv.RELEASE));
    }

    @Test
    public void b_knownFigurineIsDiscoveredAndUnknownFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        // With the adapter enabled, starting the SDK turns on foreground dispatch for the game
        // activity, which the shadow records.
        shadowOf(adapter).setEnabled(true);
        ApolloZGame activity = (ApolloZGame) game.get();
        activity.onInitFanJiSDK();
        activity.onStartFanJiSDK();
        assertSame(activity, shadowOf(adapter).getEnabledActivity());

        // The data value of a known figurine is passed to Unity unchanged.
        game.newIntent(tag("https://qq.com/fanji?type=1&data=a1b2c3d4e5"));
        assertEquals(Collections.singletonList("a1b2c3d4e5"), awaitUnity("FanJiDiscover", 1));

        // An unknown value fails with CHECK_NFC_DATA_FAIL and a message naming the data and the
        // server's reason.
        game.newIntent(tag("https://qq.com/fanji?type=1&data=0000000000"));
        assertEquals(Collections.singletonList("不通过！！详细信息：code=" + Constants.ErrorCode.CHECK_NFC_DATA_FAIL
                + " msg=nfcdata=0000000000 msg=unknown figurine"), awaitUnity("FanJiDiscoverFailed", 1));

        // Cancelling turns foreground dispatch off for the same activity.
        activity.onCancelFanJiSDK();
        assertSame(activity, shadowOf(adapter).getDisabledActivity());
    }

    @Test
    public void c_emptyForeignAndUnansweredTagsFail() throws Exception {
        ApolloZGame activity = (ApolloZGame) game.get();
        activity.onInitFanJiSDK();
        // Three failures are expected in order: no data gives 105, and a foreign host gives 104.
        // With the server gone, the third gives 107, with the rest of its message left open.
        game.newIntent(tag("https://qq.com/fanji?type=1"));
        game.newIntent(tag("https://other.example/fanji?type=1&data=a1b2c3d4e5"));
        // Setting server to null keeps tearDown from stopping it again.
        server.stop();
        server = null;
        game.newIntent(tag("https://qq.com/fanji?type=1&data=a1b2c3d4e5"));
        List<String> failures = awaitUnity("FanJiDiscoverFailed", 3);
        assertEquals(Arrays.asList("不通过！！详细信息：code=105 msg=NFC_DATA_EMPTY",
                "不通过！！详细信息：code=104 msg=NFC_DATA_ANALYSE_FAILED"), failures.subList(0, 2));
        assertEquals(3, failures.size());
        assertEquals(true, failures.get(2).startsWith("不通过！！详细信息：code=107 "));
    }

    /** Registers a listener that nothing else holds; the reference lets the test see it collected. */
    private static WeakReference<FanJiListener> registerUnheldListener() {
        FanJiListener listener = new FanJiListener() {
            @Override
            public void onDiscover(String data) {
            }

            @Override
            public void onDiscoverFailed(int errcode, String msg) {
            }
        };
        // The listener is created in a separate method so that no local variable in the test keeps
        // it reachable.
        FanJiSDK.registerListener(listener);
        return new WeakReference<>(listener);
    }

    @Test
    public void d_collectedListenerIsSkipped() throws Exception {
        WeakReference<FanJiListener> unheld = registerUnheldListener();
        // Makes up to 100 collection attempts, 10 ms apart, and stops early once the reference
        // clears.
        for (int i = 0; i < 100 && unheld.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        ApolloZGame activity = (ApolloZGame) game.get();
        activity.onInitFanJiSDK();
        // Both tags must still reach Unity after the listener has been collected, so the SDK is
        // expected to skip a cleared listener rather than fail on it.
        game.newIntent(tag("https://other.example/fanji?type=1&data=a1b2c3d4e5"));
        game.newIntent(tag("https://qq.com/fanji?type=1&data=a1b2c3d4e5"));
        assertEquals(Collections.singletonList("不通过！！详细信息：code=104 msg=NFC_DATA_ANALYSE_FAILED"),
                awaitUnity("FanJiDiscoverFailed", 1));
        assertEquals(Collections.singletonList("a1b2c3d4e5"), awaitUnity("FanJiDiscover", 1));
    }
}
