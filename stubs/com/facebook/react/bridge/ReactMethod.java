/* Stand-in for React Native. */
package com.facebook.react.bridge;

/**
 * Without a retention this annotation is not kept at run time, unlike React Native's, which is
 * read by reflection.
 */
public @interface ReactMethod {
}
