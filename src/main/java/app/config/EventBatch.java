package app.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * A batch of events with its target, items, count, name, schedule and time range.
 */
@AutoValue
public abstract class EventBatch {
  /** The target of this batch. May be {@code null}. */
  @Nullable
  public abstract Target getTarget();

  /** List of all items in this batch. May be {@code null}. */
  @Nullable
  public abstract List<Item> getItems();

  /** Number of events in this batch. May be {@code null}. */
  @Nullable
  public abstract Integer getCount();

  /** Name of this batch. May be {@code null}. */
  @Nullable
  public abstract String getName();

  /** Schedule associated to this batch. May be {@code null}. */
  @Nullable
  public abstract Schedule getSchedule();

  /** Start time of this batch. */
  public abstract long getStartTime();

  /** End time of this batch. */
  public abstract long getEndTime();

  ///////////////////////////////////////////////////////////////////////////
  // Construction
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns a new event batch builder instance.
   */
  @NonNull
  public static Builder builder() {
    return new EventBatchImpl.EventBatchBuilderImpl();
  }

  /**
   * Start and end time are primitives and must be set before build(). Properties left unset and
   * marked nullable read back as null.
   */
  @AutoValue.Builder
  public abstract static class Builder {
    /** Sets a {@link EventBatch#getTarget()} value. */
    @NonNull
    public abstract Builder setTarget(@Nullable Target value);

    /** Sets a {@link EventBatch#getItems()} value. */
    @NonNull
    public abstract Builder setItems(@Nullable List<Item> value);

    /**
     * Sets a {@link EventBatch#getCount()} value.
     */
    @NonNull
    public Builder setCount(int count) {
      // The int is boxed, so a count set through this method is never null. Only a count left
      // unset reads as null.
      return setCountValue(count);
    }

    /**
     * Sets a {@link EventBatch#getName()} value.
     */
    @NonNull
    public Builder setName(@NonNull String value) {
      // The name is stored through a nullable setter, so a name left unset reads back as null.
      return setNameValue(value);
    }

    /**
     * These setters are package-private, so outside callers can set count and name only through
     * the typed public setters.
     */
    @NonNull
    abstract Builder setCountValue(@Nullable Integer value);

    @NonNull
    abstract Builder setNameValue(@Nullable String value);

    /** Sets a {@link EventBatch#getSchedule()} value. */
    @NonNull
    public abstract Builder setSchedule(@Nullable Schedule value);

    /** Sets a {@link EventBatch#getStartTime()} value. */
    @NonNull
    public abstract Builder setStartTime(long value);

    /** Sets a {@link EventBatch#getEndTime()} value. */
    @NonNull
    public abstract Builder setEndTime(long value);

    /** Returns a new instance of {@link EventBatch} with the set values. */
    @NonNull
    public abstract EventBatch build();
  }
}
