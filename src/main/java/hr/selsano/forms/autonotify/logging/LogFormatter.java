/*
 * Formats each log record as one line: a millisecond timestamp, the level name and the message
 * with its parameters filled in by formatMessage, ending in the platform line separator. The stack
 * trace of any attached exception follows that line.
 */
package hr.selsano.forms.autonotify.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: date and time, level, message; a thrown exception's stack trace after it.
 */
public class LogFormatter extends Formatter {

  @Override
  public String format(LogRecord record) {
    // A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe class is
    // shared between calls.
    StringBuilder line = new StringBuilder()
        .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())))
        .append(' ').append(record.getLevel().getName())
        .append(' ').append(formatMessage(record))
        .append(System.lineSeparator());
    if (record.getThrown() != null) {
      StringWriter sw = new StringWriter();
      // printStackTrace writes its own line endings, so the trace needs no separator added after
      // it.
      record.getThrown().printStackTrace(new PrintWriter(sw));
      line.append(sw);
    }
    return line.toString();
  }
}
