/*
 * Points user.home at a fresh temporary directory for each test and restores it afterwards, so the
 * log files land under .autonotify inside that directory. The tests check two things produce
 * today's name-yyyy-MM-dd.log holding FINEST records: a LOGGING value of name|level|keep, and the
 * LogName and LogLevel applet parameters. They also check that older dated files are pruned and
 * that an unknown level makes setProperty fail.
 */
package hr.selsano.forms.autonotify;

import static hr.selsano.forms.autonotify.AutoNotifyBean.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingTest {
  @TempDir Path home;
  String userHome;
  final AutoNotifyBean bean = new AutoNotifyBean();

  @BeforeEach
  void pointUserHomeAtTempDir() {
    userHome = System.getProperty("user.home");
    System.setProperty("user.home", home.toString());
  }

  @AfterEach
  void restoreUserHome() {
    System.setProperty("user.home", userHome);
  }

  String todaysLog(String name) throws IOException {
    // LocalDate's toString is yyyy-MM-dd, the same text DateFileHandler puts in place of %d.
    return new String(Files.readAllBytes(home.resolve(".autonotify/" + name + "-" + LocalDate.now() + ".log")), UTF_8);
  }

  @Test
  void loggingWritesFinestRecordsAndKeepsTheNewestFiles() throws IOException {
    Path dir = Files.createDirectories(home.resolve(".autonotify"));
    // With keep 2, opening today's file lists these three as older and deletes while i < 3 + 1 -
    // 2, i.e. the two oldest, leaving the newest one and today's file.
    for (String day : Arrays.asList("2020-01-01", "2020-01-02", "2020-01-03")) {
      Files.write(dir.resolve("name-" + day + ".log"), new byte[0]);
    }
    assertTrue(bean.setProperty(LOGGING, "name|FINEST|2"));
    bean.setProperty(MISH_USER, "demo_user");

    // setProperty logs its own call at FINEST, which reaches the file only because the level given
    // is FINEST.
    assertTrue(todaysLog("name").contains(" FINEST setProperty(MISH_USER,demo_user)"));
    try (Stream<Path> files = Files.list(dir)) {
      List<String> names = files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
      assertEquals(Arrays.asList("name-2020-01-03.log", "name-" + LocalDate.now() + ".log"), names);
    }
  }

  @Test
  void initTakesTheAppletParameters() throws IOException {
    Map<String, String> parameters = new HashMap<>();
    parameters.put("LogName", "form");
    parameters.put("LogLevel", "FINEST");
    // The events this host receives are collected into a list that the test never reads.
    bean.init(AutoNotifyBeanTest.handler(parameters, new ArrayList<>()));
    bean.setProperty(MISH_USER, "demo_user");

    assertTrue(todaysLog("form").contains(" FINEST setProperty(MISH_USER,demo_user)"));
  }

  @Test
  void anUnknownLevelIsAJavaException() {
    assertFalse(bean.setProperty(LOGGING, "name|NOPE"));
    // The failure is reported in ERROR with the exception's class name, and setProperty returns
    // false.
    assertTrue(((String) bean.getProperty(ERROR)).startsWith("JAVA_EXCEPTION|java.lang.IllegalArgumentException"));
  }
}
