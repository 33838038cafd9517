/*
 * Keeps the notification settings and runs a periodic check on a single-thread scheduler. When
 * CheckForNotification reports more than zero, it dispatches a custom event through the owning
 * bean. Every input arrives as text through setProperty, which splits values on "|", stores the
 * settings, starts or stops the timer, or reconfigures logging. Failures there are stored as a
 * code and text that an ERROR read returns once before resetting to OK. The settings are read at
 * each tick, so they may be set before or after TIMER_START.
 */
package hr.selsano.forms.autonotify;

import hr.selsano.forms.autonotify.logging.DateFileHandler;
import hr.selsano.forms.autonotify.logging.LogFormatter;
import hr.selsano.forms.autonotify.ords.CheckForNotification;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.forms.ui.CustomEvent;

public class AutoNotifyLib {

  public static final String Version = "1.0.1";

  // Enable logging...
  final Logger logger = Logger.getLogger(AutoNotifyLib.class.getName());
  
  public static final String ORDS_ENDPOINT_URL = "ORDS_ENDPOINT_URL";
  public static final String ORDS_ENDPOINT_AUTH = "ORDS_ENDPOINT_AUTH";
  public static final String MISH_USER = "MISH_USER";
  public static final String MISH_SHEMA = "MISH_SHEMA";
  public static final String TIMER_START = "TIMER_START";
  public static final String TIMER_STOP = "TIMER_STOP";
  public static final String LOGGING = "LOGGING";
  public static final String ERROR = "ERROR";
  public static final String VERSION = "VERSION";

  // Java Bean Object reference...
  private AutoNotifyBean bean = null;
  
  // schedulation of a task
  ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  /**
   * The periodic check now scheduled; it stays null until the first TIMER_START.
   */
  private ScheduledFuture<?> task;

  /**
   * Written by setProperty on the caller's thread and read by checkNotify on the scheduler thread;
   * volatile makes each new value visible at the next tick.
   */
  private volatile String endPointUrl,endPointAuth,mishUser,mishShema;
  
  /**
   * Konstruktor
   * 
   */
  public AutoNotifyLib(AutoNotifyBean bean, String fileName, String level, int keep) {
      // Sets up file or console logging at once. An IOException from the directory or file is only
      // printed, and construction still completes.
      this.bean = bean;
      try {
        setLogging(fileName, level,keep);
      } catch (IOException e) {
        e.printStackTrace();
      }
  }

  public AutoNotifyLib(AutoNotifyBean bean) {
      this.bean = bean;

        // The default logger sends everything, level ALL, to the console until a LOGGING value
        // replaces it. A logger that already has a handler keeps it, so handlers don't pile up.
        ConsoleHandler consoleHandler = new ConsoleHandler();
        consoleHandler.setFormatter(new LogFormatter());
        consoleHandler.setLevel(Level.ALL);

        if (logger.getHandlers().length == 0) logger.addHandler(consoleHandler);
        logger.setLevel(Level.ALL);
        logger.info("Console Logger AutoNotifyLib ver "+Version);
  }

  // Direktorij u kojem se nalazi jar file
  private String getJarPath() throws URISyntaxException {
    // Turns this class's code source location into a path and returns its parent directory.
    URL url = AutoNotifyLib.class.getProtectionDomain().getCodeSource().getLocation(); // odredimo ime jar filea
    return java.nio.file.Paths.get(url.toURI()).getParent().toString();
  }

  /*
   * Inicijalizacija (npr. svako pokretanje forme) daje nam se parametar filel name, log level i broj log filova koje čuvamo
   */

