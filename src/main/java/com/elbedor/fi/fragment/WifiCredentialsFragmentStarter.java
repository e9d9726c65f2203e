package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.ble.scanner.DeviceType;

/**
 * A class to start fragments of type WifiCredentialsFragment.
 */
public final class WifiCredentialsFragmentStarter {
    /**
     * The three keys must stay distinct. Two equal keys would let the later put overwrite the
     * earlier one in the same Bundle.
     */
    private static final String VISIBLE_NETWORK_NAME_KEY = "com.elbedor.fi.fragment.visibleNetworkNameStarterKey";
    private static final String DEVICE_ID_KEY = "com.elbedor.fi.fragment.deviceIdStarterKey";
    private static final String DEVICE_TYPE_KEY = "com.elbedor.fi.fragment.deviceTypeStarterKey";

    /**
     * Save the fragment to a Bundle.
     */
    public static void save(WifiCredentialsFragment fragment, Bundle bundle) { 
        // Uses the same keys as newInstance, so saved state and arguments share one layout.
        bundle.putString(VISIBLE_NETWORK_NAME_KEY, fragment.getVisibleNetworkName());
        bundle.putString(DEVICE_ID_KEY, fragment.getDeviceId());
        // DeviceType must stay Serializable, since putSerializable takes nothing else.
        bundle.putSerializable(DEVICE_TYPE_KEY, fragment.getDeviceType());
    }
    /**
     * Check if the "visibleNetworkName" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfVisibleNetworkNameFrom(WifiCredentialsFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null arguments give false instead of throwing. A key stored with a null value still
        // counts as supplied.
        return (arguments != null && arguments.containsKey(VISIBLE_NETWORK_NAME_KEY));
    }
    /**
     * Get the value of the "visibleNetworkName" fragment argument.
     * @return the value of the "visibleNetworkName" fragment argument.
     */
    public static String getValueOfVisibleNetworkNameFrom(WifiCredentialsFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here, so check isFilledValueOfVisibleNetworkNameFrom first. A
        // missing key yields null.
        return arguments.getString(VISIBLE_NETWORK_NAME_KEY);
    }
    /**
     * Check if the "deviceId" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfDeviceIdFrom(WifiCredentialsFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Each argument is checked on its own. For example, deviceId can be supplied while
        // deviceType is absent.
        return (arguments != null && arguments.containsKey(DEVICE_ID_KEY));
    }
    /**
     * Get the value of the "deviceId" fragment argument.
     * @return the value of the "deviceId" fragment argument.
     */
    public static String getValueOfDeviceIdFrom(WifiCredentialsFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here. A missing key or a non-String value yields null.
        return arguments.getString(DEVICE_ID_KEY);
    }
    /**
     * Check if the "deviceType" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfDeviceTypeFrom(WifiCredentialsFragment fragment) {
        Bundle arguments = fragment.getArguments();
        return (arguments != null && arguments.containsKey(DEVICE_TYPE_KEY));
    }
    /**
     * Get the value of the "deviceType" fragment argument.
     * @return the value of the "deviceType" fragment argument.
     */
    public static DeviceType getValueOfDeviceTypeFrom(WifiCredentialsFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here. The cast throws if something other than a DeviceType
        // sits under this key.
        return (DeviceType)arguments.getSerializable(DEVICE_TYPE_KEY);
    }
    /**
     * Create a new instance of the fragment with the necessary arguments.
     * @return a new instance of the fragment.
     */
    public static WifiCredentialsFragment newInstance(String visibleNetworkName, String deviceId, DeviceType deviceType) {
        WifiCredentialsFragment fragment = new WifiCredentialsFragment();
        Bundle bundle = new Bundle();
        // Null values are still stored, so every "supplied" check returns true after this method.
        bundle.putString(VISIBLE_NETWORK_NAME_KEY, visibleNetworkName);
        bundle.putString(DEVICE_ID_KEY, deviceId);
        bundle.putSerializable(DEVICE_TYPE_KEY, deviceType);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * No fields are populated.
     */
    public static void fill(WifiCredentialsFragment fragment, Bundle savedInstanceState) {
    }
}
