/*
 * Runs one event send: it looks up the request's backendName in the dispatcher's backends map, has
 * that backend encode the payload, and queues a ScheduleTask carrying the encoded payload on the
 * dispatcher's executor. An unknown backend name is logged and the run ends without scheduling
 * anything. Any exception from encoding or queueing is caught and logged, so run never passes it
 * on.
 */
package unnamed;

import java.util.logging.Logger;

/**
 * Looks up the backend named by the request, lets it encode the payload and
 * hands the result to the dispatcher's executor.
 */
public final class EventDispatchTask implements Runnable {
    public final EventDispatcher dispatcher;
    public final SendRequest request;
    public final EventPayload payload;

    public EventDispatchTask(EventDispatcher dispatcher, SendRequest request, ErrorReporter reporter, EventPayload payload) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.payload = payload;
    }

    @Override
    public final void run() {
        SendRequest sendRequest = this.request;
        String backendName = sendRequest.backendName;
        EventPayload eventData = this.payload;
        EventDispatcher dispatcher = this.dispatcher;
        Logger logger = EventDispatcher.logger;
        try {
            TransportBackend backend = dispatcher.backends.get(backendName);
            if (backend == null) {
                String errorMessage = "Transport backend '" + backendName + "' is not registered";
                logger.warning(errorMessage);
                IllegalArgumentException ex = new IllegalArgumentException(errorMessage);
                return;
            }
            // The backend is cast to DefaultBackend, so a registered backend of another type
            // throws ClassCastException, which the catch below logs.
            EventPayload encodedData = ((DefaultBackend) backend).encode(eventData);
            dispatcher.executor.execute(new ScheduleTask(dispatcher, sendRequest, encodedData, (byte) 0));
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
        }
    }
}
