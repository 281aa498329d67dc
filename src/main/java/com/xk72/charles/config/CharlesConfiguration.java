package com.xk72.charles.config;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Properties;

/**
 * The whole saved configuration: one bean per settings section, written to and read from the
 * configuration file as a unit.
 */
public class CharlesConfiguration extends AbstractConfiguration {
  private ProxyConfiguration proxyConfiguration;
  private RecordingConfiguration recordingConfiguration;
  private ThrottlingConfiguration throttlingConfiguration;
  private ExternalProxyConfiguration externalProxyConfiguration;
  private AccessControlConfiguration accessControlConfiguration;
  private UserInterfaceConfiguration userInterfaceConfiguration;
  private StartupConfiguration startupConfiguration;
  private RemoteControlConfiguration remoteControlConfiguration;
  private RegistrationConfiguration registrationConfiguration;
  private ToolConfiguration toolConfiguration;

  /**
   * Not saved; recreated on first use after the configuration is read back.
   */
  private transient Object guiLock;

  /**
   * A new configuration starts with every section at its defaults; init() is still expected
   * afterwards.
   */
  public CharlesConfiguration() {
    proxyConfiguration = new ProxyConfiguration();
    recordingConfiguration = new RecordingConfiguration();
    throttlingConfiguration = new ThrottlingConfiguration();
    externalProxyConfiguration = new ExternalProxyConfiguration();
    accessControlConfiguration = new AccessControlConfiguration();
    userInterfaceConfiguration = new UserInterfaceConfiguration();
    startupConfiguration = new StartupConfiguration();
    remoteControlConfiguration = new RemoteControlConfiguration();
    registrationConfiguration = new RegistrationConfiguration();
    toolConfiguration = new ToolConfiguration();
  }

  /**
   * A section that the file did not hold is created with its defaults, then every section is
   * initialised.
   */
  public void init() {
    // A file written before a section existed leaves that field null; the section then gets its
    // defaults.
    if (proxyConfiguration == null)
      proxyConfiguration = new ProxyConfiguration();
    if (recordingConfiguration == null)
      recordingConfiguration = new RecordingConfiguration();
    if (throttlingConfiguration == null)
      throttlingConfiguration = new ThrottlingConfiguration();
    if (externalProxyConfiguration == null)
      externalProxyConfiguration = new ExternalProxyConfiguration();
    if (accessControlConfiguration == null)
      accessControlConfiguration = new AccessControlConfiguration();
    if (userInterfaceConfiguration == null)
      userInterfaceConfiguration = new UserInterfaceConfiguration();
    if (startupConfiguration == null)
      startupConfiguration = new StartupConfiguration();
    if (remoteControlConfiguration == null)
      remoteControlConfiguration = new RemoteControlConfiguration();
    if (registrationConfiguration == null)
      registrationConfiguration = new RegistrationConfiguration();
    if (toolConfiguration == null)
      toolConfiguration = new ToolConfiguration();
    // Each section is initialised only once every section is non-null.
    proxyConfiguration.init();
    recordingConfiguration.init();
    throttlingConfiguration.init();
    externalProxyConfiguration.init();
    accessControlConfiguration.init();
    userInterfaceConfiguration.init();
    startupConfiguration.init();
    remoteControlConfiguration.init();
    registrationConfiguration.init();
    toolConfiguration.init();
  }

  /**
   * The lock the user interface holds while it edits lists inside the configuration.
   */
  public synchronized Object getGuiLock() {
    // The same lock object is returned for the life of this instance, so every editor synchronises
    // on it.
    if (guiLock == null)
      guiLock = new Object();
    return guiLock;
  }

