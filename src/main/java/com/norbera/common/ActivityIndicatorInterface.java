/*
 * Lets a caller show a busy indicator with a message and hide it again.
 */
package com.norbera.common;

public interface ActivityIndicatorInterface {
    void startActivityIndicator(String message);

    void stopActivityIndicator();
}
