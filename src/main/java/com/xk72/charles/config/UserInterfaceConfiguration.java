package com.xk72.charles.config;

import java.util.HashMap;
import java.util.Map;

/**
 * User interface preferences: look and feel, font, window and viewer options, prompts, and a map
 * of named values that windows keep (divider positions, selected tabs, warnings already shown).
 * Every change is announced to the property change listeners under the property's name.
 */
public class UserInterfaceConfiguration extends AbstractConfiguration {
  private String lookAndFeel;
  private String displayFont;
  /**
   * Integer rather than int so it can be null, its starting value.
   */
  private Integer displayFontSize;
  private boolean minimiseToTray;
  private boolean showMemoryUsage;
  private boolean enableHotkeys;
  private boolean alwaysOnTop;
  private int sessionNavStructureLayout;
  /**
   * Starts at 1, while the other int settings start at 0.
   */
  private int sessionNavSequenceLayout = 1;
  private int unitsSpeed;
  private int unitsTime;
  private boolean combineHeadersAndBody;
  private boolean combineRequestAndResponse;
  private boolean lineWrap;
  private boolean showLineNumbers;
  private boolean autoScroll;
  private boolean promptToClearSession = true;
  private boolean promptToSaveSessions = true;
  private Map properties = new HashMap();

  /**
   * Only the property map can be missing; every other field has a primitive or nullable default.
   */
  public void init() {
    if (properties == null)
      properties = new HashMap();
  }

  public String getLookAndFeel() {
    return lookAndFeel;
  }

  public void setLookAndFeel(String lookAndFeel) {
    String old = this.lookAndFeel;
    this.lookAndFeel = lookAndFeel;
    firePropertyChange("lookAndFeel", old, lookAndFeel);
  }

  public String getDisplayFont() {
    return displayFont;
  }

  public void setDisplayFont(String displayFont) {
    String old = this.displayFont;
    this.displayFont = displayFont;
    firePropertyChange("displayFont", old, displayFont);
  }

  public Integer getDisplayFontSize() {
    return displayFontSize;
  }

  public void setDisplayFontSize(Integer displayFontSize) {
    Integer old = this.displayFontSize;
    this.displayFontSize = displayFontSize;
    firePropertyChange("displayFontSize", old, displayFontSize);
  }

  public boolean isMinimiseToTray() {
    return minimiseToTray;
  }

  public void setMinimiseToTray(boolean minimiseToTray) {
    boolean old = this.minimiseToTray;
    this.minimiseToTray = minimiseToTray;
    firePropertyChange("minimiseToTray", old, minimiseToTray);
  }

  public boolean isShowMemoryUsage() {
    return showMemoryUsage;
  }

  public void setShowMemoryUsage(boolean showMemoryUsage) {
    boolean old = this.showMemoryUsage;
    this.showMemoryUsage = showMemoryUsage;
    firePropertyChange("showMemoryUsage", old, showMemoryUsage);
  }

  public boolean isEnableHotkeys() {
    return enableHotkeys;
  }

  public void setEnableHotkeys(boolean enableHotkeys) {
    boolean old = this.enableHotkeys;
    this.enableHotkeys = enableHotkeys;
    firePropertyChange("enableHotkeys", old, enableHotkeys);
  }

  public boolean isAlwaysOnTop() {
    return alwaysOnTop;
  }

  public void setAlwaysOnTop(boolean alwaysOnTop) {
    boolean old = this.alwaysOnTop;
    this.alwaysOnTop = alwaysOnTop;
    firePropertyChange("alwaysOnTop", old, alwaysOnTop);
  }

  public int getSessionNavStructureLayout() {
    return sessionNavStructureLayout;
  }

  public void setSessionNavStructureLayout(int sessionNavStructureLayout) {
    int old = this.sessionNavStructureLayout;
    this.sessionNavStructureLayout = sessionNavStructureLayout;
    firePropertyChange("sessionNavStructureLayout", old, sessionNavStructureLayout);
  }

  public int getSessionNavSequenceLayout() {
    return sessionNavSequenceLayout;
  }

  public void setSessionNavSequenceLayout(int sessionNavSequenceLayout) {
    int old = this.sessionNavSequenceLayout;
    this.sessionNavSequenceLayout = sessionNavSequenceLayout;
    firePropertyChange("sessionNavSequenceLayout", old, sessionNavSequenceLayout);
  }

  public int getUnitsSpeed() {
    return unitsSpeed;
  }

  public void setUnitsSpeed(int unitsSpeed) {
    int old = this.unitsSpeed;
    this.unitsSpeed = unitsSpeed;
    firePropertyChange("unitsSpeed", old, unitsSpeed);
  }

  public int getUnitsTime() {
    return unitsTime;
  }

  public void setUnitsTime(int unitsTime) {
    int old = this.unitsTime;
    this.unitsTime = unitsTime;
    firePropertyChange("unitsTime", old, unitsTime);
  }

