/*
 * Runs a session connection state machine in which every state change executes as a task on one
 * scheduled executor, or runs inline when the caller is already on a thread named like the
 * coordinator thread. External socket and session events call the public on* methods, which map to
 * transitionTo. Each state then drives side effects through SessionCallbacks, and some states
 * chain straight on to another state. Progress is held in an immutable CoordinatorState of state,
 * attempt count and session, which is replaced on every change. The machine starts DISABLED, and
 * setCallbacks must be called before any event, because transitions call the callbacks directly.
 */
package com.cyrarix.sdk;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.core.util.NamedThreadFactory;
import com.cyrarix.sdk.core.util.PriorityThreadFactory;
import com.cyrarix.sdk.session.SessionConfig;
import com.cyrarix.sdk.session.api.SessionStartError;
import com.cyrarix.sdk.session.api.model.SessionInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.cyrarix.sdk.SessionState.DISABLED;
import static com.cyrarix.sdk.SessionState.INITIAL;
import static com.cyrarix.sdk.SessionState.SOCKET_CONNECTED;
import static com.cyrarix.sdk.SessionState.SOCKET_CONNECTING;
import static com.cyrarix.sdk.SessionState.SOCKET_CONNECTING_FAILED;
import static com.cyrarix.sdk.SessionState.SOCKET_DISCONNECTED;
import static com.cyrarix.sdk.SessionState.STARTED;
import static com.cyrarix.sdk.SessionState.STARTING;
import static com.cyrarix.sdk.SessionState.START_FAILED;
import static com.cyrarix.sdk.SessionState.TRYING_TO_CONNECT;

/**
 * Control session flow.
 */
final class SessionCoordinator {

    /**
     * Delay handed to callbacks.scheduleDelay when entering INITIAL or SOCKET_CONNECTED.
     */
    private static final long DEFAULT_DELAY_MS = 500L;

    /**
     * Passed to the default executor's thread factory, and compared by runOnCoordinator against
     * the current thread's name.
     */
    private static final String COORDINATOR_THREAD = "cyrarix.session-coordinator";

    private final SessionConfig config;
    private final ScheduledExecutorService executor;

    /**
     * Starts DISABLED with attempt 0 and no session. Only a transition to INITIAL, such as the one
     * runWithSessionReset makes, leaves DISABLED.
     */
    private CoordinatorState state = new CoordinatorState(DISABLED, 0, null);

    private SessionCallbacks callbacks;

    SessionCoordinator(SessionConfig config) {
        // A single-thread scheduled executor runs queued transitions and delayed connect tasks one
        // at a time, in submission order.
        this(config, Executors.newSingleThreadScheduledExecutor(
                new PriorityThreadFactory(
                        new NamedThreadFactory(COORDINATOR_THREAD),
                        1203)
        ));
    }

    /**
     * With an executor supplied here, nested transitions run inline only if its threads carry the
     * COORDINATOR_THREAD name; otherwise each one is queued behind the current task.
     */
    SessionCoordinator(SessionConfig config, ScheduledExecutorService executor) {
        this.config = config;
        this.executor = executor;
    }


    /**
     * The reset runs as one task: beginSession, then the caller's action, then INITIAL. INITIAL is
     * the one state DISABLED accepts, so this also restarts a disabled coordinator and schedules a
     * connect attempt. If the state is already INITIAL, that last step is dropped.
     */
    public void runWithSessionReset(final Runnable action) {
        runOnCoordinator(new Runnable() {
            @Override
            public void run() {
                callbacks.beginSession();
                action.run();
                transitionTo(INITIAL);
            }
        });
    }

