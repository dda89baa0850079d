/*
 * Pairs a name with an untyped value in two public, mutable fields.
 */
package app.bus;

public class NamedValue {
  public String name;
  public Object value;

  public NamedValue(String name, Object value) {
    this.name = name;
    this.value = value;
  }
}
