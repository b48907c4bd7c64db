package app.config;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

import java.util.List;

import config.ClientConfig;
import configbuilder.ClientConfigBuilder;

/**
 * A set of {@link EventBatch} instances.
 */
@AutoValue
public abstract class EventBatchSet {
  /** All event batches included in this set. */
  @NonNull
  public abstract List<EventBatch> getBatches();

  ///////////////////////////////////////////////////////////////////////////
  // Construction
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns a new {@link EventBatchSet} instance.
   *
   * @param batches all batches to be included in this {@link EventBatchSet}.
   */
  @NonNull
  public static EventBatchSet create(@NonNull List<EventBatch> batches) {
    // Every call wraps the given list in a new instance, and null is not checked here.
    return new EventBatchSetImpl(batches);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Defaults
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns a {@link ClientConfig} built from {@link ConfigDefaults#DEFAULTS} and enabled.
   */
  @NonNull
  public static ClientConfig defaultConfig() {
    // A new config is built on every call, so callers never share one instance.
    return new ClientConfigBuilder()
        .setDefaults(ConfigDefaults.DEFAULTS)
        .setEnabled(true)
        .build();
  }
}
