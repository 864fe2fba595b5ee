package android.device.scanner.configuration;

/**
 * Stand-in for the scanner SDK's trigger modes. ScanManager keeps the chosen one's ordinal as
 * scanner parameter 8, the trigger mode.
 */
public enum Triggering {
    HOST,
    CONTINUOUS
}
