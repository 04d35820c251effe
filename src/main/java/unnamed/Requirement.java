/*
 * Three constants naming device states: unmetered network, idle, charging.
 */
package unnamed;

public enum Requirement {
    NETWORK_UNMETERED,
    DEVICE_IDLE,
    DEVICE_CHARGING
}
