/*
 * Process-wide fan-out: each posted event goes synchronously, on the posting thread, to every
 * receiver in registration order.
 */
package app.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class MessageBus {
    private static final MessageBus INSTANCE = new MessageBus();
    /**
     * Copy-on-write lets receivers be added or removed while post iterates; a post already running
     * keeps the list it started with.
     */
    public final List<Consumer<Object>> receivers = new CopyOnWriteArrayList<>();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    // Hands the event to each registered receiver.
    public void post(Object event) {
        for (Consumer<Object> receiver : receivers) {
            receiver.accept(event);
        }
    }
}