  private void setLogging(String LogName, String LogLevel, int LogsToKeep) throws IOException {
    // Every existing handler is closed and removed first, so an earlier log file is released and
    // no message is written twice.
    Handler handlers[] = logger.getHandlers();
    if (handlers != null) {
        for (int i = 0; i < handlers.length; i++) {
            Handler handler = handlers[i];
            handler.close();
            logger.removeHandler(handler);
        }
    }
    // A name gives a file in .autonotify under the user's home, created if absent, with the keep
    // count handed to DateFileHandler. Through setProperty the name is never empty, so the console
    // branch is reached only from the four-argument constructor.
    if ((LogName != null) && !LogName.isEmpty()) {
        String logPath = System.getProperty("user.home")+System.getProperty("file.separator")+".autonotify";
        Files.createDirectories(Paths.get(logPath));
        logPath = logPath + System.getProperty("file.separator")+LogName+"-%d.log";

        DateFileHandler fh = new DateFileHandler(logPath, LogsToKeep);
        fh.setFormatter(new LogFormatter());
        fh.setEncoding("UTF-8");
        logger.addHandler(fh);
    } else {
      ConsoleHandler consoleHandler = new ConsoleHandler();
      consoleHandler.setFormatter(new LogFormatter());
      consoleHandler.setLevel(Level.parse(LogLevel.toUpperCase()));

      logger.addHandler(consoleHandler);

    }
    // The level is upper-cased before parsing, so "fine" gives FINE. An unknown name throws
    // IllegalArgumentException, which setProperty reports as JAVA_EXCEPTION.
    logger.setLevel(Level.parse(LogLevel.toUpperCase()));
    logger.info("Logger Autonotify ver "+Version);

    String hostName;
    try {
      hostName = InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      hostName = "Unknown";
    }
    
    logger.info("User: " + System.getProperty("user.name") + ", computer: " + hostName);
    logger.info("Mem total: " + Runtime.getRuntime().totalMemory()
                + ", free: " + Runtime.getRuntime().freeMemory()
                + ", max: " + Runtime.getRuntime().maxMemory());

  }

  /*
   * Reportiranje grešaka
   */

  public static enum ErrorCode {
    /**
     * The constant's name is the text before "|" in the ERROR value.
     */
    OK,
    INVALID_PROPERTY,
    INVALID_PARAMETER,
    NOT_CREATED,
    ORDS_ERROR,
    JAVA_EXCEPTION
  }

  private ErrorCode lastErrorCode = ErrorCode.OK;
  private String lastErrorText = "";
  private String lastResult = "";
  // Code and text change together. customEventTrigger holds this object's lock while it
  // dispatches, so the error has a lock of its own.
  private final Object errorLock = new Object();

  public void setLastError(ErrorCode errorCode, String errorText) {
    synchronized (errorLock) {
      lastErrorCode = errorCode;
      lastErrorText = errorText;
    }
  }

  public void setLastError(ErrorCode errorCode) {
    setLastError(errorCode, "");
  }

  /**
   * Returns code and text joined by "|" and resets both under the same lock, so each error is
   * reported once. After a missing value the read gives "INVALID_PARAMETER|Nedostaju parametri
   * funkcije", and the next read gives "OK|".
   */
  private String getLastError() {
    synchronized (errorLock) {
      String retVal = lastErrorCode.toString() + "|" + lastErrorText;
      lastErrorCode = ErrorCode.OK;
      lastErrorText = "";

      return retVal;
    }
  }

  public void setLastResult(String result) {
    this.lastResult = result;
  }

  /**
   * Read-and-clear like getLastError, returned for TIMER_START and TIMER_STOP reads, but without
   * the lock.
   */
  private String getLastResult() {
    String retVal = this.lastResult;
    this.lastResult = "";

    return retVal;
  }

  /*
   * noga za virtualne property-je
   */

