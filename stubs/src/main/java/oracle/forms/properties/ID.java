// Stand-in for the Oracle Forms class of the same name (Oracle Forms is not served by any
// registry): only the members that AutoNotifyBean calls.
package oracle.forms.properties;

import java.util.HashMap;
import java.util.Map;

/** A property or event name; the same name always gives the same ID, so ids compare with ==. */
public final class ID {
  private static final Map<String, ID> registered = new HashMap<>();

  private final String name;

  private ID(String name) {
    this.name = name;
  }

  public static synchronized ID registerProperty(String name) {
    return registered.computeIfAbsent(name, ID::new);
  }

  public String getName() {
    return name;
  }
}
