/*
 * Tests SessionCoordinator by calling its event methods from the test thread while its callbacks,
 * run on the coordinator's executor, record each call as a string and count transport-ready polls.
 * Each test builds a fresh coordinator through start, then waits with await or settle before
 * checking the state, the attempt count, the recorded calls and the reconnect delay logged under
 * the "Cyrarix" tag. The reconnect step passed to start decides whether later retries run within
 * the test or stay scheduled far ahead.
 */
package com.cyrarix.sdk;

import com.cyrarix.sdk.session.SessionConfig;
import com.cyrarix.sdk.session.api.SessionStartError;
import com.cyrarix.sdk.session.api.model.SessionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The session flow as a caller in com.cyrarix.sdk drives it, on the coordinator's own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionCoordinatorTest {

    /**
     * Written on the coordinator thread and read on the test thread, hence the copy-on-write list;
     * it is not cleared when start runs again, so indexes count from the first start in the test.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /** The transport turns ready at this poll. */
    private final AtomicInteger readyAtPoll = new AtomicInteger(1);
    /**
     * Counts every isTransportReady call across all coordinators in one test, since start does not
     * reset it.
     */
    private final AtomicInteger polls = new AtomicInteger();
    private SessionCoordinator coordinator;

    /** With a long step only the first connect (attempt 0) runs at once; later ones wait. */
    private SessionCoordinator start(long reconnectStepMillis) throws Exception {
        // A second start in the same test shuts down the old executor first, so any tasks it still
        // has queued are dropped.
        if (coordinator != null) {
            coordinator.getExecutor().shutdownNow();
        }
        coordinator = new SessionCoordinator(new SessionConfig(reconnectStepMillis));
        coordinator.setCallbacks(new SessionCoordinator.SessionCallbacks() {
            public boolean isTransportReady() {
                // With the default of 1 the first poll already reports ready; with 3, polls 1 and
                // 2 report not ready.
                return polls.incrementAndGet() >= readyAtPoll.get();
            }
            public void sendSessionId(int sessionId) { calls.add("sendSessionId " + sessionId); }
            public void startSession(SessionInfo session) { calls.add("startSession " + session.id); }
            public void connectTo(String address) { calls.add("connectTo " + address); }
            public void closeSession() { calls.add("closeSession"); }
            public void beginSession() { calls.add("beginSession"); }
            public void scheduleDelay(long delayMillis) { calls.add("scheduleDelay " + delayMillis); }
            public void stopSending() { calls.add("stopSending"); }
            public void releaseResources() { calls.add("releaseResources"); }
            public void resetSession() { calls.add("resetSession"); }
        });
        // Starts the flow; the first test shows that this records beginSession and then the action
        // before any connect.
        coordinator.runWithSessionReset(() -> calls.add("action"));
        return coordinator;
    }

    @After
    public void stopExecutor() {
        // Stops the last coordinator of each test so its queued tasks do not outlive the test.
        coordinator.getExecutor().shutdownNow();
    }

    /**
     * Checks the state every 5 ms for up to 5 seconds and fails with the current and expected
     * states, then settles so the work queued up to that point has run too.
     */
    private void await(SessionState state) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (coordinator.getCurrentState() != state) {
            assertTrue("still " + coordinator.getCurrentState() + ", waiting for " + state,
                    System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        settle();
    }

    /** Waits until the coordinator has run every task queued so far. */
    private void settle() throws Exception {
        // Relies on the executor running queued tasks one at a time in order, so the empty task
        // finishes only after everything queued before it.
        coordinator.getExecutor().submit(() -> { }).get();
    }

    private int attempt() {
        // This counter times the reconnect step gives the delay, for example 2 x 60000 = 120000.
        return coordinator.getStateSnapshot().attempt;
    }

    /** The coordinator's last "schedule connect task" log line. */
    private static String lastScheduledConnect() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cyrarix")) {
            // Keeps the last match, whose text has the form "schedule connect task in <delay>
            // (<attempt>)".
            if (item.msg.startsWith("schedule connect task")) {
                last = item.msg;
            }
        }
        return last;
    }

    @Test
    public void sessionGoesFromResetThroughPollingToStarted() throws Exception {
        // Not ready on polls 1 and 2 and ready on poll 3, so STARTING comes after exactly three
        // polls.
        readyAtPoll.set(3);
        start(20);
        await(SessionState.STARTING);
        assertEquals(3, polls.get());
        assertEquals("beginSession", calls.get(0));
        assertEquals("action", calls.get(1));
        assertTrue(calls.contains("connectTo null"));

        coordinator.onSocketConnecting();
        await(SessionState.SOCKET_CONNECTING);
        coordinator.onSocketConnected();
        await(SessionState.SOCKET_CONNECTED);
        assertTrue(coordinator.isConnected());
        // Connecting sends the stored session id, which is 0 before any session has started, and
        // the attempt count reads 0 at this point.
        assertTrue(calls.contains("sendSessionId 0"));
        assertEquals(0, attempt());

        coordinator.onSessionStarted(new SessionInfo(42, "localhost:9000"));
        await(SessionState.STARTED);
        assertTrue(calls.contains("startSession 42"));
        assertEquals(42, coordinator.getSessionId());

        // A new session id replaces the stored one.
        coordinator.onSessionStarted(new SessionInfo(43, "localhost:9000"));
        // The state stays STARTED, so await would return at once; settle waits for the coordinator
        // to handle the second session instead.
        settle();
        assertTrue(calls.contains("resetSession"));
        assertEquals(43, coordinator.getSessionId());
    }

    @Test
    public void failuresAndDisconnectsGoBackToInitialWithTheAttemptRaised() throws Exception {
        // With a 60 s step, any reconnect after the first stays scheduled past the end of the
        // test, so the state stays where the test puts it.
        start(60000);
        await(SessionState.STARTING);
        assertEquals(1, attempt());

        coordinator.onSessionStartFailed(new Exception("refused"));
        await(SessionState.INITIAL);
        // 60000 x 2 gives the 120000 checked next.
        assertEquals(2, attempt());
        // The reconnect waits with the failed start already counted.
        assertEquals("schedule connect task in 120000 (2)", lastScheduledConnect());

        // The fresh coordinator starts its attempt count again; polls and calls carry over.
        coordinator = start(60000);
        await(SessionState.STARTING);
        // Goes straight from STARTING to SOCKET_CONNECTED without calling onSocketConnecting.
        coordinator.onSocketConnected();
        await(SessionState.SOCKET_CONNECTED);
        coordinator.onSocketDisconnected(new Exception("lost"));
        await(SessionState.INITIAL);
        // The count ends at 1, not 2, so the earlier count does not carry past the connection:
        // 60000 x 1 = 60000.
        assertEquals(1, attempt());
        assertEquals("schedule connect task in 60000 (1)", lastScheduledConnect());

        // Outside connected or connecting a disconnect changes nothing.
        coordinator.onSocketDisconnected(new Exception("again"));
        settle();
        assertEquals(SessionState.INITIAL, coordinator.getCurrentState());
        assertEquals(1, attempt());

        // UNKNOWN is handled like a failed start: the attempt goes from 1 to 2 and the delay to
        // 120000.
        coordinator.onSessionStartError(new SessionStartError(SessionStartError.Reason.UNKNOWN));
        await(SessionState.INITIAL);
        assertEquals(2, attempt());
        assertEquals("schedule connect task in 120000 (2)", lastScheduledConnect());
    }

    @Test
    public void disablingReasonsStopTheSessionUntilAReset() throws Exception {
        // Each disabling reason gets its own coordinator, and calls is cleared so the last entries
        // belong to this round.
        for (SessionStartError.Reason reason : SessionStartError.Reason.values()) {
            if (reason == SessionStartError.Reason.UNKNOWN) {
                continue;
            }
            calls.clear();
            start(60000);
            await(SessionState.STARTING);
            coordinator.onSessionStartError(new SessionStartError(reason));
            await(SessionState.DISABLED);
            assertTrue(reason.name(), coordinator.isDisabled());
            int end = calls.size();
            // The teardown order is checked from the end: closeSession, then stopSending, then
            // releaseResources last.
            assertEquals(reason.name(), "releaseResources", calls.get(end - 1));
            assertEquals("stopSending", calls.get(end - 2));
            assertEquals("closeSession", calls.get(end - 3));

            // A socket event while disabled leaves the state unchanged.
            coordinator.onSocketConnected();
            settle();
            assertEquals(SessionState.DISABLED, coordinator.getCurrentState());
        }
    }

    /** Waits until the never-ready transport has been polled a few more times. */
    private void awaitPolling() throws Exception {
        int from = polls.get();
        long end = System.currentTimeMillis() + 5000;
        // Requires three polls beyond the count at entry, which shows polling is still going on
        // rather than having ended.
        while (polls.get() < from + 3) {
            assertTrue("polling stopped at " + polls.get(), System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** A poll that was already scheduled leaves a disabled coordinator disabled and idle. */
    private void assertStaysDisabled() throws Exception {
        await(SessionState.DISABLED);
        int seen = polls.get();
        // The pause gives a poll that was already queued time to run; an unchanged count
        // afterwards shows that no new poll was scheduled.
        Thread.sleep(200);
        assertEquals(SessionState.DISABLED, coordinator.getCurrentState());
        assertEquals(seen, polls.get());
    }

    @Test
    public void internalErrorAndStopDisableWhilePolling() throws Exception {
        // The transport never turns ready, so the coordinator keeps polling until something
        // disables it.
        readyAtPoll.set(Integer.MAX_VALUE);
        start(20);
        awaitPolling();
        coordinator.onInternalError(new IllegalStateException("bug"));
        assertStaysDisabled();

        // A reset is the way back, and polling goes on until stop().
        coordinator.runWithSessionReset(() -> { });
        awaitPolling();
        coordinator.stop();
        assertStaysDisabled();
        assertTrue(calls.contains("releaseResources"));
        // Calling stop again on a disabled coordinator keeps it disabled and does not start
        // polling.
        coordinator.stop();
        assertStaysDisabled();
    }
}
