package hr.selsano.forms.autonotify.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.List;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Writes each record, flushed at once, to the file whose name is the pattern with %d replaced by
 * today's date (yyyy-MM-dd), going on in a new file when the date changes. On opening a file the
 * oldest files of the pattern are deleted so that at most keep remain. Every level passes: the
 * logger's level is the filter.
 */
public class DateFileHandler extends Handler {
  private final Path dir;
  private final String prefix, suffix;
  private final int keep;
  private String date;
  private OutputStream out;

  public DateFileHandler(String pattern, int keep) throws IOException {
    Path path = Paths.get(pattern);
    String name = path.getFileName().toString();
    this.dir = path.getParent();
    this.prefix = name.substring(0, name.indexOf("%d"));
    this.suffix = name.substring(name.indexOf("%d") + 2);
    this.keep = keep;
    open(LocalDate.now().toString());
  }

  private void open(String today) throws IOException {
    if (out != null) {
      out.close();
    }
    Path file = dir.resolve(prefix + today + suffix);
    out = Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    date = today;
    Pattern dated = Pattern.compile(Pattern.quote(prefix) + "\\d{4}-\\d{2}-\\d{2}" + Pattern.quote(suffix));
    List<Path> older;
    try (Stream<Path> files = Files.list(dir)) {
      older = files.filter(p -> dated.matcher(p.getFileName().toString()).matches() && !p.equals(file))
          .sorted().collect(Collectors.toList());
    }
    for (int i = 0; i < older.size() && i < older.size() + 1 - keep; i++) {
      Files.delete(older.get(i));
    }
  }

  @Override
  public synchronized void publish(LogRecord record) {
    if (!isLoggable(record)) {
      return;
    }
    try {
      String today = LocalDate.now().toString();
      if (!today.equals(date)) {
        open(today);
      }
      String encoding = getEncoding();
      out.write(getFormatter().format(record)
          .getBytes(encoding == null ? Charset.defaultCharset() : Charset.forName(encoding)));
      out.flush();
    } catch (Exception e) {
      reportError(null, e, ErrorManager.WRITE_FAILURE);
    }
  }

  @Override
  public synchronized void flush() {
    try {
      out.flush();
    } catch (IOException e) {
      reportError(null, e, ErrorManager.FLUSH_FAILURE);
    }
  }

  @Override
  public synchronized void close() {
    try {
      out.close();
    } catch (IOException e) {
      reportError(null, e, ErrorManager.CLOSE_FAILURE);
    }
  }
}
