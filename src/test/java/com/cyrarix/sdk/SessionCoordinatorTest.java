package com.cyrarix.sdk;

import com.cyrarix.sdk.session.SessionConfig;
import com.cyrarix.sdk.session.api.SessionStartError;
import com.cyrarix.sdk.session.api.model.SessionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private final List<String> calls = new CopyOnWriteArrayList<>();
    /** The transport turns ready at this poll. */
    private final AtomicInteger readyAtPoll = new AtomicInteger(1);
    private final AtomicInteger polls = new AtomicInteger();
    private SessionCoordinator coordinator;

    /** With a long step only the first connect (attempt 0) runs at once; later ones wait. */
    private SessionCoordinator start(long reconnectStepMillis) throws Exception {
        if (coordinator != null) {
            coordinator.getExecutor().shutdownNow();
        }
        coordinator = new SessionCoordinator(new SessionConfig(reconnectStepMillis));
        coordinator.setCallbacks(new SessionCoordinator.SessionCallbacks() {
            public boolean isTransportReady() {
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
        coordinator.runWithSessionReset(() -> calls.add("action"));
        return coordinator;
    }

    @After
    public void stopExecutor() {
        coordinator.getExecutor().shutdownNow();
    }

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
        coordinator.getExecutor().submit(() -> { }).get();
    }

    private int attempt() {
        return coordinator.getStateSnapshot().attempt;
    }

    @Test
    public void sessionGoesFromResetThroughPollingToStarted() throws Exception {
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
        assertTrue(calls.contains("sendSessionId 0"));
        assertEquals(0, attempt());

        coordinator.onSessionStarted(new SessionInfo(42, "localhost:9000"));
        await(SessionState.STARTED);
        assertTrue(calls.contains("startSession 42"));
        assertEquals(42, coordinator.getSessionId());

        // A new session id replaces the stored one.
        coordinator.onSessionStarted(new SessionInfo(43, "localhost:9000"));
        assertTrue(calls.contains("resetSession"));
        assertEquals(43, coordinator.getSessionId());
    }

    @Test
    public void failuresAndDisconnectsGoBackToInitialWithTheAttemptRaised() throws Exception {
        start(60000);
        await(SessionState.STARTING);
        assertEquals(1, attempt());

        coordinator.onSessionStartFailed(new Exception("refused"));
        await(SessionState.INITIAL);
        assertEquals(2, attempt());

        coordinator = start(60000);
        await(SessionState.STARTING);
        coordinator.onSocketConnected();
        await(SessionState.SOCKET_CONNECTED);
        coordinator.onSocketDisconnected(new Exception("lost"));
        await(SessionState.INITIAL);
        assertEquals(1, attempt());

        // Outside connected or connecting a disconnect changes nothing.
        coordinator.onSocketDisconnected(new Exception("again"));
        settle();
        assertEquals(SessionState.INITIAL, coordinator.getCurrentState());
        assertEquals(1, attempt());

        coordinator.onSessionStartError(new SessionStartError(SessionStartError.Reason.UNKNOWN));
        await(SessionState.INITIAL);
        assertEquals(2, attempt());
    }

    @Test
    public void disablingReasonsStopTheSessionUntilAReset() throws Exception {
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
            assertEquals(reason.name(), "releaseResources", calls.get(end - 1));
            assertEquals("stopSending", calls.get(end - 2));
            assertEquals("closeSession", calls.get(end - 3));

            coordinator.onSocketConnected();
            settle();
            assertEquals(SessionState.DISABLED, coordinator.getCurrentState());
        }
    }

    @Test
    public void internalErrorAndStopDisable() throws Exception {
        start(60000);
        await(SessionState.STARTING);
        coordinator.onInternalError(new IllegalStateException("bug"));
        await(SessionState.DISABLED);

        // A reset is the way back; the attempt count stays, so the next connect waits.
        coordinator.runWithSessionReset(() -> { });
        await(SessionState.INITIAL);
        coordinator.stop();
        await(SessionState.DISABLED);
        assertTrue(calls.contains("releaseResources"));
    }
}
