package com.google.firebase.remoteconfig;

/**
 * Replacement for Firebase Remote Config, which no registry here serves. fetch reads the settings
 * file remote_config.properties (stubs/resources) in place of the Firebase server.
 */
public class FirebaseRemoteConfigSettings {
    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    /**
     * The flag is only stored here and fetch never reads it, unlike the library, whose fetch
     * throttling depends on it.
     */
    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static class Builder {
        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerModeEnabled);
        }
    }
}
