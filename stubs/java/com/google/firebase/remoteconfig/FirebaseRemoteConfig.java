package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Replacement for Firebase Remote Config, which no registry here serves. fetch reads the settings
 * file remote_config.properties (stubs/resources) in place of the Firebase server.
 * activateFetched makes the fetched values the ones getString returns.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Properties fetched = new Properties();
    private final Properties active = new Properties();
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Ignores the cache expiration and rereads the file on every call.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
            fetched.clear();
            fetched.load(new InputStreamReader(in, "UTF-8"));
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Returns true on every repeat too; the library returns false once the fetched values are
     * already active.
     */
    public synchronized boolean activateFetched() {
        if (fetched.isEmpty())
            return false;
        active.clear();
        active.putAll(fetched);
        return true;
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }
}
