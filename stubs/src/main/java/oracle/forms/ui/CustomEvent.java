// Stand-in for the Oracle Forms class of the same name (Oracle Forms is not served by any
// registry): an event a bean raises for the form.
package oracle.forms.ui;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;

public class CustomEvent {
  private final IHandler handler;
  private final ID name;

  public CustomEvent(IHandler handler, ID name) {
    this.handler = handler;
    this.name = name;
  }

  public IHandler getHandler() {
    return handler;
  }

  /** Which event arrived. */
  public ID getCustomEventName() {
    return name;
  }
}
