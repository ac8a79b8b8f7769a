package taldenex;

import F16.F16Loader;

/**
 * Progress window of the batch signer; the same window as F16Loader.
 */
public class Loader extends F16Loader {

    public Loader() {
        // The ownerless constructor centres the window on the screen.
        super();
    }
}
