/*
 * Two-valued choice between a sandbox and a production tracker environment.
 */
package com.meldelix.uawrap.UserAcquisition.enums;

public enum TrackerEnvironment {
    Sandbox,
    Production
}
