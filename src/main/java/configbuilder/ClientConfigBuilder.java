/*
 * Collects defaults and an enabled flag through chained setters and passes both to a new
 * ClientConfig on build; unset values stay null and false.
 */
package configbuilder;

import app.config.ConfigDefaults;
import config.ClientConfig;

/** Builds a {@link ClientConfig}. */
public class ClientConfigBuilder {
  private ConfigDefaults defaults;
  private boolean enabled;

  public ClientConfigBuilder setDefaults(ConfigDefaults defaults) {
    this.defaults = defaults;
    return this;
  }

  public ClientConfigBuilder setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  public ClientConfig build() {
    return new ClientConfig(defaults, enabled);
  }
}