  /**
   * Reads settings from an old-style properties file, where each key is a section and a property
   * separated by a dot, for example "proxyConfiguration.port=8888". Unknown keys and values that
   * do not convert are ignored.
   */
  public void loadLegacyProperties(Properties properties) {
    for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();) {
      String key = (String) iterator.next();
      // Only the first dot splits the key. "proxyConfiguration.port" gives section
      // "proxyConfiguration" and property "port"; "a.b.c" gives property "b.c", which matches no
      // bean property and is skipped.
      int dot = key.indexOf('.');
      // Skips keys with no dot, and keys starting with one, since they name no section.
      if (dot <= 0)
        continue;
      Object section = getProperty(this, key.substring(0, dot));
      // An unknown section name, or a getter that fails, gives null and the key is skipped.
      if (section != null)
        setProperty(section, key.substring(dot + 1), properties.getProperty(key));
    }
  }

  private static PropertyDescriptor findProperty(Object bean, String name) {
    try {
      // The bean's runtime class is introspected, so properties declared only in a subclass are
      // found too.
      BeanInfo info = Introspector.getBeanInfo(bean.getClass());
      PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
      for (int i = 0; i < descriptors.length; i++) {
        if (descriptors[i].getName().equals(name))
          return descriptors[i];
      }
    } catch (IntrospectionException e) {
      // An introspection failure is printed and treated as "no such property".
      System.err.println(e);
    }
    return null;
  }

  private static Object getProperty(Object bean, String name) {
    PropertyDescriptor pd = findProperty(bean, name);
    if (pd == null || pd.getReadMethod() == null)
      return null;
    try {
      // Any failure of the getter, including an exception it throws, makes the section count as
      // missing.
      return pd.getReadMethod().invoke(bean, new Object[0]);
    } catch (Exception e) {
      return null;
    }
  }

  private static void setProperty(Object bean, String name, String value) {
    PropertyDescriptor pd = findProperty(bean, name);
    if (pd == null || pd.getWriteMethod() == null)
      return;
    Method setter = pd.getWriteMethod();
    Class type = pd.getPropertyType();
    Object arg;
    try {
      // Only String and the primitives int, boolean, long and double are converted. Wrapper types
      // and every other type are silently ignored.
      if (type == String.class)
        arg = value;
      else if (type == Integer.TYPE)
        arg = Integer.valueOf(value.trim());
      else if (type == Boolean.TYPE)
        arg = Boolean.valueOf(value.trim());
      else if (type == Long.TYPE)
        arg = Long.valueOf(value.trim());
      else if (type == Double.TYPE)
        arg = Double.valueOf(value.trim());
      else
        return;
      // A number that does not parse, or a setter that throws, is printed and skipped, leaving the
      // old value.
      setter.invoke(bean, new Object[]{arg});
    } catch (Exception e) {
      System.err.println("Ignoring legacy property " + name + "=" + value + ": " + e);
    }
  }

  public ProxyConfiguration getProxyConfiguration() {
    return proxyConfiguration;
  }

  public void setProxyConfiguration(ProxyConfiguration proxyConfiguration) {
    // Replacing a section fires no property change and does not call init on the new section.
    this.proxyConfiguration = proxyConfiguration;
  }

  public RecordingConfiguration getRecordingConfiguration() {
    return recordingConfiguration;
  }

  public void setRecordingConfiguration(RecordingConfiguration recordingConfiguration) {
    this.recordingConfiguration = recordingConfiguration;
  }

  public ThrottlingConfiguration getThrottlingConfiguration() {
    return throttlingConfiguration;
  }

  public void setThrottlingConfiguration(ThrottlingConfiguration throttlingConfiguration) {
    this.throttlingConfiguration = throttlingConfiguration;
  }

  public ExternalProxyConfiguration getExternalProxyConfiguration() {
    return externalProxyConfiguration;
  }

  public void setExternalProxyConfiguration(ExternalProxyConfiguration externalProxyConfiguration) {
    this.externalProxyConfiguration = externalProxyConfiguration;
  }

  public AccessControlConfiguration getAccessControlConfiguration() {
    return accessControlConfiguration;
  }

  public void setAccessControlConfiguration(AccessControlConfiguration accessControlConfiguration) {
    this.accessControlConfiguration = accessControlConfiguration;
  }

  public UserInterfaceConfiguration getUserInterfaceConfiguration() {
    return userInterfaceConfiguration;
  }

  public void setUserInterfaceConfiguration(UserInterfaceConfiguration userInterfaceConfiguration) {
    this.userInterfaceConfiguration = userInterfaceConfiguration;
  }

  public StartupConfiguration getStartupConfiguration() {
    return startupConfiguration;
  }

  public void setStartupConfiguration(StartupConfiguration startupConfiguration) {
    this.startupConfiguration = startupConfiguration;
  }

  public RemoteControlConfiguration getRemoteControlConfiguration() {
    return remoteControlConfiguration;
  }

  public void setRemoteControlConfiguration(RemoteControlConfiguration remoteControlConfiguration) {
    this.remoteControlConfiguration = remoteControlConfiguration;
  }

  public RegistrationConfiguration getRegistrationConfiguration() {
    return registrationConfiguration;
  }

  public void setRegistrationConfiguration(RegistrationConfiguration registrationConfiguration) {
    this.registrationConfiguration = registrationConfiguration;
  }

  public ToolConfiguration getToolConfiguration() {
    return toolConfiguration;
  }

  public void setToolConfiguration(ToolConfiguration toolConfiguration) {
    this.toolConfiguration = toolConfiguration;
  }
}
