package app.config;

/** The default settings a {@link config.ClientConfig} is built from. */
public final class ConfigDefaults {
  public static final ConfigDefaults DEFAULTS = new ConfigDefaults();

  private ConfigDefaults() {
  }
}
