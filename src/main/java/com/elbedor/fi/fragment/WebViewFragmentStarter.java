package com.elbedor.fi.fragment;

import android.os.Bundle;

/**
 * A class to start fragments of type WebViewFragment.
 */
public final class WebViewFragmentStarter {
    /**
     * The three keys must stay distinct. Two equal keys would let the later put overwrite the
     * earlier one in the same Bundle.
     */
    private static final String TITLE_KEY = "com.elbedor.fi.fragment.titleStarterKey";
    private static final String URL_KEY = "com.elbedor.fi.fragment.urlStarterKey";
    private static final String SOURCE_KEY = "com.elbedor.fi.fragment.sourceStarterKey";

    /**
     * Save the fragment to a Bundle.
     */
    public static void save(WebViewFragment fragment, Bundle bundle) { 
        // Uses the same keys as newInstance, so saved state and arguments share one layout.
        bundle.putString(TITLE_KEY, fragment.getTitle());
        bundle.putString(URL_KEY, fragment.getUrl());
        bundle.putString(SOURCE_KEY, fragment.getSource());
    }
    /**
     * Check if the "title" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfTitleFrom(WebViewFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null arguments give false instead of throwing. A key stored with a null value still
        // counts as supplied.
        return (arguments != null && arguments.containsKey(TITLE_KEY));
    }
    /**
     * Get the value of the "title" fragment argument.
     * @return the value of the "title" fragment argument.
     */
    public static String getValueOfTitleFrom(WebViewFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here, so check isFilledValueOfTitleFrom first. A missing key
        // yields null.
        return arguments.getString(TITLE_KEY);
    }
    /**
     * Check if the "url" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfUrlFrom(WebViewFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Each argument is checked on its own. For example, title can be supplied while url is
        // absent.
        return (arguments != null && arguments.containsKey(URL_KEY));
    }
    /**
     * Get the value of the "url" fragment argument.
     * @return the value of the "url" fragment argument.
     */
    public static String getValueOfUrlFrom(WebViewFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here. A missing key or a non-String value yields null.
        return arguments.getString(URL_KEY);
    }
    /**
     * Check if the "source" fragment argument has been supplied.
     * @return a boolean indicating if the argument has been supplied.
     */
    public static boolean isFilledValueOfSourceFrom(WebViewFragment fragment) {
        Bundle arguments = fragment.getArguments();
        return (arguments != null && arguments.containsKey(SOURCE_KEY));
    }
    /**
     * Get the value of the "source" fragment argument.
     * @return the value of the "source" fragment argument.
     */
    public static String getValueOfSourceFrom(WebViewFragment fragment) { 
        Bundle arguments = fragment.getArguments();
        // Arguments must be non-null here. A missing key or a non-String value yields null.
        return arguments.getString(SOURCE_KEY);
    }
    /**
     * Create a new instance of the fragment with the necessary arguments.
     * @return a new instance of the fragment.
     */
    public static WebViewFragment newInstance(String title, String url, String source) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        // Null values are still stored, so every "supplied" check returns true after this method.
        bundle.putString(TITLE_KEY, title);
        bundle.putString(URL_KEY, url);
        bundle.putString(SOURCE_KEY, source);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * No fields are populated.
     */
    public static void fill(WebViewFragment fragment, Bundle savedInstanceState) {
    }
}
