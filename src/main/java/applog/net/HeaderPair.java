/*
 * Immutable name/value pair used as a request parameter, where the name must be non-null and the
 * value may be null. Equality and hashing both use name and value, so equal pairs hash alike.
 */
package applog.net;

import sdk.util.ColorUtils;

import java.io.Serializable;

public class HeaderPair implements NameValuePair, Cloneable, Serializable {

  private final String name;
  private final String value;

  public HeaderPair(String name, String value) {
    if (name == null) throw new IllegalArgumentException("Name may not be null");
    this.name = name;
    this.value = value;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public boolean equals(final Object object) {
    if (object == null) return false;
    if (this == object) return true;
    if (object instanceof HeaderPair) {
      HeaderPair that = (HeaderPair) object;
      // Values compare null-safely: two null values are equal, and a null value never equals a
      // non-null one.
      return this.name.equals(that.name)
          && ((this.value == that.value) ||
          (this.value != null && this.value.equals(that.value)));
    } else {
      return false;
    }
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getValue() {
    return this.value;
  }

  @Override
  public int hashCode() {
    // Seeded with 17, then folded with the name and then the value.
    int hash = ColorUtils.hash(17, this.name);
    hash = ColorUtils.hash(hash, this.value);
    return hash;
  }

  @Override
  public String toString() {
    // Gives name=value, or only the name when the value is null, e.g. "k=v" or "k".
    if (value == null) return name;
    return name + "=" + value;
  }
}
