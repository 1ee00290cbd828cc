// Stand-in for the MoPub SDK's registry of network adapter configurations (an ad service, not rebuilt
// here), keyed by class name in the private field the ads SDK reads by name.
package com.mopub.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdapterConfigurationManager {

    private final Map<String, Object> mAdapterConfigurations = new HashMap<>();

    /** Makes each named configuration class with its no-argument constructor; failures are logged. */
    void initialize(Set<String> classNames) {
        for (String className : classNames) {
            try {
                mAdapterConfigurations.put(className, Class.forName(className).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                Log.w("MoPub", "Adapter configuration " + className + " not set up: " + e);
            }
        }
    }
}
