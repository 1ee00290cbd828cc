// Stand-in for the MoPub SDK's initialization settings (an ad service, not rebuilt here); the ads SDK
// builds it by name, including the customised alternative and excluded network lists.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the settings that MoPub.initializeSdk receives, but this stub only ever reads the
 * alternative networks. The log level and excluded networks are kept and never used, unlike MoPub,
 * which applies the configured log level when it initializes.
 */
public class SdkConfiguration {

    private final String mAdUnitId;
    private final MoPubLog.LogLevel mLogLevel;
    private final Set<String> mAlternativeNetworks;
    private final Set<String> mExcludedNetworks;

    private SdkConfiguration(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mLogLevel = builder.mLogLevel;
        mAlternativeNetworks = builder.mAlternativeNetworks;
        mExcludedNetworks = builder.mExcludedNetworks;
    }

    Set<String> getAlternativeNetworks() {
        return mAlternativeNetworks;
    }

    public static class Builder {
        private final String mAdUnitId;
        private MoPubLog.LogLevel mLogLevel = MoPubLog.LogLevel.NONE;
        private Set<String> mAlternativeNetworks = new HashSet<>();
        private Set<String> mExcludedNetworks = new HashSet<>();

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public Builder meldelixWithAlternativeNetworks(Set<String> networks) {
            mAlternativeNetworks = new HashSet<>(networks);
            return this;
        }

        public Builder meldelixWithExcludedNetworks(Set<String> networks) {
            mExcludedNetworks = new HashSet<>(networks);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
