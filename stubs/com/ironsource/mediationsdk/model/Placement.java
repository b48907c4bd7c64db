// Stand-in for the ironSource LevelPlay SDK (not served here): the rewarded placement handed to listeners (the code reads none of it).
package com.ironsource.mediationsdk.model;

public class Placement {

    public Placement() {
    }
}
