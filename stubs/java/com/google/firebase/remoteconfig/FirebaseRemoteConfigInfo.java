package com.google.firebase.remoteconfig;

/**
 * Replacement for Firebase Remote Config, which no registry here serves. fetch reads the settings
 * file remote_config.properties (stubs/resources) in place of the Firebase server.
 */
public class FirebaseRemoteConfigInfo {
    /**
     * Only the settings are held here; the library's info also reports the last fetch time and
     * status.
     */
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
