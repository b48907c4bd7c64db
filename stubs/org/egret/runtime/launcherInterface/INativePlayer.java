// Stand-in for the Egret runtime's native player interface (not served here): only the JS-to-native callback type.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
