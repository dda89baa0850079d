/*
 * Callback that receives a message string together with the NamedValue it refers to.
 */
package app.bus;

public interface ValueListener {
  void onValue(String message, NamedValue entry);
}
