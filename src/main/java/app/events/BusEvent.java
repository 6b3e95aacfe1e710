/*
 * A value object that carries one integer id and nothing else.
 */
package app.events;

public final class BusEvent {
    public final int id;

    public BusEvent(int id) {
        this.id = id;
    }
}