  public String getProperty(String id) {
    // A null or unknown id gets a fixed text returned directly, and the stored error is left
    // unchanged.
    if (null == id) {
        logger.finest("getProperty(NULL)=???");
        return "ErrorCode.INVALID_PROPERTY|Pozvana je nepoznata funkcija";
        
    } else if (id.equalsIgnoreCase(TIMER_START)||id.equalsIgnoreCase(TIMER_STOP)) {
        String retVal = getLastResult();
        logger.finest("getProperty(" + id + ")=" + retVal);
        return retVal;
    } else if (id.equalsIgnoreCase(ERROR)) {
        String retVal = getLastError();
        logger.finest("getProperty(" + id + ")=" + retVal);
        return retVal;
    } else if (id.equalsIgnoreCase(VERSION)) {
        logger.finest("getProperty(" + id + ")=" + Version);
        return Version;
    } else {
        logger.finest("getProperty(" + id + ")");
        return "ErrorCode.INVALID_PROPERTY|Pozvana je nepoznata funkcija";
    }
  }

  public boolean setProperty(String id, String value) {
    if (null == id) {
        if (null != value) {
        logger.finest("setProperty(NULL," + value + ")");
        } else {
            logger.finest("setProperty(NULL,NULL)");
        }
        setLastResult("");
        setLastError(ErrorCode.INVALID_PROPERTY, "Pozvana je nepoznata funkcija");
        return false;
    } else {
        if (null != value) {
          // vjerodajnice se ne zapisuju u log
          logger.finest("setProperty(" + id + "," + (id.equalsIgnoreCase(ORDS_ENDPOINT_AUTH) ? "***" : value) + ")");
        } else {
          logger.finest("setProperty(" + id + ",NULL)");
        }

        // These ids need a value; TIMER_STOP takes none and is handled below.
        if ((id.equalsIgnoreCase(ORDS_ENDPOINT_URL))||(id.equalsIgnoreCase(ORDS_ENDPOINT_AUTH))||(id.equalsIgnoreCase(MISH_USER))||(id.equalsIgnoreCase(MISH_SHEMA))||(id.equalsIgnoreCase(TIMER_START))||(id.equalsIgnoreCase(LOGGING))) {
          if (value == null) {
              setLastResult("");
              setLastError(ErrorCode.INVALID_PARAMETER, "Nedostaju parametri funkcije");
              return false;
          }
          // Parts are trimmed, and any empty part rejects the whole call, as with "|5" or "10|
          // |5". String.split drops trailing empty strings, so "10|" is taken as "10".
          String[] args = value.split("\\|");
          for (int i=0;i<args.length;i++) {
              args[i] = args[i].trim();
              if (args[i].isEmpty()) {
                  setLastResult("");
                  setLastError(ErrorCode.INVALID_PARAMETER, "Neispravni parametri funkcije");
                  return false;
              }
          } 
          try {
            // Cleared before the value is applied, so a call that succeeds leaves ERROR at OK even
            // after an earlier failure.
            setLastError(ErrorCode.OK);
            // For the four settings only the first part is kept; any later parts are ignored.
            if (id.equalsIgnoreCase(ORDS_ENDPOINT_URL)) {
              endPointUrl = args[0];
            } else if (id.equalsIgnoreCase(ORDS_ENDPOINT_AUTH)) {
              endPointAuth = args[0];
            } else if (id.equalsIgnoreCase(MISH_USER)) {
              mishUser = args[0];
            } else if (id.equalsIgnoreCase(MISH_SHEMA)) {
              mishShema = args[0];
            } else if (id.equalsIgnoreCase(TIMER_START)) {   
              // Underscores and spaces are stripped: "10|5" gives period 10 s and initial delay 5
              // s, and "1_000" gives 1000. A period of zero or less makes scheduleAtFixedRate
              // throw, which is reported as JAVA_EXCEPTION. A new start replaces the running task.
              int initialDelay = 0,period = Integer.parseInt(args[0].replaceAll("_| ",""));
              if (args.length > 1) initialDelay=Integer.parseInt(args[1].replaceAll("_| ","")); 
              // The new task is scheduled before the old one is cancelled, so if scheduling
              // throws, task keeps the old check running. cancel(false) lets a check in progress
              // finish, and with one thread two runs never overlap.
              ScheduledFuture<?> previous = task;
              task = scheduler.scheduleAtFixedRate(() -> checkNotify(), initialDelay, period, TimeUnit.SECONDS) ;      
              if (previous != null) previous.cancel(false);
           } else if (id.equalsIgnoreCase(LOGGING)) {
                // One to three parts: "app" gives level INFO and 60 kept logs, "app|FINE" also
                // keeps 60, and a third part must parse as an integer.
                if (args.length > 2) {
                  setLogging(args[0],args[1],Integer.parseInt(args[2]));
                } else if (args.length > 1) {
                    setLogging(args[0],args[1],60);
                } else {
                    setLogging(args[0], "INFO",60);
                  }}
                   
            return true;
          } catch (Exception e) {
            setLastResult("");
            setLastError(ErrorCode.JAVA_EXCEPTION, e.getClass().getName() + ": " + e.getMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            logger.warning(sw.toString());
            System.out.println(sw);
            return false;
          }    
        } else if (id.equalsIgnoreCase(TIMER_STOP)) {
          try {
            setLastError(ErrorCode.OK);
            // Shutting the executor down cancels the periodic task under the executor's default
            // policy. The executor is never recreated, so a later TIMER_START is rejected and
            // reported as JAVA_EXCEPTION.
            scheduler.shutdown();
            return true;
          } catch (Exception e) {
            setLastResult("");
            setLastError(ErrorCode.JAVA_EXCEPTION, e.getClass().getName() + ": " + e.getMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            logger.warning(sw.toString());
            System.out.println(sw);
            return false;
          }         
        } else {
          setLastResult("");
          setLastError(ErrorCode.INVALID_PROPERTY, "Pozvana je nepoznata funkcija");
          return false;
        }
    }
  }

  /*
   * noga za custom event-ove
   */

  private synchronized void customEventTrigger(String eventPayload) {
    // Runs on the scheduler thread. Without a bean, as in Main, it only logs.
    logger.finer("Triggering custom_item_event");
    
    if (this.bean == null) {
        logger.finer("Not called from JavaBean");
    } else {
        try {
          CustomEvent ce = new CustomEvent(this.bean.getHandler(), AutoNotifyBean.NOTIFY_EVENT);
          // The data property is set before dispatch so the form can read it while handling
          // NOTIFY_EVENT; the bean passes this id to its base class.
          this.bean.setProperty(AutoNotifyBean.NOTIFY_EVENT_DATA, eventPayload);
          this.bean.dispatchCustomEvent(ce);
        }
        catch(Exception e){
          setLastResult("");
          setLastError(ErrorCode.JAVA_EXCEPTION, e.getClass().getName() + ": " + e.getMessage());
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          e.printStackTrace(pw);
          logger.warning(sw.toString());
        }
  
    }
  }

  /**
   * Runs once per period and checks the URL, user and schema at each tick. A missing one records
   * INVALID_PARAMETER and skips the call. The auth value is passed as it is, null included.
   */
  private void checkNotify() {
    logger.finest("checkNotify");
    
    if (endPointUrl == null||endPointUrl.isEmpty()) {
        logger.warning("Neispravan ORDS url");
        setLastError(ErrorCode.INVALID_PARAMETER, "Neispravan ORDS url");
        return;
    }
    if (mishUser == null||mishShema == null||mishUser.isEmpty()||mishShema.isEmpty()) {
      logger.warning("Neispravno ime korisnika i/ili vlasnika podataka");
      setLastError(ErrorCode.INVALID_PARAMETER, "Neispravno ime korisnika i/ili vlasnika podataka");
      return;
    }

    // A count above zero sends one event with an empty payload; zero or less sends nothing.
    if (new CheckForNotification().check(endPointUrl, endPointAuth, mishUser, mishShema) > 0) {
      customEventTrigger("");
    }
  }
    
}
