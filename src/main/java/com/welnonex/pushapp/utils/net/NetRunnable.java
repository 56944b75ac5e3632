/*
 * Task that returns a result and may throw any exception.
 */
package com.welnonex.pushapp.utils.net;

@FunctionalInterface
public interface NetRunnable {
    Object run() throws Exception;
}
