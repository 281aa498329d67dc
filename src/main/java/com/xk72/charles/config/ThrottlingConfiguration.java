package com.xk72.charles.config;

import com.xk72.charles.lib.PatternHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Throttling settings: the global throttle (bandwidth in kbit/s, utilisation in percent, latency
 * in milliseconds and MTU in bytes), the presets the user may pick from, and optionally a list of
 * hosts that are throttled, each with its own setting or the global one.
 */
public class ThrottlingConfiguration extends AbstractConfiguration {

  /**
   * One set of throttle values.
   */
  public static class ThrottleSetting implements Serializable, Cloneable {
    /**
     * With the no-argument constructor, bandwidth starts at 0, utilisation at 100 percent, latency
     * at 0 ms and MTU at 1500 bytes.
     */
    private double bandwidthDown;
    private double bandwidthUp;
    private int utilisationDown = 100;
    private int utilisationUp = 100;
    private int latency;
    private int mtu = 1500;

    public ThrottleSetting() {
    }

    public ThrottleSetting(double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
      this.bandwidthDown = bandwidthDown;
      this.bandwidthUp = bandwidthUp;
      this.utilisationDown = utilisationDown;
      this.utilisationUp = utilisationUp;
      this.latency = latency;
      this.mtu = mtu;
    }

    public double getBandwidthDown() {
      return bandwidthDown;
    }

    public void setBandwidthDown(double bandwidthDown) {
      this.bandwidthDown = bandwidthDown;
    }

    public double getBandwidthUp() {
      return bandwidthUp;
    }

    public void setBandwidthUp(double bandwidthUp) {
      this.bandwidthUp = bandwidthUp;
    }

    public int getUtilisationDown() {
      return utilisationDown;
    }

    public void setUtilisationDown(int utilisationDown) {
      this.utilisationDown = utilisationDown;
    }

    public int getUtilisationUp() {
      return utilisationUp;
    }

    public void setUtilisationUp(int utilisationUp) {
      this.utilisationUp = utilisationUp;
    }

    public int getLatency() {
      return latency;
    }

    public void setLatency(int latency) {
      this.latency = latency;
    }

    public int getMtu() {
      return mtu;
    }

    public void setMtu(int mtu) {
      this.mtu = mtu;
    }

    /**
     * True when the throttle values are the same, whatever the names.
     */
    public boolean contentEquals(ThrottleSetting other) {
      // Compares the six values only, so a preset and a plain setting with equal values match;
      // null gives false.
      return other != null && bandwidthDown == other.bandwidthDown && bandwidthUp == other.bandwidthUp
          && utilisationDown == other.utilisationDown && utilisationUp == other.utilisationUp
          && latency == other.latency && mtu == other.mtu;
    }
  }

  /**
   * A named throttle setting the user can choose.
   */
  public static class ThrottlePreset extends ThrottleSetting {
    private String name;

    public ThrottlePreset() {
    }

    public ThrottlePreset(String name, double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
      super(bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu);
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    /**
     * Null when no name has been set.
     */
    public String toString() {
      return name;
    }
  }

  /**
   * A preset that comes with the program and cannot be edited or removed.
   */
  public static class PermanentThrottlePreset extends ThrottlePreset {
    public PermanentThrottlePreset(String name, double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
      super(name, bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu);
    }
  }

  /**
   * A host pattern that is throttled; a null throttle means the global setting.
   */
  public static class ThrottleHost implements PatternHolder, Serializable {
    private String pattern;
    /**
     * Null means the host uses the global setting.
     */
    private ThrottleSetting throttle;
    private boolean enabled = true;

    public String getPattern() {
      return pattern;
    }

    public void setPattern(String pattern) {
      this.pattern = pattern;
    }

    public ThrottleSetting getThrottle() {
      return throttle;
    }

    public void setThrottle(ThrottleSetting throttle) {
      this.throttle = throttle;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }
  }

  /**
   * The list of ThrottleHost entries.
   */
  public static class ThrottleHosts implements Serializable {
    private List list = new ArrayList();

    public List getList() {
      return list;
    }

    public void setList(List list) {
      this.list = list;
    }
  }

