/*
 * Declares a single method that receives an analytics event name with an optional bundle of
 * parameters.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives analytics events. */
public interface EventSink {
  void logEvent(@NonNull String event, @Nullable Bundle parameters);
}
