/*
 * Checked exception that carries only a message string.
 */
package mojo.net;

public final class NetException extends Exception {
    public NetException(String message) {
        super(message);
    }

}
