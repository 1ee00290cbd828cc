/*
 * Declares two tracker environment constants, Sandbox and Production.
 */
package Meldelix.UserAcquisition.Android.enums;

public enum TrackerEnvironment
{
    Sandbox,
    Production,
}