    /**
     * Two guards drop a transition: moving to the current state, and moving from DISABLED to
     * anything but INITIAL. Otherwise the new state is stored before its side effects, so
     * callbacks and chained transitions read it. Example from SOCKET_CONNECTING:
     * onSocketConnectionFailed gives SOCKET_CONNECTING_FAILED, then SOCKET_DISCONNECTED adds one
     * attempt, then INITIAL schedules the next connect with that larger count.
     */
    private void transitionTo(final SessionState next) {
        runOnCoordinator(new Runnable() {
            @Override
            public void run() {
                SessionState current = getState();
                // Because of this guard, repeated events are no-ops; for example, a second
                // onSocketConnected while SOCKET_CONNECTED does not send the session id again.
                if (current == next) {
                    return;
                } else if (current == DISABLED && next != INITIAL) {
                    return;
                }
                state = state.withState(next);
                CyrarixLogger.d("STATE:%s", getState().name());
                switch (getState()) {
                    case DISABLED:
                        callbacks.closeSession();
                        callbacks.stopSending();
                        callbacks.releaseResources();
                        break;

                    case INITIAL:
                        callbacks.closeSession();
                        // The connect task's delay comes from config.getReconnectDelay, using the
                        // attempt count as it stands at this moment.
                        callbacks.scheduleDelay(DEFAULT_DELAY_MS);
                        //try to reconnect after a delay based on attempts
                        scheduleConnect();
                        break;

                    case TRYING_TO_CONNECT:
                        // Only the first try moves the count from 0 to 1; counts already raised by
                        // START_FAILED or SOCKET_DISCONNECTED stay as they are. Example: at
                        // attempt 0 the task fires after getReconnectDelay(0) and the count
                        // becomes 1. If the transport is not ready, INITIAL polls again after
                        // getReconnectDelay(1), and keeps that delay for as long as it polls.
                        if (state.attempt == 0) {
                            incrementAttempt();
                        }
                        break;

                    case STARTING:
                        callbacks.closeSession();
                        // The address comes from the session stored by onSessionStarted; before
                        // any session exists it is null.
                        String address = state.session != null ? state.session.address : null;
                        callbacks.connectTo(address);
                        break;

                    case SOCKET_CONNECTING:
                        //do nothing
                        break;

                    case SOCKET_CONNECTING_FAILED:
                        //socket not connected start from initial state
                        transitionTo(SOCKET_DISCONNECTED);
                        break;

                    case SOCKET_CONNECTED:
                        // A connected socket clears the retry count, so a later drop raises it to
                        // 1 and waits getReconnectDelay(1). The id sent next is 0 while no session
                        // is stored.
                        resetAttempt();
                        callbacks.stopSending();
                        //should send sessionId
                        callbacks.sendSessionId(getSessionId());

                        callbacks.scheduleDelay(DEFAULT_DELAY_MS);
                        break;

                    case START_FAILED:
                        //START_FAILED - because something went wrong, just try to reconnect
                        //reset state
                        incrementAttempt();
                        // Example: a failed start at attempt 1 raises the count to 2, so this
                        // INITIAL waits getReconnectDelay(2) before connecting again.
                        transitionTo(INITIAL);
                        break;

                    case SOCKET_DISCONNECTED:
                        //just inc attempt before trying to reconnect
                        incrementAttempt();
                        //should reset connection
                        transitionTo(INITIAL);
                        break;

                    case STARTED:
                        // The session passed on is the one onSessionStarted stored just before
                        // this transition. The count is cleared, so the next failure counts from
                        // 1.
                        callbacks.closeSession();
                        resetAttempt();
                        callbacks.startSession(state.session);
                        break;

                    default:
                        CyrarixLogger.e("Not handled state:", state.state.name());
                }
            }
        });
    }

    /**
     * A stored session with a different id triggers resetSession; the same id, or no previous
     * session, does not. Example: stored id 5 and response id 7 calls resetSession, while response
     * id 5 does not. The new session is stored even when the state is already STARTED, in which
     * case the transition itself is dropped.
     */
    public void onSessionStarted(final SessionInfo response) {
        // Runs on the coordinator thread, like every other change of the state.
        runOnCoordinator(new Runnable() {
            @Override
            public void run() {
                if (state.session != null) {//oldSessionExists
                    if (getSessionId() != response.id) {
                        callbacks.resetSession();
                    }
                }
                //yeah session was created
                state = state.withSession(response);
                transitionTo(STARTED);
            }
        });
    }

    public void onSocketConnected() {
        transitionTo(SOCKET_CONNECTED);
    }

    void onSocketConnectionFailed(Exception e) {
        CyrarixLogger.e("onSocketConnectionFailed: %s", e);
        transitionTo(SOCKET_CONNECTING_FAILED);
    }

    /**
     * The check reads the state when the call is made, before anything is queued. A disconnect in
     * any other state, for example INITIAL while a retry waits, is ignored and adds no attempt.
     */
    public void onSocketDisconnected(Throwable error) {
        CyrarixLogger.e("onSocketDisconnected: %s", error);
        CyrarixLogger.d(error);
        boolean isConnected = getState() == SOCKET_CONNECTED;
        boolean isConnecting = getState() == SOCKET_CONNECTING;

        if (isConnected || isConnecting) {
            transitionTo(SOCKET_DISCONNECTED);
        }
    }

    public void onSocketConnecting() {
        transitionTo(SOCKET_CONNECTING);
    }

    public void onSessionStartFailed(Exception e) {
        CyrarixLogger.e("onSessionStartFailed: %s", e);
        //if session is not created or throw error - fail whole start
        failStart();
    }

