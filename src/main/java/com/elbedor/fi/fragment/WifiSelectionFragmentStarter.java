package com.elbedor.fi.fragment;

import android.os.Bundle;

import com.elbedor.fi.ble.scanner.DeviceType;

/**
 * Field injector for {@link com.elbedor.fi.fragment.WifiSelectionFragment}
 *
 * Use {@link #newInstance(String, DeviceType, boolean)} to create a new instance
 * of this fragment using the provided parameters.
 */
public final class WifiSelectionFragmentStarter {

    private static final String DEVICE_ID_KEY = "com.elbedor.fi.fragment.deviceIdStarterKey";

    private static final String DEVICE_TYPE_KEY = "com.elbedor.fi.fragment.deviceTypeStarterKey";

    private static final String FIND_ALTERNATIVE_DEVICE_KEY = "com.elbedor.fi.fragment.findAlternativeDeviceStarterKey";

    /**
     * Field filler
     */
    public static void fill(final WifiSelectionFragment f, final Bundle state) {
        String key;
        if (state != null) {
            key = DEVICE_ID_KEY;
            if (state.containsKey(key)) {
                f.setDeviceId(state.getString(key));
            }
        }
        if (state != null) {
            key = DEVICE_TYPE_KEY;
            if (state.containsKey(key)) {
                f.setDeviceType((DeviceType) state.getSerializable(key));
            }
        }
    }

    /**
     * Field saver
     */
    public static void save(final WifiSelectionFragment fragment, final Bundle savedState) {
        savedState.putString(DEVICE_ID_KEY, fragment.getDeviceId());
        savedState.putSerializable(DEVICE_TYPE_KEY, fragment.getDeviceType());
        savedState.putBoolean(FIND_ALTERNATIVE_DEVICE_KEY, fragment.getFindAlternativeDevice());
    }

    /**
     * Return whether the given {@link WifiSelectionFragment} instance has been
     * set with a value for {@code deviceId}
     *
     * @param fragment The {@link WifiSelectionFragment} instance to query
     * @return {@code true} if the {@code deviceId} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfDeviceIdFrom(final WifiSelectionFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(DEVICE_ID_KEY);
    }

    /**
     * Get {@code deviceId} from the {@link WifiSelectionFragment} instance
     *
     * @param fragment The {@link WifiSelectionFragment} instance to query
     * @return The current value of {@code deviceId}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfDeviceIdFrom(WifiSelectionFragment)
     */
    public static String getValueOfDeviceIdFrom(final WifiSelectionFragment fragment) {
        return fragment.getArguments().getString(DEVICE_ID_KEY);
    }

    /**
     * Return whether the given {@link WifiSelectionFragment} instance has been
     * set with a value for {@code deviceType}
     *
     * @param fragment The {@link WifiSelectionFragment} instance to query
     * @return {@code true} if the {@code deviceType} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfDeviceTypeFrom(final WifiSelectionFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(DEVICE_TYPE_KEY);
    }

    /**
     * Get {@code deviceType} from the {@link WifiSelectionFragment} instance
     *
     * @param fragment The {@link WifiSelectionFragment} instance to query
     * @return The current value of {@code deviceType}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfDeviceTypeFrom(WifiSelectionFragment)
     */
    public static DeviceType getValueOfDeviceTypeFrom(final WifiSelectionFragment fragment) {
        return (DeviceType) fragment.getArguments().getSerializable(DEVICE_TYPE_KEY);
    }

    /**
     * Return whether the given {@link WifiSelectionFragment} instance has been
     * set with a value for {@code findAlternativeDevice}
     *
     * @param fragment The {@link WifiSelectionFragment} instance to query
     * @return {@code true} if the {@code findAlternativeDevice} has a value, {@code false} otherwise
     */
    public static boolean isFilledValueOfFindAlternativeDeviceFrom(final WifiSelectionFragment fragment) {
        final Bundle args = fragment.getArguments();
        return args != null && args.containsKey(FIND_ALTERNATIVE_DEVICE_KEY);
    }

    /**
     * Get {@code findAlternativeDevice} from the {@link WifiSelectionFragment} instance
     *
     * @param fragment The {@link WifiSelectionFragment} instance to query
     * @return The current value of {@code findAlternativeDevice}
     * @throws java.lang.NullPointerException If the fragment has no arguments
     *
     * @see #isFilledValueOfFindAlternativeDeviceFrom(WifiSelectionFragment)
     */
    public static boolean getValueOfFindAlternativeDeviceFrom(final WifiSelectionFragment fragment) {
        return fragment.getArguments().getBoolean(FIND_ALTERNATIVE_DEVICE_KEY);
    }

    /**
     * Creates a new instance of the {@link WifiSelectionFragment} using the
     * provided parameters.
     *
     * @param deviceId String param to be passed to created {@link WifiSelectionFragment}
     * @param deviceType DeviceType param to be passed to created {@link WifiSelectionFragment}
     * @param findAlternativeDevice Boolean param to be passed to created {@link WifiSelectionFragment}
     * @return A new instance of the {@link WifiSelectionFragment}
     */
    public static WifiSelectionFragment newInstance(final String deviceId, final DeviceType deviceType, final boolean findAlternativeDevice) {
        WifiSelectionFragment f = new WifiSelectionFragment();
        Bundle args = new Bundle();
        args.putString(DEVICE_ID_KEY, deviceId);
        args.putSerializable(DEVICE_TYPE_KEY, deviceType);
        args.putBoolean(FIND_ALTERNATIVE_DEVICE_KEY, findAlternativeDevice);
        f.setArguments(args);
        return f;
    }
}
