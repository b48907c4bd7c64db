/*
 * Adapts EventSink to EventLogger: each logEvent call is forwarded unchanged, with the fixed
 * source tag "clx" and the same possibly null parameter bundle.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import eventlogging.EventLogger;

/** 接口 EventSink 的基本实现，以 "clx" 为来源调用 EventLogger 的 logEvent */
public class AnalyticsBridge implements EventSink{
  @NonNull private final EventLogger eventLogger;

  public AnalyticsBridge(@NonNull EventLogger eventLogger) {
    this.eventLogger = eventLogger;
  }

  @Override
  public void logEvent(@NonNull String event, @Nullable Bundle parameters) {
    eventLogger.logEvent("clx", event, parameters);
  }
}
