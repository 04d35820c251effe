/*
 * Holds public fields with no logic, and any holder of a reference may change them.
 */
package app.ui;

/**
 * Mutable holder for one Bluetooth device, its name and a selection flag.
 */
public final class BluetoothDeviceEntry {
	public String address;
	public String name;
	public boolean selected;
}
