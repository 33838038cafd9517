/*
 * Tests CheckForNotification against the local HTTP server. Of four data lines only the two with
 * the same user and schema 1 are counted. A wrong token gets the server's 401 and so 0, and a port
 * with nothing listening fails to connect and also gives 0.
 */
package hr.selsano.forms.autonotify.ords;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import ords.OrdsStandIn;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckForNotificationTest {
  @TempDir Path dir;

  @Test
  void countsTheMatchingNotificationsAndZeroOnAnyFailure() throws IOException {
    Path notifications = dir.resolve("notifications.txt");
    // The user name has a space and a non-ASCII letter, so a count of 2 needs the client's UTF-8
    // URL encoding and the server's decoding to agree.
    Files.write(notifications, Arrays.asList("ana marić|1|a", "ana marić|1|b", "ana marić|2|c", "other|1|d"));
    HttpServer ords = OrdsStandIn.start(0, "token", notifications);
    String url = "http://127.0.0.1:" + ords.getAddress().getPort() + OrdsStandIn.PATH;
    CheckForNotification check = new CheckForNotification();
    try {
      assertEquals(2, check.check(url, "token", "ana marić", "1"));
      assertEquals(0, check.check(url, "wrong", "ana marić", "1"));
    } finally {
      ords.stop(0);
    }
    int closedPort;
    // Binding port 0 and then closing the socket leaves a port number with nothing listening on
    // it.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    assertEquals(0, check.check("http://127.0.0.1:" + closedPort + OrdsStandIn.PATH, "token", "ana marić", "1"));
  }
}
