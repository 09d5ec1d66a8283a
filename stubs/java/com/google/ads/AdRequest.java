// Stand-in for the ad SDK's ad request (an ad service, not rebuilt here): it keeps the test
// devices it is given.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    /** The emulator's name as a test device. */
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    private final Set<String> testDevices = new HashSet<String>();

    /** Adds a test device. */
    public AdRequest addTestDevice(String device) {
        testDevices.add(device);
        return this;
    }
}
