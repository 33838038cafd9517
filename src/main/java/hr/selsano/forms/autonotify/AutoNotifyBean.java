/*
 * Connects an Oracle Forms bean to AutoNotifyLib. The form sets and reads registered properties,
 * and the bean checks each value's type before passing it to the lib by the property's name. init
 * turns the applet's LogName, LogLevel and LogsToKeep parameters into one LOGGING value and resets
 * the lib's result and error. destroy stops the lib's timer, and the lib later dispatches
 * NOTIFY_EVENT back through this bean. The bean draws nothing.
 */
package hr.selsano.forms.autonotify;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.logging.Logger;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;
import oracle.forms.ui.VBean;

public class AutoNotifyBean extends VBean {
  // Enable logging...
  final Logger logger = Logger.getLogger(AutoNotifyLib.class.getName());

  /**
   * Each registered name matches the text of an AutoNotifyLib constant, because the bean passes
   * id.getName() and the lib compares names ignoring case.
   */
  protected static final ID ORDS_ENDPOINT_URL = ID.registerProperty("ORDS_ENDPOINT_URL");
  protected static final ID ORDS_ENDPOINT_AUTH = ID.registerProperty("ORDS_ENDPOINT_AUTH");
  protected static final ID MISH_USER = ID.registerProperty("MISH_USER");
  protected static final ID MISH_SHEMA = ID.registerProperty("MISH_SHEMA");
  protected static final ID TIMER_START = ID.registerProperty("TIMER_START");
  protected static final ID TIMER_STOP = ID.registerProperty("TIMER_STOP");
  protected static final ID LOGGING = ID.registerProperty("LOGGING");
  protected static final ID ERROR = ID.registerProperty("ERROR");
  protected static final ID VERSION = ID.registerProperty("VERSION");

  /**
   * Public because AutoNotifyLib builds its custom event from NOTIFY_EVENT and sets
   * NOTIFY_EVENT_DATA before dispatching it.
   */
  public static final ID NOTIFY_EVENT = ID.registerProperty("NOTIFY_EVENT");
  public static final ID NOTIFY_EVENT_DATA = ID.registerProperty("NOTIFY_EVENT_DATA");

  /**
   * Created with this bean so the lib can dispatch events back through it.
   */
  private final AutoNotifyLib lib = new AutoNotifyLib(this);

    @Override
    public void init(IHandler handler) {
        super.init(handler);

        String LogName = handler.getApplet().getParameter("LogName");
        // A parameter is joined with "|" only while every earlier one is present. LogName app,
        // LogLevel FINE and LogsToKeep 30 give "app|FINE|30", while a missing LogLevel gives just
        // "app" and LogsToKeep is then ignored.
        try {
            if ((LogName != null) && !LogName.equals("")) {
              String LogLevel = handler.getApplet().getParameter("LogLevel");
              if ((LogLevel != null) && !LogLevel.equals("")) {
                String LogsToKeep = handler.getApplet().getParameter("LogsToKeep");
                if ((LogsToKeep != null) && !LogsToKeep.equals("")) {
                  lib.setProperty(LOGGING.getName(), LogName+"|"+LogLevel+"|"+LogsToKeep);
                } else {
                  lib.setProperty(LOGGING.getName(), LogName+"|"+LogLevel);
                }
              } else {
                lib.setProperty(LOGGING.getName(), LogName);
              }
            }
        } catch (Exception e) {
            System.out.println("Logging not initialized, error: "+e.getMessage());
        }
      
        // Clears both read-and-clear values, so the form's first ERROR read gives "OK|".
        lib.setLastResult("");
        lib.setLastError(AutoNotifyLib.ErrorCode.OK);
    }

    @Override
    public void destroy() {
        // Shuts down the lib's scheduler so no further check runs once the bean is gone;
        // TIMER_STOP does not use the empty value.
        lib.setProperty(AutoNotifyLib.TIMER_STOP, "");
        super.destroy();
    }
    
    @Override
    public void repaint(Rectangle rectangle) {}

    @Override
    public void paint(Graphics graphics) {}
    
    @Override
    public Object getProperty(ID id) {
        if ((id!=ORDS_ENDPOINT_URL)&&(id!=ORDS_ENDPOINT_AUTH)&&(id!=MISH_USER)&&(id!=MISH_SHEMA)&&(id!=ERROR)&&(id!=VERSION)) {
          return super.getProperty(id); 
        } else {
            return lib.getProperty(id.getName());
        }
    }

    @Override
    public boolean setProperty(ID id, Object value) {
        if ((id!=ORDS_ENDPOINT_URL)&&(id!=ORDS_ENDPOINT_AUTH)&&(id!=MISH_USER)&&(id!=MISH_SHEMA)&&(id!=TIMER_STOP)&&(id!=LOGGING)) {
          // TIMER_START takes an Integer of seconds, which is turned into text for the lib: 10
          // gives a period of 10 s with no initial delay. Any other type, null included, is
          // reported as INVALID_PARAMETER with the class name.
          if (id==TIMER_START){
              if ((value instanceof Integer)){
                return lib.setProperty(id.getName(),value.toString());
              } else {
                lib.setLastResult("");
                lib.setLastError(AutoNotifyLib.ErrorCode.INVALID_PARAMETER,"Parametri funkcije su neispravni "+(value == null ? null : value.getClass().getName()));
                return false;
              }
          } else {
              // Ids not routed to the lib, NOTIFY_EVENT_DATA among them, go to the base bean.
              return super.setProperty(id, value);
          }
        } else {
            if ((value instanceof String)) {
              return lib.setProperty(id.getName(),(String) value);
            } else {
              lib.setLastResult("");
              lib.setLastError(AutoNotifyLib.ErrorCode.INVALID_PARAMETER,"Parametri funkcije su neispravni");
              return false;
            }
        }
    }

}
