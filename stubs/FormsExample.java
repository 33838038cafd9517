// Stand-in for a form that loads AutoNotifyBean (Oracle Forms can't be had here): it plays the
// host's part through the stand-in classes, as a form's triggers would. Run it with the Java
// source launcher, see README.md.
import hr.selsano.forms.autonotify.AutoNotifyBean;
import java.util.HashMap;
import java.util.Map;
import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;
import oracle.forms.ui.CustomEvent;

public class FormsExample {

  /** Usage: FormsExample token user shema [url] */
  public static void main(String[] args) throws InterruptedException {
    Map<String, String> appletParameters = new HashMap<>();
    appletParameters.put("LogName", "FormsExample");
    appletParameters.put("LogLevel", "FINEST");
    appletParameters.put("LogsToKeep", "5");
    AutoNotifyBean bean = new AutoNotifyBean();
    bean.init(new IHandler() {
      public IHandler.Applet getApplet() {
        return appletParameters::get;
      }

      // WHEN-CUSTOM-ITEM-EVENT
      public void customEvent(CustomEvent event) {
        System.out.println(event.getCustomEventName().getName() + ", NOTIFY_EVENT_DATA=\""
            + bean.getProperty(AutoNotifyBean.NOTIFY_EVENT_DATA) + "\"");
      }
    });

    set(bean, "ORDS_ENDPOINT_URL", args.length > 3 ? args[3] : "http://localhost:8081/ords/pdb1/mish/autonotify/check");
    set(bean, "ORDS_ENDPOINT_AUTH", args[0]);
    set(bean, "MISH_USER", args[1]);
    set(bean, "MISH_SHEMA", args[2]);
    set(bean, "TIMER_START", 2);
    System.out.println("VERSION " + bean.getProperty(ID.registerProperty("VERSION")));
    Thread.sleep(7000);
    set(bean, "TIMER_STOP", "");
  }

  static void set(AutoNotifyBean bean, String property, Object value) {
    boolean done = bean.setProperty(ID.registerProperty(property), value);
    System.out.println(property + " " + done + ", ERROR " + bean.getProperty(ID.registerProperty("ERROR")));
  }
}
