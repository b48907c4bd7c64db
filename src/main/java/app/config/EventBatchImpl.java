/*
 * Holds the values of an event batch in final fields read through getters, with a mutable builder
 * that gathers them one setter at a time. build passes every gathered field to the private
 * constructor. Only the start and end times are required. The builder keeps them as nullable Long
 * so it can tell an unset time apart, and the value stores them as primitive longs.
 */
package app.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** The value class behind {@link EventBatch}, with its builder. */
final class EventBatchImpl extends EventBatch {
  private final Target target;
  private final List<Item> items;
  /**
   * A boxed Integer, so a count that was never set stays null rather than becoming zero.
   */
  private final Integer count;
  private final String name;
  private final Schedule schedule;
  /**
   * Plain longs: build refuses to create a value unless both times are set.
   */
  private final long startTime;
  private final long endTime;

  private EventBatchImpl(Target target, List<Item> items, Integer count, String name,
      Schedule schedule, long startTime, long endTime) {
    this.target = target;
    this.items = items;
    this.count = count;
    this.name = name;
    this.schedule = schedule;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Nullable
  @Override
  public Target getTarget() {
    return target;
  }

  @Nullable
  @Override
  public List<Item> getItems() {
    return items;
  }

  @Nullable
  @Override
  public Integer getCount() {
    return count;
  }

  @Nullable
  @Override
  public String getName() {
    return name;
  }

  @Nullable
  @Override
  public Schedule getSchedule() {
    return schedule;
  }

  @Override
  public long getStartTime() {
    return startTime;
  }

  @Override
  public long getEndTime() {
    return endTime;
  }

  static final class EventBatchBuilderImpl extends EventBatch.Builder {
    private Target target;
    private List<Item> items;
    private Integer count;
    private String name;
    private Schedule schedule;
    /**
     * Boxed so that null marks a time never set; build checks both before unboxing them, since
     * unboxing a null would throw NullPointerException.
     */
    private Long startTime;
    private Long endTime;

    @NonNull
    @Override
    public EventBatch.Builder setTarget(@Nullable Target value) {
      this.target = value;
      return this;
    }

    @NonNull
    @Override
    public EventBatch.Builder setItems(@Nullable List<Item> value) {
      this.items = value;
      return this;
    }

    /**
     * This override is package-private, so only code in app.config can set the count through it;
     * the same holds for setNameValue.
     */
    @NonNull
    @Override
    EventBatch.Builder setCountValue(@Nullable Integer value) {
      this.count = value;
      return this;
    }

    @NonNull
    @Override
    EventBatch.Builder setNameValue(@Nullable String value) {
      this.name = value;
      return this;
    }

    @NonNull
    @Override
    public EventBatch.Builder setSchedule(@Nullable Schedule value) {
      this.schedule = value;
      return this;
    }

    @NonNull
    @Override
    public EventBatch.Builder setStartTime(long value) {
      this.startTime = value;
      return this;
    }

    @NonNull
    @Override
    public EventBatch.Builder setEndTime(long value) {
      this.endTime = value;
      return this;
    }

    @NonNull
    @Override
    public EventBatch build() {
      // The message names each missing time. For example, with only startTime set it reads
      // "Missing required properties: endTime".
      if (startTime == null || endTime == null) {
        throw new IllegalStateException("Missing required properties:"
            + (startTime == null ? " startTime" : "") + (endTime == null ? " endTime" : ""));
      }
      return new EventBatchImpl(target, items, count, name, schedule, startTime, endTime);
    }
  }
}
