package config;

import app.config.ConfigDefaults;

/** Client settings: the defaults they start from and whether the client is enabled. */
public class ClientConfig {
  private final ConfigDefaults defaults;
  private final boolean enabled;

  public ClientConfig(ConfigDefaults defaults, boolean enabled) {
    this.defaults = defaults;
    this.enabled = enabled;
  }

  public ConfigDefaults getDefaults() {
    return defaults;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
