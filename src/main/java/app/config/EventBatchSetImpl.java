/*
 * Wraps the list of event batches given to the constructor; getBatches returns that same list
 * reference.
 */
package app.config;

import androidx.annotation.NonNull;

import java.util.List;

/** The value class behind {@link EventBatchSet}. */
final class EventBatchSetImpl extends EventBatchSet {
  private final List<EventBatch> batches;

  EventBatchSetImpl(List<EventBatch> batches) {
    this.batches = batches;
  }

  @NonNull
  @Override
  public List<EventBatch> getBatches() {
    return batches;
  }
}
