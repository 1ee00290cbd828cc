/*
 * Declares six log levels whose ordinals rise from Verbose (0) to Assert (5).
 */
package Meldelix.UserAcquisition.Android.enums;

public enum TrackerLogLevel
{
	Verbose,
	Debug,
	Info,
	Warning,
	Error,
	Assert
}