  /**
   * Ordered by bandwidth; the first is the default global setting. For example the modem preset is
   * 56 kbit/s down, 48 up, 95 percent utilisation, 200 ms latency and a 576-byte MTU.
   */
  public static final PermanentThrottlePreset[] PERMANENT_PRESETS = new PermanentThrottlePreset[]{
      new PermanentThrottlePreset("56 kbps Modem", 56, 48, 95, 95, 200, 576),
      new PermanentThrottlePreset("256 kbps ISDN/DSL", 256, 64, 95, 95, 50, 1500),
      new PermanentThrottlePreset("512 kbps ISDN/DSL", 512, 128, 95, 95, 50, 1500),
      new PermanentThrottlePreset("2 Mbps ADSL", 2048, 256, 95, 95, 40, 1500),
      new PermanentThrottlePreset("8 Mbps ADSL2", 8192, 1024, 95, 95, 30, 1500),
      new PermanentThrottlePreset("16 Mbps ADSL2+", 16384, 1024, 95, 95, 20, 1500),
      new PermanentThrottlePreset("32 Mbps VDSL", 32768, 5120, 95, 95, 10, 1500),
      new PermanentThrottlePreset("100 Mbps Fibre", 102400, 51200, 95, 95, 5, 1500)
  };

  /**
   * A copy of the first preset, so editing the global setting leaves the preset unchanged.
   */
  private ThrottleSetting globalThrottleSetting = newDefaultSetting();
  private List customPresets = new ArrayList();
  /**
   * Switches the optional per-host throttling from the class comment on or off.
   */
  private boolean selectedHosts;
  private ThrottleHosts hosts = new ThrottleHosts();

  /**
   * Restores missing parts with the same defaults as a new instance.
   */
  public void init() {
    if (globalThrottleSetting == null)
      globalThrottleSetting = newDefaultSetting();
    if (customPresets == null)
      customPresets = new ArrayList();
    if (hosts == null)
      hosts = new ThrottleHosts();
  }

  private static ThrottleSetting newDefaultSetting() {
    ThrottleSetting first = PERMANENT_PRESETS[0];
    return new ThrottleSetting(first.getBandwidthDown(), first.getBandwidthUp(), first.getUtilisationDown(),
        first.getUtilisationUp(), first.getLatency(), first.getMtu());
  }

  /**
   * Makes the given values the global setting.
   */
  public void configure(ThrottleSetting setting) {
    // The values are copied into a new ThrottleSetting, so later edits to the argument do not
    // reach the global setting, and a preset's name is not kept. A null setting throws
    // NullPointerException before anything changes.
    ThrottleSetting old = this.globalThrottleSetting;
    this.globalThrottleSetting = new ThrottleSetting(setting.getBandwidthDown(), setting.getBandwidthUp(),
        setting.getUtilisationDown(), setting.getUtilisationUp(), setting.getLatency(), setting.getMtu());
    firePropertyChange("globalThrottleSetting", old, globalThrottleSetting);
  }

  public ThrottleSetting getGlobalThrottleSetting() {
    return globalThrottleSetting;
  }

  public void setGlobalThrottleSetting(ThrottleSetting globalThrottleSetting) {
    // Keeps the given object itself and announces nothing, unlike configure.
    this.globalThrottleSetting = globalThrottleSetting;
  }

  public double getBandwidthDown() {
    // These getters read through the global setting and throw NullPointerException if it has been
    // set to null.
    return globalThrottleSetting.getBandwidthDown();
  }

  public double getBandwidthUp() {
    return globalThrottleSetting.getBandwidthUp();
  }

  public int getUtilisationDown() {
    return globalThrottleSetting.getUtilisationDown();
  }

  public int getUtilisationUp() {
    return globalThrottleSetting.getUtilisationUp();
  }

  public int getLatency() {
    return globalThrottleSetting.getLatency();
  }

  public int getMtu() {
    return globalThrottleSetting.getMtu();
  }

  /**
   * The user's own ThrottlePreset entries.
   */
  public List getCustomPresets() {
    return customPresets;
  }

  public void setCustomPresets(List customPresets) {
    // Kept as given with no announcement, like setHosts.
    this.customPresets = customPresets;
  }

  public boolean isSelectedHosts() {
    return selectedHosts;
  }

  public void setSelectedHosts(boolean selectedHosts) {
    boolean old = this.selectedHosts;
    this.selectedHosts = selectedHosts;
    firePropertyChange("selectedHosts", old, selectedHosts);
  }

  public ThrottleHosts getHosts() {
    return hosts;
  }

  public void setHosts(ThrottleHosts hosts) {
    this.hosts = hosts;
  }
}
