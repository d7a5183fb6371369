/*
 * Holds the single process-wide Bluetooth service that ServiceOne creates.
 */
package com.lorreren.client.ibossfree.bluetooth;

import com.example.bluetoothprinter.BlueToothService;

public class Variable {
	public static BlueToothService mBTService = null;
}
