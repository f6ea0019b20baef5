package sharedata.mobiletransfer.copyfile;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the app. Every post comes from a click or a lifecycle callback, so
 * the bus keeps Otto's default check that it is used on the main thread.
 */
public final class BusProvider {

    private static final BusProvider INSTANCE = new BusProvider();

    /**
     * Registering or posting off the main thread throws, by Otto's default enforcer.
     */
    private final Bus bus = new Bus();

    private BusProvider() {
    }

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    public Bus getBus() {
        return bus;
    }
}