    /**
     * Each listed reason disables the coordinator, which stays DISABLED until runWithSessionReset.
     * Any other reason counts as a failed start and retries through START_FAILED.
     */
    public void onSessionStartError(SessionStartError errorResponse) {
        switch (errorResponse.reason) {
            case APP_LOCKED:
                CyrarixLogger.i("Application was locked");
                disable();
                break;
            case APP_NOT_FOUND:
                CyrarixLogger.i("Application doesn't exist. Maybe your API KEY is invalid");
                disable();
                break;
            case INVALID_PARAMS:
                CyrarixLogger.i("Attempt to start session with invalid arguments");
                disable();
                break;
            case BILLING_REQUIRED:
                CyrarixLogger.i("You have run out your traffic limits. You can buy additional traffic on CyraRix web");
                disable();
                break;
            case PLATFORM_MISMATCH:
                CyrarixLogger.i("Current API KEY relates to another platform");
                disable();
                break;
            case ENCRYPTION_REQUIRED:
            case MISSING_SDK_PUBLIC_KEY:
                CyrarixLogger.i("Current application has enabled encryption. You should specify public key");
                disable();
                break;
            default:
                CyrarixLogger.i("Session start failed. %s", errorResponse.reason);
                failStart();
                break;
        }
    }

    /**
     * disable data collection on internal error
     *
     * @param e error
     */
    public void onInternalError(Throwable e) {
        CyrarixLogger.d("Internal error");
        CyrarixLogger.d(e);
        disable();
    }

    /**
     * Must be set before the first event, since every transition and the connect task call it
     * without a check.
     */
    public void setCallbacks(SessionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Called only from inside transitionTo tasks, so the read of state and its replacement happen
     * within one coordinator task.
     */
    private void incrementAttempt() {
        state = state.withAttempt(state.attempt + 1);
    }

    private void resetAttempt() {
        state = state.withAttempt(0);
    }

    private void failStart() {
        transitionTo(START_FAILED);
    }

    private void disable() {
        transitionTo(DISABLED);
    }

    private SessionState getState() {
        return state.state;
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    /**
     * Returns 0 while no session is stored.
     */
    public int getSessionId() {
        final SessionInfo session = state.session;
        if (session != null) {
            return session.id;
        } else {
            return 0;
        }
    }

    /**
     * Schedule CONNECT task after a delay based on the attempt count
     */
    private void scheduleConnect() {
        // The delay is fixed when the task is scheduled; a later change to the attempt count does
        // not alter a pending task.
        long reconnectDelay = config.getReconnectDelay(state.attempt);
        CyrarixLogger.d("schedule connect task in %s (%s)", reconnectDelay, state.attempt);
        executor.schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        // This task runs on the executor thread, so each transition runs inline,
                        // in order. If the transport is not ready, INITIAL schedules this task
                        // again, so it keeps polling until the transport is ready or the
                        // coordinator is DISABLED, which a pending task leaves as it is.
                        if (getState() == DISABLED) {
                            return;
                        }
                        transitionTo(TRYING_TO_CONNECT);

                        if (callbacks.isTransportReady()) {
                            transitionTo(STARTING);
                        } else {
                            transitionTo(INITIAL);
                        }
                    }
                },
                reconnectDelay,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * True only in SOCKET_CONNECTED; once the session reaches STARTED, this returns false.
     */
    public boolean isConnected() {
        return getState() == SOCKET_CONNECTED;
    }

    public boolean isDisabled() {
        return state.state == DISABLED;
    }

    public SessionState getCurrentState() {
        return state.state;
    }


    public void stop() {
        transitionTo(DISABLED);
    }

    /**
     * Returns the object itself. Transitions replace the field with new copies, so a held snapshot
     * keeps the values it had.
     */
    public CoordinatorState getStateSnapshot() {
        return state;
    }

    /**
     * Decides by thread name alone. A matching name, case ignored, runs the task at once, so
     * chained transitions finish before the outer one returns; any other thread queues the task on
     * the executor.
     */
    private void runOnCoordinator(Runnable runnable) {
        //check coordinator thread owner
        Thread thread = Thread.currentThread();
        if (thread.getName().equalsIgnoreCase(COORDINATOR_THREAD)) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }


    /**
     * Side effects the coordinator invokes for each state, always from coordinator tasks. For
     * example, STARTING calls closeSession then connectTo, and DISABLED calls closeSession,
     * stopSending and releaseResources in that order.
     */
    interface SessionCallbacks {

        boolean isTransportReady();

        void sendSessionId(int sessionId);

        void startSession(SessionInfo session);

        void connectTo(String address);

        void closeSession();

        void beginSession();

        void scheduleDelay(long delayMillis);

        void stopSending();

        void releaseResources();

        void resetSession();
    }

    /**
     * Immutable triple: each with* method returns a copy that differs in one field and leaves the
     * receiver unchanged.
     */
    static final class CoordinatorState {

        final SessionState state;
        final int attempt;
        final SessionInfo session;

        CoordinatorState(SessionState state, int attempt, SessionInfo session) {
            this.state = state;
            this.attempt = attempt;
            this.session = session;
        }

        CoordinatorState withAttempt(int attempt) {
            return new CoordinatorState(state, attempt, session);
        }

        CoordinatorState withSession(SessionInfo session) {
            return new CoordinatorState(state, attempt, session);
        }

        CoordinatorState withState(SessionState state) {
            return new CoordinatorState(state, attempt, session);
        }

    }
}
