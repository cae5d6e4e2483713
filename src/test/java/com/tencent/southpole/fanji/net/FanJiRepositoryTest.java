/*
 * Drives the FanJiRepository singleton against the local FigurineServer and checks the
 * AsynTaskHelper it runs on. Each test gets a fresh server and a registered listener. The listener
 * turns every callback into one string in a blocking queue, which lets a test wait for answers
 * that arrive later. The AsynTaskHelper tests check that the network pool refuses work and that
 * delayed main-thread tasks are kept or replaced per key.
 */
package com.tencent.southpole.fanji.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.southpole.fanji.Constants;
import com.tencent.southpole.fanji.FanJiListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.figurine.FigurineServer;

/** The figurine requests and the task helper they run on. */
@RunWith(RobolectricTestRunner.class)
public class FanJiRepositoryTest {

    private FigurineServer server;
    /**
     * Successes are queued as their data and failures as "errcode msg", so each assertion compares
     * a single string, for example CHECK_NFC_DATA_FAIL followed by " unknown figurine".
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final FanJiListener listener = new FanJiListener() {
        @Override
        public void onDiscover(String data) {
            heard.add(data);
        }

        @Override
        public void onDiscoverFailed(int errcode, String msg) {
            heard.add(errcode + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = FigurineServer.start();
        // The repository is process-wide and outlives each test, so tearDown must unregister this
        // listener; otherwise a later test's answers would also land in this test's queue.
        FanJiRepository.getInstance().registerListener(listener);
    }

    @After
    public void tearDown() {
        FanJiRepository.getInstance().unregisterListener(listener);
        // unansweredRequestFailsWithRequestFailed stops the server itself and sets this field to
        // null, so the server is not stopped a second time here.
        if (server != null) {
            server.stop();
        }
    }

    private String next() throws InterruptedException {
        // Gives up after 20 seconds and returns null, so a callback that never comes fails the
        // assertion instead of hanging the run.
        return heard.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void signedRequestsReachTheServerAndAnswersReachListeners() throws Exception {
        FanJiRepository repository = FanJiRepository.getInstance();
        // verifyNfc returns OK at once, and the server's answer reaches the listener only
        // afterwards.
        assertEquals(Constants.ErrorCode.OK, repository.verifyNfc("a1b2c3d4e5"));
        assertEquals("a1b2c3d4e5", next());
        repository.bindNfc("f6e5d4c3b2");
        assertEquals("f6e5d4c3b2", next());
        // These two calls expect the figurine bound just above, so they depend on running after
        // bindNfc in this same test.
        repository.getUserBindInfo("f6e5d4c3b2");
        assertEquals("fid_1002", next());
        repository.getUserBindNfcList();
        assertEquals("fid_1002", next());
    }

    @Test
    public void unknownFigurinesFailWithTheServersCode() throws Exception {
        FanJiRepository repository = FanJiRepository.getInstance();
        repository.verifyNfc("0000000000");
        assertEquals(Constants.ErrorCode.CHECK_NFC_DATA_FAIL + " unknown figurine", next());
        repository.bindNfc("0000000000");
        assertEquals(Constants.ErrorCode.CHECK_NFC_DATA_FAIL + " unknown figurine", next());
        repository.getUserBindInfo("0000000000");
        // For the same unknown tag, the info request reports GET_FIGURINE_INFO_FAIL rather than
        // the CHECK_NFC_DATA_FAIL given by verify and bind.
        assertEquals(Constants.ErrorCode.GET_FIGURINE_INFO_FAIL + " unknown figurine", next());
    }

    @Test
    public void unansweredRequestFailsWithRequestFailed() throws Exception {
        // With nothing listening, the request cannot be answered and is expected to fail with
        // NFC_VERIFY_REQUEST_FAILED.
        server.stop();
        server = null;
        FanJiRepository.getInstance().verifyNfc("a1b2c3d4e5");
        assertEquals(Constants.ErrorCode.NFC_VERIFY_REQUEST_FAILED + " NFC_VERIFY_REQUEST_FAILED", next());
    }

    @Test
    public void unregisteredListenerHearsNothing() throws Exception {
        FanJiRepository.getInstance().unregisterListener(listener);
        FanJiRepository.getInstance().verifyNfc("a1b2c3d4e5");
        // This waits for a shorter time, and a null means no callback arrived within those 2
        // seconds.
        assertNull(heard.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void networkPoolRefusesNullAndClosedWork() throws Exception {
        assertFalse(AsynTaskHelper.getInstance().executeNetworkTaskAtOnce(null));
        // A helper of its own, so closing it leaves the process-wide one running.
        Constructor<AsynTaskHelper> constructor = AsynTaskHelper.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AsynTaskHelper helper = constructor.newInstance();
        assertTrue(helper.executeNetworkTaskAtOnce(() -> { }));
        // After close, the same helper refuses new work and returns false.
        helper.close();
        assertFalse(helper.executeNetworkTaskAtOnce(() -> { }));
    }

    @Test
    public void mainThreadKeepsOnePendingTaskPerKey() {
        AsynTaskHelper helper = AsynTaskHelper.getInstance();
        List<String> ran = new ArrayList<>();
        // Calls that share a key and pass no flag replace the pending task, so "first" never runs.
        // With false, as under "keep", the later call is refused and the pending task stays.
        assertTrue(helper.executeTaskOnMainThreadWithDelayOnlyOneRun(() -> ran.add("first"), 100, "cover"));
        assertTrue(helper.executeTaskOnMainThreadWithDelayOnlyOneRun(() -> ran.add("second"), 100, "cover"));
        assertTrue(helper.executeTaskOnMainThreadWithDelayOnlyOneRun(() -> ran.add("kept"), 100, "keep", false));
        assertFalse(helper.executeTaskOnMainThreadWithDelayOnlyOneRun(() -> ran.add("dropped"), 100, "keep", false));
        // The main looper runs only when it is advanced. Moving it 200 ms passes both 100 ms
        // delays, and the tasks then run in the order they were posted.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(List.of("second", "kept"), ran);
    }
}