  public boolean isCombineHeadersAndBody() {
    return combineHeadersAndBody;
  }

  public void setCombineHeadersAndBody(boolean combineHeadersAndBody) {
    boolean old = this.combineHeadersAndBody;
    this.combineHeadersAndBody = combineHeadersAndBody;
    firePropertyChange("combineHeadersAndBody", old, combineHeadersAndBody);
  }

  public boolean isCombineRequestAndResponse() {
    return combineRequestAndResponse;
  }

  public void setCombineRequestAndResponse(boolean combineRequestAndResponse) {
    boolean old = this.combineRequestAndResponse;
    this.combineRequestAndResponse = combineRequestAndResponse;
    firePropertyChange("combineRequestAndResponse", old, combineRequestAndResponse);
  }

  public boolean isLineWrap() {
    return lineWrap;
  }

  public void setLineWrap(boolean lineWrap) {
    boolean old = this.lineWrap;
    this.lineWrap = lineWrap;
    firePropertyChange("lineWrap", old, lineWrap);
  }

  public boolean isShowLineNumbers() {
    return showLineNumbers;
  }

  public void setShowLineNumbers(boolean showLineNumbers) {
    boolean old = this.showLineNumbers;
    this.showLineNumbers = showLineNumbers;
    firePropertyChange("showLineNumbers", old, showLineNumbers);
  }

  public boolean isAutoScroll() {
    return autoScroll;
  }

  public void setAutoScroll(boolean autoScroll) {
    boolean old = this.autoScroll;
    this.autoScroll = autoScroll;
    firePropertyChange("autoScroll", old, autoScroll);
  }

  public boolean isPromptToClearSession() {
    return promptToClearSession;
  }

  public void setPromptToClearSession(boolean promptToClearSession) {
    boolean old = this.promptToClearSession;
    this.promptToClearSession = promptToClearSession;
    firePropertyChange("promptToClearSession", old, promptToClearSession);
  }

  public boolean isPromptToSaveSessions() {
    return promptToSaveSessions;
  }

  public void setPromptToSaveSessions(boolean promptToSaveSessions) {
    boolean old = this.promptToSaveSessions;
    this.promptToSaveSessions = promptToSaveSessions;
    firePropertyChange("promptToSaveSessions", old, promptToSaveSessions);
  }

  /**
   * The named values, each held as a string.
   */
  public Map getProperties() {
    return properties;
  }

  public void setProperties(Map properties) {
    // Keeps the given map itself and announces nothing.
    this.properties = properties;
  }

  /**
   * Null when the value has never been set.
   */
  public String getProperty(String name) {
    // A value that is not a String, put in through getProperties, throws ClassCastException here.
    return (String) properties.get(name);
  }

  public void setProperty(String name, String value) {
    // The entry's name is used as the event's property name, so a name such as "lineWrap" would
    // reach that setting's listeners too.
    Object old = properties.put(name, value);
    firePropertyChange(name, old, value);
  }

  /**
   * The default is returned when the value is unset or not a number.
   */
  public int getIntProperty(String name, int defaultValue) {
    String value = getProperty(name);
    if (value == null)
      return defaultValue;
    try {
      // "42" gives 42; "4.2", "" and "3000000000", which overflows int, all give the default.
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * The change is announced with Integer values.
   */
  public void setIntProperty(String name, int value) {
    // The old value is read before the put. An existing entry that is not a number is announced as
    // an old value of 0, not null.
    Integer old = properties.containsKey(name) ? new Integer(getIntProperty(name, 0)) : null;
    properties.put(name, String.valueOf(value));
    firePropertyChange(name, old, new Integer(value));
  }

  public boolean getBooleanProperty(String name, boolean defaultValue) {
    String value = getProperty(name);
    if (value == null)
      return defaultValue;
    // Only "true", in any case, reads as true; "yes" or "1" read as false rather than the default.
    return Boolean.valueOf(value).booleanValue();
  }

  /**
   * The change is announced with Boolean values.
   */
  public void setBooleanProperty(String name, boolean value) {
    // The old value is read before the put; an existing entry is announced as true or false, never
    // null.
    Boolean old = properties.containsKey(name) ? Boolean.valueOf(getBooleanProperty(name, false)) : null;
    properties.put(name, String.valueOf(value));
    firePropertyChange(name, old, Boolean.valueOf(value));
  }

  /**
   * Records whether the user has been warned about something, such as a new version being
   * available, so the warning is not shown again.
   */
  public void changeWarned(String key, boolean warned) {
    // For example, changeWarned("update", true) stores "true" under "warned.update" and announces
    // it under that name.
    setBooleanProperty("warned." + key, warned);
  }

  public boolean isWarned(String key) {
    // False for a key that has never been set.
    return getBooleanProperty("warned." + key, false);
  }
}
