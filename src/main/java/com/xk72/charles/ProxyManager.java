/*
 * Runs the HTTP and SOCKS proxy servers, decides which client addresses may connect, and pushes
 * configuration changes out to every registered ProxyControl. Those changes cover throttling,
 * external proxy, SSL decryption and ports. start loads the access list, builds both servers with
 * this object as their access policy and one shared listener chain, binds their ports, then
 * appends the transaction handlers. The first entry in that chain is a ProxyRouter, which reads
 * recordingSession and sessionListener from here to choose where each event goes. Settings are
 * read from the context's configuration at each call, and proxyControls is the list every apply
 * method walks.
 */
package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.handler.TransactionHandler;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionListener;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.socks.server.SOCKSProxyServer;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProxyManager implements com.xk72.proxy.AccessPolicy {

  /**
   * Event attribute names; ProxyRouter checks events for these same strings, written out literally
   * there.
   */
  private static String DONT_RECORD_KEY = "com.xk72.charles.ProxyManager.DONT_RECORD";
  private static String RECORDING_LISTENER_KEY = "com.xk72.charles.ProxyManager.RECORDING_LISTENER";

  private CharlesContext context;
  /**
   * Package-private because ProxyRouter reads it directly; null means events are not routed to
   * sessionListener.
   */
  Session recordingSession;
  private ProxyControl httpControl;
  private ProxyControl socksControl;
  /**
   * Every control that receives configuration updates; createServers registers the HTTP and SOCKS
   * controls here through addProxyControl.
   */
  private List proxyControls = new ArrayList(); /* ProxyControl */
  private com.xk72.proxy.ProxyListenerChain proxyListeners;
  private boolean running;
  private List accessRanges; // List<IPRange>
  /**
   * Used as a set, with only the keys mattering; entries are only ever added in this class, so
   * each address is prompted for at most once while this object lives.
   */
  private Map promptedAddresses = new HashMap();

  /**
   * Whether throttling is on; a control added while this is false is given a null throttling
   * configuration.
   */
  private boolean throttling;

  /**
   * Fires the "throttling" and "recordingSession" property changes.
   */
  private PropertyChangeSupport changeSupport;

  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(propertyName, listener);
  }

  private synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  private synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(propertyName, listener);
  }

  /**
   * Brings a newly added control in line with the current settings: external proxy, throttling
   * configuration or null depending on the flag, and SSL decryption.
   */
  public final synchronized void addProxyControl(ProxyControl control) {
    proxyControls.add(control);

    // apply current items
    ExternalProxyConfiguration eps = context.getConfiguration().getExternalProxyConfiguration();
    control.setExternalProxy(eps);
    if (throttling) control.setThrottling(context.getConfiguration().getThrottlingConfiguration());
    else control.setThrottling(null);

    control.setDecryptSSL(context.getConfiguration().getProxyConfiguration().isDecryptSSL());
  }

  public final synchronized void removeProxyControl(ProxyControl control) {
    proxyControls.remove(control);
  }

  /**
   * ProxyRouter sends events here whenever recordingSession is non-null and the event does not
   * choose its own listener.
   */
  final SessionListener sessionListener = new SessionRecorder(this);

  /**
   * The router is added to the chain in the constructor, before start appends any handler.
   */
  public ProxyManager(CharlesContext context) {
		changeSupport = new PropertyChangeSupport(this);

    this.context = context;
    proxyListeners = new com.xk72.proxy.ProxyListenerChain();
    proxyListeners.addListener(new ProxyRouter(this));
  }

  /**
   * Order matters: isAddressAllowed walks accessRanges, so the ranges are loaded before any server
   * exists. restartPorts binds through httpControl and socksControl, so createServers must run
   * first.
   */
  public final void start() {
    this.running = true;
    context.status("Configuring Access Control List");
    loadIpRanges();

    context.status("Starting Proxy Server");
    createServers();
    restartPorts();

    // configure transaction handlers
    addProxyListener(new com.xk72.charles.handler.RequestHandler());
    addProxyListener(new com.xk72.charles.handler.ResponseHandler());
    addProxyListener(new com.xk72.charles.handler.ConnectionHandler());
    addProxyListener(new com.xk72.charles.handler.TransactionHandler());
  }


  /**
   * Adds the same four handlers as start, in the same order.
   */
  private void addDefaultHandlers() {
    addProxyListener(new com.xk72.charles.handler.RequestHandler());
    addProxyListener(new com.xk72.charles.handler.ResponseHandler());
    addProxyListener(new com.xk72.charles.handler.ConnectionHandler());
    addProxyListener(new TransactionHandler());
  }
  
  public final void stop() {
    // Iterates over a copy, so proxyControls can change, for example through removeProxyControl,
    // while controls are stopping.
    List pcList = new ArrayList(proxyControls);
    for (int i = 0; i < pcList.size(); i++) {
      try {
        ProxyControl proxyControl = (ProxyControl) pcList.get(i);
        proxyControl.stop();
      } catch (IOException ioe) {
        // A control that fails to stop is only printed; the remaining controls are still stopped
        // and running becomes false.
        ioe.printStackTrace();
      }
    }
    this.running = false;
  }

  public final boolean isRunning() {
  	return running;
  }

  /**
   * Checks in this order: loopback addresses, then the loaded ranges, then a single prompt per
   * address. If InetAddress.isLoopbackAddress is unavailable at run time, the NoSuchMethodError is
   * ignored and the range check still matches 127.0.0.1.
   */
  public final boolean isAddressAllowed(InetAddress address) {
    try {
      if (address.isLoopbackAddress()) {
        return true;
      }
    } catch (NoSuchMethodError err) {
    }

    // check configured ranges
    for (int i = 0; i < accessRanges.size(); i++) {
      final IPRange range = (IPRange) accessRanges.get(i);
      // Null entries in the configured list are skipped rather than failing.
      if (range != null) {
        if (range.match(address)) return true;
      }
    }

    // check to see if the user has been prompted for this address
    boolean prompted;
    // The check-and-insert is one synchronized step, so two simultaneous connections from a new
    // address show only one prompt. The first thread inserts the key and prompts; the second finds
    // the key and is denied at once.
    synchronized (promptedAddresses) {
      if (promptedAddresses.containsKey(address)) {
        prompted = true;
      } else {
        promptedAddresses.put(address, Boolean.TRUE);
        prompted = false;
      }
    }

    if (!prompted) {
      String allowText = "Allow";
      String denyText = "Deny";
      // Index 0 is Deny and index 1 is Allow. The code treats a result of 1 as Allow, and every
      // other result falls through to denial; denyText is passed as the default choice.
      String[] buttons = {denyText, allowText};
      int result = context.options("Connection from " + address.getHostAddress(), new StringBuffer()
              .append("A connection attempt to Charles has been made from the host ").append(address.getHostAddress())
              .append(". ").append("You should only allow access to Charles to trusted users. If you deny this attempt you ")
              .append("will not be asked again for this host address until you restart Charles. ")
              .append("Access controls are maintained in the Access Control Settings in the Proxy menu.").append("").toString(),
              0, buttons, denyText);

      if (result == 1) {
        try {
          // On Allow, an exact-address range is added to the stored configuration, saved and
          // reloaded, so later connections from this host match a range without prompting. If the
          // range cannot be built, the error is printed, but this connection is still allowed.
          IPRange range = new IPRange(address.getHostAddress());
          context.getConfiguration().getAccessControlConfiguration().getIpRanges().add(range);
          context.saveConfig();
          refreshIpRanges();
        } catch (com.xk72.charles.lib.IPRange.IPRangeFormatException e) {
          e.printStackTrace();
        }
        return true;
      }
    }

    // Reached for addresses prompted before, including ones whose first prompt is still open, and
    // whenever the user does not choose Allow.
    System.out.println("Denying access to Charles from " + address);

    return false;
  }

  private void refreshIpRanges() {
    loadIpRanges();
  }

  private void loadIpRanges() {
    accessRanges = new ArrayList(context.getConfiguration().getAccessControlConfiguration().getIpRanges());
    try {
      accessRanges.add(new IPRange("127.0.0.1"));
    } catch (IPRange.IPRangeFormatException e) {
      e.printStackTrace();
    }
  }

  /**
   * Public entry point for rereading access ranges after the access control settings change.
   */
  public final void reloadIpRanges() {
    loadIpRanges();
  }

  private boolean isHttpRunning() {
    return httpControl.isRunning();
  }

  /**
   * Returns -1 while the HTTP control is not running.
   */
  public final int getHttpPort() {
    if (httpControl.isRunning()) {
      return httpControl.getPort();
    } else {
      return -1;
    }
  }

  /**
   * Returns -1 while SOCKS is stopped, which includes the case where it is disabled in the
   * configuration.
   */
  public final int getSocksPort() {
    if (socksControl.isRunning()) {
      return socksControl.getPort();
    } else {
      return -1;
    }
  }

  private ProxyControl getHttpControl() {
    return httpControl;
  }

  private ProxyControl getSocksControl() {
    return socksControl;
  }    

	/**
	 * Builds both servers with the same SSL-decryption setting, access policy (this object) and
	 * listener chain. The SOCKS server also gets its transparent HTTP settings, plus listeners
	 * that keep those settings in step with later configuration changes. Each server is wrapped in
	 * a control and registered through addProxyControl, which applies the current external proxy,
	 * throttling and decryption settings.
	 */
	private void createServers() {
    ProxyServerBase proxyServer = new ProxyServerBase();
    proxyServer.setDecryptSSL(context.getConfiguration().getProxyConfiguration().isDecryptSSL());
    proxyServer.setTransparent(false);
    proxyServer.setAccessPolicy(this);
    proxyServer.setProxyListener(proxyListeners);
    httpControl = new HttpProxyControl(this, proxyServer);
    addProxyControl(httpControl);

    SOCKSProxyServer socksProxyServer = new SOCKSProxyServer();
    socksProxyServer.setDecryptSSL(context.getConfiguration().getProxyConfiguration().isDecryptSSL());
    socksProxyServer.setAccessPolicy(this);
    socksProxyServer.setProxyListener(proxyListeners);

    ProxyConfiguration proxyConfiguration = context.getConfiguration().getProxyConfiguration();
    socksProxyServer.setTransparentHTTPProxying(proxyConfiguration.isEnableSOCKSTransparentHTTPProxying());
    socksProxyServer.setDefaultTransparentHTTPProxyPorts(proxyConfiguration.isDefaultSOCKSTransparentHTTPProxyPorts());
    socksProxyServer.setTransparentHTTPProxyPorts(proxyConfiguration.getSocksTransparentHTTPProxyPorts());
    // These listeners are registered on the configuration object each time a SOCKS server is built
    // here, and nothing in this class removes them.
    proxyConfiguration.addPropertyChangeListener("enableSOCKSTransparentHTTPProxying", new SocksEnabledListener(this, socksProxyServer));
    proxyConfiguration.addPropertyChangeListener("defaultSOCKSTransparentHTTPProxyPorts", new SocksDefaultPortsListener(this, socksProxyServer));
    proxyConfiguration.addPropertyChangeListener("socksTransparentHTTPProxyPorts", new SocksPortsListener(this, socksProxyServer));

    socksControl = new SocksProxyControl(this, socksProxyServer);
    addProxyControl(socksControl);
  }

  private void restartPorts() {
    bindHttpPort();
    bindSocksPort();
  }

  /**
   * Builds and registers only the HTTP server and control, with the same settings as the HTTP half
   * of createServers.
   */
  private void createHttpServer() {
    ProxyServerBase proxyServer = new ProxyServerBase();
    proxyServer.setDecryptSSL(context.getConfiguration().getProxyConfiguration().isDecryptSSL());
    proxyServer.setTransparent(false);
    proxyServer.setAccessPolicy(this);
    proxyServer.setProxyListener(proxyListeners);
    httpControl = new HttpProxyControl(this, proxyServer);
    addProxyControl(httpControl);
  }

  private boolean bindHttpPort() {
    // configure HTTP
    ProxyConfiguration proxyConfiguration = context.getConfiguration().getProxyConfiguration();
    // A dynamic port requests port 0. proxyPort below is read back from httpControl rather than
    // from httpPort, so it carries the port the control reports after binding.
    int httpPort = proxyConfiguration.isDynamicHTTPPort() ? 0 : proxyConfiguration.getPort();
    try {
      httpControl.bindPort(httpPort);
      // These JVM-wide system properties point at the local proxy, and they are set only after a
      // successful bind.
      System.setProperty("proxyHost", "127.0.0.1");
      System.setProperty("proxyPort", String.valueOf(httpControl.getPort()));
      System.setProperty("proxySet", "true");
      return true;
    } catch (IOException ie) {
      // On a bind failure the error is shown and false is returned; the proxy system properties
      // keep their previous values.
      context.error("Failed to bind proxy port " + httpPort + ": " + ie.getMessage() + "\n\n" +
              "Please check if Charles is already running or if another application is using the port.\n" +
              "Alternatively you can change the port in the Proxy Settings.");
      return false;
    }
  }

  /**
   * Builds and registers only the SOCKS server and control, with the same settings and
   * configuration listeners as the SOCKS half of createServers.
   */
  private void createSocksServer() {
    SOCKSProxyServer socksProxyServer = new SOCKSProxyServer();
    socksProxyServer.setDecryptSSL(context.getConfiguration().getProxyConfiguration().isDecryptSSL());
    socksProxyServer.setAccessPolicy(this);
    socksProxyServer.setProxyListener(proxyListeners);

    ProxyConfiguration proxyConfiguration = context.getConfiguration().getProxyConfiguration();
    socksProxyServer.setTransparentHTTPProxying(proxyConfiguration.isEnableSOCKSTransparentHTTPProxying());
    socksProxyServer.setDefaultTransparentHTTPProxyPorts(proxyConfiguration.isDefaultSOCKSTransparentHTTPProxyPorts());
    socksProxyServer.setTransparentHTTPProxyPorts(proxyConfiguration.getSocksTransparentHTTPProxyPorts());
    proxyConfiguration.addPropertyChangeListener("enableSOCKSTransparentHTTPProxying", new SocksEnabledListener(this, socksProxyServer));
    proxyConfiguration.addPropertyChangeListener("defaultSOCKSTransparentHTTPProxyPorts", new SocksDefaultPortsListener(this, socksProxyServer));
    proxyConfiguration.addPropertyChangeListener("socksTransparentHTTPProxyPorts", new SocksPortsListener(this, socksProxyServer));

    socksControl = new SocksProxyControl(this, socksProxyServer);
    addProxyControl(socksControl);
  }

  /**
   * There are three cases: if SOCKS is enabled, the configured or dynamic port is bound; if it is
   * disabled but running, it is stopped; otherwise nothing happens. False is returned only when
   * the bind or the stop fails.
   */
  private boolean bindSocksPort() {
    ProxyConfiguration proxyConfiguration = context.getConfiguration().getProxyConfiguration();
    // configure SOCKS
    if (proxyConfiguration.isEnableSOCKSProxy()) {
      int socksPort = proxyConfiguration.isDynamicSOCKSPort() ? 0 :proxyConfiguration.getSOCKSPort();
      try {
        socksControl.bindPort(socksPort);
        return true;
      } catch (IOException ie) {
        context.error("Failed to bind SOCKS proxy port " + socksPort + ": " + ie.getMessage() + "\n\n" +
                "Please check if Charles is already running or if another application is using the port.\n" +
                "Alternatively you can change the port in the Proxy Settings.");
        return false;
      }
    } else if (socksControl.isRunning()) {
      try {
        socksControl.stop();
        return true;
      } catch (IOException ioe) {
        ioe.printStackTrace();
        return false;
      }
    }

    return true;
  }

  public final boolean isThrottling() {
    return throttling;
  }

  /**
   * Does nothing if the state is unchanged, so the property change fires only on a real switch.
   * Turning throttling on gives every control the current configuration, and turning it off gives
   * each one null.
   */
  public final void setThrottling(boolean on) {
    if (throttling != on) {
      throttling = on;
      if (on) {
        ThrottlingConfiguration config = context.getConfiguration().getThrottlingConfiguration();

        for (int i = 0; i < proxyControls.size(); i++) {
          ProxyControl proxyControl = (ProxyControl) proxyControls.get(i);
          proxyControl.setThrottling(config);
        }
      } else {
        for (int i = 0; i < proxyControls.size(); i++) {
          ProxyControl proxyControl = (ProxyControl) proxyControls.get(i);
          proxyControl.setThrottling(null);
        }
      }
      // The old value is !on because the method only gets here when the state actually flipped.
      changeSupport.firePropertyChange("throttling", !on, on);
    }
  }

  /**
   * Pushes an edited throttling configuration to every control, but only while throttling is on;
   * when it is off, controls keep their null setting.
   */
  public final void applyThrottling() {
    if (throttling) {
      ThrottlingConfiguration config = context.getConfiguration().getThrottlingConfiguration();

      for (int i = 0; i < proxyControls.size(); i++) {
        ProxyControl proxyControl = (ProxyControl) proxyControls.get(i);
        proxyControl.setThrottling(config);
      }
    }
  }

  /**
   * Gives every registered control the current external proxy configuration.
   */
  public final void applyExternalProxy() {
    ExternalProxyConfiguration eps = context.getConfiguration().getExternalProxyConfiguration();
    for (int i = 0; i < proxyControls.size(); i++) {
      ProxyControl proxyControl = (ProxyControl) proxyControls.get(i);
      proxyControl.setExternalProxy(eps);
    }
  }

  /**
   * Both ports are rebound even if the HTTP bind fails, and the result is false if either bind
   * fails. SSL decryption is pushed to every control in all cases.
   */
  public final boolean applyProxyConfiguration() {
    ProxyConfiguration proxyConfiguration = context.getConfiguration().getProxyConfiguration();
    boolean success = true;
    if (!bindHttpPort()) {
      success = false;
    }
    if (!bindSocksPort()) {
      success = false;
    }

    boolean decrypt = proxyConfiguration.isDecryptSSL();
    for (int i = 0; i < proxyControls.size(); i++) {
      ProxyControl o = (ProxyControl) proxyControls.get(i);
      o.setDecryptSSL(decrypt);
    }
    return success;
  }


  /**
   * Scales each bandwidth by its utilisation percentage, then multiplies by 1000 and divides by 8.
   * Example: bandwidth down 1000 at utilisation 50 gives 1000 * 0.5 = 500, and round(1000 * 500 /
   * 8) = 62500 becomes the down rate given to the Throttler.
   */
  public static void configureThrottle(com.xk72.proxy.connect.ProxyConfigurable configurable, ThrottlingConfiguration config) {
    double bw = config.getBandwidthDown();
    double ubw = config.getBandwidthUp();
    double uutil = config.getUtilisationDown() / 100d;
    double uutilu = config.getUtilisationUp() / 100d;
    int lat = config.getLatency();
    int mtu = config.getMtu();

    double ability = bw * uutil;
    double abilityUp = ubw * uutilu;

    // convert from bits to bytes
    int abilityi = (int) Math.round(1000 * ability / 8);
    int abilityui = (int) Math.round(1000 * abilityUp / 8);

    com.xk72.throttle.Throttler proxyThrottler =
            new com.xk72.throttle.Throttler(abilityi, abilityui, lat, mtu);
    configurable.setResolver(proxyThrottler);

    // configure host throttles
    if (configurable instanceof com.xk72.proxy.connect.DnsAwareProxy) {
      com.xk72.proxy.connect.DnsAwareProxy hostThrottler = (com.xk72.proxy.connect.DnsAwareProxy) configurable;
      if (config.isSelectedHosts()) {
        List hosts = config.getHosts().getList();
        List hostsConf = new ArrayList(hosts.size());
        for (Iterator iterator = hosts.iterator(); iterator.hasNext();) {
          ThrottlingConfiguration.ThrottleHost host = (ThrottlingConfiguration.ThrottleHost)iterator.next();
          if (host.isEnabled()) {
              com.xk72.throttle.HostThrottler hostConf = createHostThrottle(host, config.getGlobalThrottleSetting());
              hostsConf.add(hostConf);
          }
        }
        hostThrottler.setHostMappings(hostsConf);
      } else {
        hostThrottler.setHostMappings(null);
      }
    }
  }

  /**
   * A host without its own setting uses the global throttle setting, with the same scaling as
   * configureThrottle. Example: bandwidth up 64 at utilisation 100 gives round(1000 * 64 / 8) =
   * 8000.
   */
  private static com.xk72.throttle.HostThrottler createHostThrottle(ThrottlingConfiguration.ThrottleHost host, ThrottlingConfiguration.ThrottleSetting defaultThrottle) {
    ThrottlingConfiguration.ThrottleSetting setting = host.getThrottle();
    if (setting == null) setting = defaultThrottle;
    double bw = setting.getBandwidthDown();
    double ubw = setting.getBandwidthUp();

    double uutil = setting.getUtilisationDown() / 100d;
    double uutilu = setting.getUtilisationUp() / 100d;
    int lat = setting.getLatency();
    int mtu = setting.getMtu();

    double ability = bw * uutil;
    double abilityUp = ubw * uutilu;

    // convert from bits to bytes
    int abilityi = (int) Math.round(1000 * ability / 8);
    int abilityui = (int) Math.round(1000 * abilityUp / 8);

    return new com.xk72.throttle.HostThrottler(host.getPattern(), abilityi, abilityui, lat, mtu);
  }

  /**
   * Returns null when the external proxy configuration is disabled.
   */
  private static com.xk72.proxy.ExternalProxy createExternalProxy(ExternalProxyConfiguration config) throws UnknownHostException {
    com.xk72.proxy.ExternalProxy result = null;
    if (config.isEnabled()) {
      result = new com.xk72.proxy.ExternalProxy();
      result.setBypassDomains(config.getBypassDomains());
      result.setConfigurations(config.getConfigurations());
    }
    return result;
  }

  /**
   * Endpoints that are not a ProxyConfigSource are left untouched.
   */
  public static void applyExternalProxy(Object connection, ExternalProxyConfiguration config) {

    // On UnknownHostException nothing is set on the connection, and the error is only printed.
    if (connection instanceof com.xk72.proxy.ProxyConfigSource) {
      try {
        com.xk72.proxy.ProxyConfigSource proxyConfigurable = (com.xk72.proxy.ProxyConfigSource) connection;
        proxyConfigurable.setExternalProxies(createExternalProxy(config));
      } catch (UnknownHostException uhe) {
        System.err.println("Failed to configure external proxy: " + uhe);
      }
    }
  }

  public final com.xk72.proxy.ProxyListenerSource getProxyListeners() {
    return proxyListeners;
  }

  public final void addProxyListener(ProxyListener proxyListener) {
    proxyListeners.addListener(proxyListener);
  }

  public final void removeProxyListener(ProxyListener proxyListener) {
    proxyListeners.removeListener(proxyListener);
  }

  public final Session getRecordingSession() {
    return recordingSession;
  }

  /**
   * Fires "recordingSession" only when the reference changes. ProxyRouter reads the field on every
   * event, so the new session takes effect from the next event on.
   */
  public final void setRecordingSession(Session recordingSession) {
    final Session oldVal = this.recordingSession;
    this.recordingSession = recordingSession;
    if (this.recordingSession != oldVal) {
      this.changeSupport.firePropertyChange("recordingSession", oldVal, this.recordingSession);
    }
  }
}
