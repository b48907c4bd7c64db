package eventlogging;

import android.os.Bundle;

/** Logs an event under the source it comes from. */
public interface EventLogger {
  void logEvent(String origin, String name, Bundle params);
}
