// Stand-in for the Adjust SDK (not served here): keeps what it is given, in order, for runs and tests.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;

    @Override
    public String toString() {
        return "network:" + network + " campaign:" + campaign;
    }
}
