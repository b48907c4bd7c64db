package app.config;

/** Part of an {@link EventBatch}. */
public class Schedule {
}
