/*
 * Checked exception that wraps another exception as its cause, without a message of its own.
 */
package wam.configuration.exceptions;

public class WAMConfigurationException extends Exception {
    public WAMConfigurationException(Exception e) {
        initCause(e);
    }
}
