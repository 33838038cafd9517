// Stand-in for the Oracle Forms class of the same name (Oracle Forms is not served by any
// registry): the base of a bean, with only the members that
// AutoNotifyBean and AutoNotifyLib call or override.
package oracle.forms.ui;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;

public class VBean {
  private IHandler handler;
  // Values of the ids the bean passes up, kept as the host keeps them, so the form can read them.
  private final Map<ID, Object> properties = Collections.synchronizedMap(new HashMap<>());

  public void init(IHandler handler) {
    this.handler = handler;
  }

  public IHandler getHandler() {
    return handler;
  }

  public void destroy() {}

  public void paint(Graphics graphics) {}

  public void repaint(Rectangle rectangle) {}

  public Object getProperty(ID id) {
    return properties.get(id);
  }

  public boolean setProperty(ID id, Object value) {
    properties.put(id, value);
    return true;
  }

  public void dispatchCustomEvent(CustomEvent event) {
    event.getHandler().customEvent(event);
  }
}
