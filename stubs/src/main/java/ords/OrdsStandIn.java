// Stand-in for ORDS and the Oracle database behind it (neither can be had here): a small HTTP
// server on 127.0.0.1 that serves the notification check, counting pending notifications from a
// data file (one a line: user|shema|text) and checking the bearer token.
package ords;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class OrdsStandIn {
  public static final String PATH = "/ords/pdb1/mish/autonotify/check";

  /** Usage: OrdsStandIn port token notificationsFile */
  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
    System.out.println("ORDS stand-in on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
  }

  /** Starts the server on the loopback address; port 0 takes a free one. */
  public static HttpServer start(int port, String token, Path notifications) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(PATH, exchange -> answer(exchange, token, notifications));
    server.start();
    return server;
  }

  private static void answer(HttpExchange exchange, String token, Path notifications) throws IOException {
    if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      exchange.sendResponseHeaders(401, -1);
      exchange.close();
      return;
    }
    Map<String, String> query = new HashMap<>();
    String rawQuery = exchange.getRequestURI().getRawQuery();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] nameValue = pair.split("=", 2);
        query.put(URLDecoder.decode(nameValue[0], "UTF-8"),
            nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
      }
    }
    long count = Files.readAllLines(notifications, StandardCharsets.UTF_8).stream()
        .map(line -> line.split("\\|", 3))
        .filter(parts -> parts.length == 3
            && parts[0].equals(query.get("mish_user")) && parts[1].equals(query.get("mish_shema")))
        .count();
    byte[] body = ("{\"count\":" + count + "}").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
