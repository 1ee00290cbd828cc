/*
 * Tracker log levels from Verbose to Assert; ordinal() and compareTo follow this declaration
 * order.
 */
package com.meldelix.uawrap.UserAcquisition.enums;

public enum TrackerLogLevel {
    Verbose,
    Debug,
    Info,
    Warning,
    Error,
    Assert
}
