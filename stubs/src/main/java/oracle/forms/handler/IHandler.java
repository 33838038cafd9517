// Stand-in for the Oracle Forms interface of the same name (Oracle Forms is not served by any
// registry). The host implements it: it hands the bean its applet parameters and receives the
// custom events the bean dispatches.
package oracle.forms.handler;

import oracle.forms.ui.CustomEvent;

public interface IHandler {

  /** The applet the form runs in; java.applet.Applet can't be made without a display. */
  Applet getApplet();

  /** The host's side of VBean.dispatchCustomEvent: where the form's WHEN-CUSTOM-ITEM-EVENT runs. */
  void customEvent(CustomEvent event);

  interface Applet {
    String getParameter(String name);
  }
}
