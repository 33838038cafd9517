/*
 * Asks an HTTP endpoint for a user's pending count, sending the user and schema as UTF-8
 * URL-encoded query parameters and an optional bearer token, and reads the number out of the JSON
 * answer with a regex. Any status other than 200, an answer with no count, or any exception is
 * logged as a warning and returns 0, so to a caller a failure looks the same as nothing pending.
 */
package hr.selsano.forms.autonotify.ords;

import hr.selsano.forms.autonotify.AutoNotifyLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the ORDS endpoint how many notifications are pending for a user. Runs on the scheduler
 * thread, which a throw would stop, so every failure is logged and counts as none.
 */
public class CheckForNotification {
  /**
   * The logger is named after AutoNotifyLib, so these records go to whatever level and handlers
   * that logger has.
   */
  final Logger logger = Logger.getLogger(AutoNotifyLib.class.getName());

  /**
   * Matches the first "count" key with a run of digits anywhere in the body, e.g. {"count":2}
   * gives group 1 "2"; a negative or quoted number does not match.
   */
  private static final Pattern COUNT = Pattern.compile("\"count\"\\s*:\\s*(\\d+)");

  public int check(String url, String auth, String user, String shema) {
    try {
      URL query = new URL(url + "?mish_user=" + URLEncoder.encode(user, "UTF-8")
          + "&mish_shema=" + URLEncoder.encode(shema, "UTF-8"));
      HttpURLConnection connection = (HttpURLConnection) query.openConnection();
      // With a null token no Authorization header is sent.
      if (auth != null) {
        connection.setRequestProperty("Authorization", "Bearer " + auth);
      }
      int status = connection.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        logger.warning("ORDS " + query + " answered " + status);
        return 0;
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
          body.write(buffer, 0, n);
        }
      }
      String answer = body.toString("UTF-8");
      Matcher count = COUNT.matcher(answer);
      if (!count.find()) {
        logger.warning("ORDS " + query + " answered without a count: " + answer);
        return 0;
      }
      logger.finest("ORDS " + query + " count " + count.group(1));
      // A count too large for an int makes parseInt throw, which the catch below turns into 0.
      return Integer.parseInt(count.group(1));
    } catch (Exception e) {
      logger.warning("ORDS " + url + " not reached: " + e);
      return 0;
    }
  }
}
