package com.galbenia.szt;

/**
 * The device information that DeviceManager's requestSetDeviceInitInfo and
 * requestGetDeviceVisualInfo take.
 */
public class BleDeviceVisualInfo {
}
