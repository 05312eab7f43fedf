/*
 * Checked exception carrying a message; only same-package code constructs it.
 */
package snow;

public class SWParseException extends Exception {

    SWParseException(String message) {
        super(message);
    }
}
