/*
 * Stand-in for the Firebase Realtime Database's error (a server that can't be had here).
 */
package app.alert;

public class DataError {

    private final String message;

    public DataError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
