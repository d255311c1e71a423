/*
 * Stand-in for the Firebase Realtime Database's value listener (a server that can't be had here).
 */
package app.alert;

public interface ValueListener {

    void onDataChange(DataNode node);

    void onCancelled(DataError error);
}
