/*
 * Runs AutoNotifyBean through a host handler that puts every dispatched event in a queue, against
 * a local HTTP server whose data file holds two schema-1 notifications for demo_user and one for
 * another user. The tests cover property validation and the read-once ERROR value, NOTIFY_EVENT
 * raised while notifications are pending, replacing and stopping the timer, and a run with no URL.
 * After each test the timer is stopped.
 */
package hr.selsano.forms.autonotify;

import static hr.selsano.forms.autonotify.AutoNotifyBean.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;
import oracle.forms.ui.CustomEvent;
import ords.OrdsStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoNotifyBeanTest {
  static final String TOKEN = "test-token";
  @TempDir static Path dir;
  static HttpServer ords;
  static String url;

  final BlockingQueue<CustomEvent> events = new LinkedBlockingQueue<>();
  final AutoNotifyBean bean = new AutoNotifyBean();

  /** The host's side, as Forms gives it to the bean. */
  static IHandler handler(Map<String, String> appletParameters, Collection<CustomEvent> events) {
    // getApplet returns a method reference, so getParameter looks names up in the given map and
    // gives null for a name that is absent.
    return new IHandler() {
      public IHandler.Applet getApplet() {
        return appletParameters::get;
      }

      public void customEvent(CustomEvent event) {
        events.add(event);
      }
    };
  }

  @BeforeAll
  static void startOrds() throws IOException {
    Path notifications = dir.resolve("notifications.txt");
    Files.write(notifications, Arrays.asList("demo_user|1|first", "demo_user|1|second", "other|1|third"));
    // Port 0 lets the server take a free port, which is then read back to build the URL.
    ords = OrdsStandIn.start(0, TOKEN, notifications);
    url = "http://127.0.0.1:" + ords.getAddress().getPort() + OrdsStandIn.PATH;
  }

  @AfterAll
  static void stopOrds() {
    ords.stop(0);
  }

  @AfterEach
  void stopTimer() {
    // This runs after every test, including the ones that never started a timer.
    bean.setProperty(TIMER_STOP, "");
  }

  void connect(String user) {
    bean.init(handler(Collections.emptyMap(), events));
    bean.setProperty(ORDS_ENDPOINT_URL, url);
    bean.setProperty(ORDS_ENDPOINT_AUTH, TOKEN);
    bean.setProperty(MISH_USER, user);
    bean.setProperty(MISH_SHEMA, "1");
  }

  @Test
  void settingsAreStringsAndErrorIsReadOnce() {
    for (ID id : Arrays.asList(ORDS_ENDPOINT_URL, ORDS_ENDPOINT_AUTH, MISH_USER, MISH_SHEMA)) {
      assertTrue(bean.setProperty(id, "value"));
      // Each accepted string leaves ERROR reading "OK|".
      assertEquals("OK|", bean.getProperty(ERROR));
    }
    for (Object wrong : Arrays.asList(null, 1)) {
      assertFalse(bean.setProperty(MISH_USER, wrong));
      assertEquals("INVALID_PARAMETER|Parametri funkcije su neispravni", bean.getProperty(ERROR));
      // ERROR is read once: the first read gives the failure and the next read is back to "OK|".
      assertEquals("OK|", bean.getProperty(ERROR));
    }
    // A value holding the pipe separator is rejected with a different message than a value that is
    // not a string.
    assertFalse(bean.setProperty(MISH_SHEMA, "|x"));
    assertEquals("INVALID_PARAMETER|Neispravni parametri funkcije", bean.getProperty(ERROR));
    assertEquals("1.0.1", bean.getProperty(VERSION));

    AutoNotifyLib lib = new AutoNotifyLib(null);
    assertFalse(lib.setProperty("NO_SUCH", "x"));
    assertEquals("INVALID_PROPERTY|Pozvana je nepoznata funkcija", lib.getProperty(AutoNotifyLib.ERROR));
  }

  @Test
  void pendingNotificationsRaiseNotifyEventUntilTheTimerStops() throws InterruptedException {
    connect("demo_user");
    assertTrue(bean.setProperty(TIMER_START, 1));
    CustomEvent event = events.poll(5, SECONDS);
    assertNotNull(event);
    assertSame(NOTIFY_EVENT, event.getCustomEventName());
    assertEquals("", bean.getProperty(NOTIFY_EVENT_DATA));

    assertTrue(bean.setProperty(TIMER_STOP, ""));
    // The pause lets a run already in progress finish before the queue is cleared, so the 2.5 s
    // poll can only see events raised after the stop.
    Thread.sleep(300);
    events.clear();
    assertNull(events.poll(2500, MILLISECONDS));
    // Once stopped, this bean's timer cannot be started again: the call fails and ERROR carries a
    // JAVA_EXCEPTION.
    assertFalse(bean.setProperty(TIMER_START, 1));
    assertTrue(((String) bean.getProperty(ERROR)).startsWith("JAVA_EXCEPTION|"));
  }

  @Test
  void aNewPeriodReplacesTheRunningTaskAndDestroyStopsIt() throws InterruptedException {
    connect("demo_user");
    assertTrue(bean.setProperty(TIMER_START, 1));
    assertNotNull(events.poll(5, SECONDS));
    assertTrue(bean.setProperty(TIMER_START, 3));
    Thread.sleep(2500);
    // The poll above emptied the queue; exactly one event in 2.5 s is fewer than the 1 s task
    // alone would raise, so that task has been replaced.
    assertEquals(1, events.size());

    bean.destroy();
    events.clear();
    // A whole 3 s period passes after destroy without any event.
    assertNull(events.poll(3000, MILLISECONDS));
  }

  @Test
  void noEventForAUserWithoutNotifications() throws InterruptedException {
    connect("nobody");
    assertTrue(bean.setProperty(TIMER_START, 1));
    // The data file has no line for "nobody", so the count is 0 and no event is raised.
    assertNull(events.poll(2500, MILLISECONDS));
  }

  @Test
  void aRunWithoutUrlIsSkippedWithInvalidParameter() throws InterruptedException {
    bean.init(handler(Collections.emptyMap(), events));
    bean.setProperty(MISH_USER, "demo_user");
    bean.setProperty(MISH_SHEMA, "1");
    assertTrue(bean.setProperty(TIMER_START, 1));
    String error = "OK|";
    // TIMER_START itself succeeds and the URL error is only set later on the timer thread, so
    // ERROR is polled every 100 ms for up to 5 s.
    for (int i = 0; i < 50 && error.equals("OK|"); i++) {
      Thread.sleep(100);
      error = (String) bean.getProperty(ERROR);
    }
    assertEquals("INVALID_PARAMETER|Neispravan ORDS url", error);
    assertTrue(events.isEmpty());
  }
}
