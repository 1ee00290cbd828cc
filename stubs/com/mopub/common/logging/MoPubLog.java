// Stand-in for the MoPub SDK's log settings (an ad service, not rebuilt here): the log levels by number.
package com.mopub.common.logging;

public class MoPubLog {

    public enum LogLevel {
        DEBUG(20), INFO(30), NONE(70);

        private final int mValue;

        LogLevel(int value) {
            mValue = value;
        }

        /** The level with this number; NONE for an unknown one. */
        public static LogLevel valueOf(int value) {
            for (LogLevel level : values()) {
                if (level.mValue == value) {
                    return level;
                }
            }
            return NONE;
        }
    }
}
