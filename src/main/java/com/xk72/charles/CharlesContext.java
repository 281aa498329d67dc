/*
 * Holds the single application context that loads settings, starts the proxy and builds the tool
 * lists. Callers construct it once, call init() to read the bundled init properties (version and
 * tool class lists) and then the saved configuration, and then call start() to launch the
 * ProxyManager and create and update tools. The configuration is found through a system property
 * or platform default paths, read and written as XML through ConfigStore when XMLEncoder exists,
 * or with Java serialization otherwise. Status, errors and option prompts only print to standard
 * error.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.nativesupport.NativeSupport;
import com.xk72.charles.nativesupport.NativeUtils;
import com.xk72.charles.tools.ToolProvider;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.lib.DelegatingResourceBundle;

import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

@SuppressWarnings("unchecked")
public class CharlesContext {
	private static final String userConfigPath = "~/.charles.config";
	private static final String windowsConfigPath = "\\Charles\\charles.config";

	private CharlesConfiguration configuration;

	private String version;
	private String userToolsSpec;
	private String proxyToolsSpec;
	private List allTools;
	private List userTools;
	private List proxyTools;
	private ProxyManager proxyManager;

	/**
	 * Set by the constructor, so getInstance returns null until one context has been constructed.
	 */
	private static CharlesContext instance = null;

	/**
	 * Only one context can ever be constructed; a second construction, including through
	 * testInstance, throws.
	 */
	protected CharlesContext() {
		if (instance != null)
			throw new IllegalStateException("CharlesContext has already been constructed");

		instance = this;
	}

	/**
	 * Must run before start(): initTools reads the tool specs set here, and without them loadTools
	 * receives null and returns empty lists.
	 */
	public void init() {
		status("Loading Configuration");
		loadInitProperties();

		status("Loading Preferences");
		loadConfiguration();
	}

	public void start() {
		// Clearing these JVM properties stops the process's own sockets from routing through a
		// SOCKS proxy given on the command line.
		System.getProperties().remove("socksProxyHost");
		System.getProperties().remove("socksProxyPort");

		// ensure DNS caching is disabled
		Security.setProperty("networkaddress.cache.ttl", "0");
		Security.setProperty("networkaddress.cache.negative.ttl", "2"); // failed lookups are cached for two seconds only

		// Assigned before tools are loaded, so tools created afterwards can already reach it
		// through getProxyManager.
		proxyManager = new ProxyManager(this);
		proxyManager.start();

		status("Loading Tools");
		initTools();

		status("Starting Tools");
		updateTools();

		status("Ready");
	}

	/**
	 * Runs init but not start, so the proxy manager and every tool list stay null.
	 */
	public static CharlesContext testInstance() {
		CharlesContext ctx = new CharlesContext();
		ctx.init();

		return ctx;
	}

	public static CharlesContext getInstance() {
		return instance;
	}

	/**
	 * Multiplies the specification version by ten and floors it: "1.5" gives 15, "11" gives 110,
	 * "17" gives 170.
	 */
	public static int getJavaVersion() {
		return (int) (Math.floor(10 * Double.parseDouble(System.getProperty("java.specification.version"))));
	}

	public ProxyManager getProxyManager() {
		return proxyManager;
	}

	public void error(Throwable ex) {
		ex.printStackTrace();
	}

	public void error(String message) {
		System.err.println(message);
	}

	public void status(String message) {
		System.err.println(message);
	}

	/**
	 * Always returns -1 after printing, meaning no option was chosen.
	 */
	public int options(String title, String message, int type, String options[], String defOption) {
		System.err.println(title);
		System.err.println(message);
		System.err.println("WARNING: options not supported without GUI");
		return -1;
	}

	private static void initTool(Tool tool) {
		tool.init();
	}

	/**
	 * Tokens are split on commas or spaces, and "-" adds a null separator to the returned list but
	 * nothing to allTools. For "a.A, -, b.B" the result is [A, null, B] and allTools gains A and
	 * B. A class that fails to load or init is reported and skipped, so the remaining tokens still
	 * load. allTools must already exist, which initTools ensures.
	 */
	private List loadTools(String spec) {
		List tools = new ArrayList();
		if (spec != null) {
			StringTokenizer st = new StringTokenizer(spec, ", ");
			while (st.hasMoreTokens()) {
				String className = st.nextToken();
				if (className.equals("-")) {
					tools.add(null);
				} else {
					try {
						Class newClass = Class.forName(className);
						Tool tool = (Tool) newClass.newInstance();
						initTool(tool);
						tools.add(tool);
						allTools.add(tool);
					} catch (Exception e) {
						Throwable cause = e;
						// Reports the wrapped cause instead of the wrapper when there is one.
						if (e instanceof InvocationTargetException)
							cause = ((InvocationTargetException) e).getCause();
						error(new StringBuffer().append("Failed to load tool class \"").append(className).append("\": ").append(cause).toString());
						cause.printStackTrace();
					}
				}
			}
		}

		return tools;
	}

	/**
	 * allTools is reset first because loadTools appends to it, and proxy tools are loaded before
	 * user tools. If any providers exist, a null separator precedes their tools. A null from a
	 * provider stays in userTools as a separator but is kept out of allTools. A provider that
	 * throws midway keeps the tools it already added.
	 */
	private void initTools() {
		allTools = new ArrayList();
		proxyTools = loadTools(proxyToolsSpec);
		userTools = loadTools(userToolsSpec);
		List toolProviders = ToolLoader.getToolProviders();
		if (!toolProviders.isEmpty())
			userTools.add(null);
		for (Iterator iterator = toolProviders.iterator(); iterator.hasNext();) {
			ToolProvider toolProvider = (ToolProvider) iterator.next();
			try {
				List toolList = toolProvider.getTools();
				for (Iterator i2 = toolList.iterator(); i2.hasNext();) {
					Tool tool = (Tool) i2.next();
					if (tool != null)
						initTool(tool);
					userTools.add(tool);
					if (tool != null)
						allTools.add(tool);
				}
			} catch (Exception e) {
				error(new StringBuffer().append("Failed to initialise tool provider \"").append(toolProvider.getClass().getName()).append("\": ").append(e).toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs only after every tool has been init'd. allTools never holds nulls, so no null check is
	 * needed.
	 */
	private void updateTools() {
		for (Iterator iterator = allTools.iterator(); iterator.hasNext();) {
			Tool tool = (Tool) iterator.next();
			tool.update();
		}
	}

	public static boolean canUseXMLEncoder() {
		try {
			Class.forName("java.beans.XMLEncoder");
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * With legacy options, returns the first candidate that exists, or else the first candidate.
	 * Without them, it always returns the first candidate, so a save goes to the preferred
	 * location. On Windows with APPDATA set and only the home file present, loading reads the home
	 * file but saving writes under APPDATA.
	 */
	private static String configPath(boolean includeLegacyOptions) {
		List paths = defaultConfigPaths();
		if (includeLegacyOptions) {
			for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
				String path = (String) iterator.next();
				File f = new File(path);
				if (f.exists())
					return path;
			}
			return (String) paths.get(0);
		} else {
			return (String) paths.get(0);
		}
	}

	/**
	 * A charles.config system property, with ~ expanded, is the only candidate. Otherwise the
	 * APPDATA path comes first on Windows, followed by the home path, so the list is never empty.
	 */
	private static List defaultConfigPaths() {
		List paths = new ArrayList();
		if (System.getProperty("charles.config") != null) {
			paths.add(expandHome(System.getProperty("charles.config")));
		} else {
			if (NativeSupport.isWindows()) {
				String appData = null;
				try {
					// If getenv throws, the value is read through NativeUtils instead.
					appData = System.getenv("APPDATA");
				} catch (Throwable ignored) {
					appData = NativeUtils.getEnv("APPDATA");
				}
				if (appData != null)
					paths.add((new StringBuilder()).append(appData).append("\\Charles\\charles.config").toString());
			}
			paths.add(expandHome("~/.charles.config"));
		}
		return paths;
	}

	/**
	 * Only a leading ~ is replaced: "~/.x" becomes user.home followed by "/.x".
	 */
	private static String expandHome(String path) {
		if (path.startsWith("~"))
			path = new StringBuffer().append(System.getProperty("user.home")).append(path.substring(1)).toString();
		return path;
	}

	/**
	 * On the XML path, a ConfigStore is built with this context before the static load. On the
	 * serialization path, any exception is printed and null is returned.
	 */
	private CharlesConfiguration readConfiguration(String path) {
		if (canUseXMLEncoder()) {
			new ConfigStore(this);
			return ConfigStore.load(path);
		} else {
			try {
				ObjectInputStream in = new LegacyConfigInputStream(this, new BufferedInputStream(new FileInputStream(path)));
				CharlesConfiguration configuration = (CharlesConfiguration) in.readObject();
				in.close();
				return configuration;
			} catch (Exception e) {
				System.err.println(e);
			}
			return null;
		}
	}

	/**
	 * Tries the chosen path, then "charles.config" in the working directory, then a new
	 * configuration filled from a legacy properties file. The tool class loader is installed while
	 * reading so classes from tools can be resolved, and the finally block restores the previous
	 * loader even on failure. init() runs on whichever configuration results.
	 */
	private void loadConfiguration() {
		String path = configPath(true);
		System.out.println(new StringBuffer().append("LOAD CONFIG: ").append((new File(path)).getAbsolutePath()).toString());
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		ClassLoader toolLoader = ToolLoader.getClassLoader();
		try {
			if (toolLoader != null)
				Thread.currentThread().setContextClassLoader(toolLoader);
			configuration = readConfiguration(path);
			if (configuration == null)
				configuration = readConfiguration("charles.config");
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}
		if (configuration == null) {
			configuration = new CharlesConfiguration();
			String configFile = System.getProperty("charles.properties");
			if (configFile == null)
				configFile = "charles.properties";
			Properties config = new Properties();
			try {
				// A read failure is only printed, so the new configuration keeps its defaults.
				config.load(new FileInputStream(configFile));
				configuration.loadLegacyProperties(config);
			} catch (IOException e) {
				System.err.println(e);
			}
		}
		configuration.init();
	}

	/**
	 * A failed mkdirs is only logged. The file stream that follows then fails and is reported
	 * through error().
	 */
	public void saveConfig() {
		String path = configPath(false);
		System.out.println(new StringBuffer().append("SAVE CONFIG: ").append((new File(path)).getAbsolutePath()).toString());
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				boolean makeSuccess = file.getParentFile().mkdirs();
				if (!makeSuccess)
					System.err.println(new StringBuffer().append("Failed to create configuration file parent directories for: ").append(file).toString());
			}

			if (canUseXMLEncoder()) {
				ConfigStore persistenceStore = new ConfigStore(this);
				CharlesConfiguration conf = configuration;
				XMLEncoder enc = new XmlConfigEncoder(persistenceStore, new BufferedOutputStream(new FileOutputStream(file)));
				enc.writeObject(conf);
				enc.close();
			} else {
				ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
				out.writeObject(configuration);
				out.close();
			}
		} catch (Exception e) {
			error("Failed to save the Charles configuration file. Please check the Error Log.");
			System.err.println(new StringBuffer().append("Failed to save Charles configuration: ").append(e).toString());
		}
	}

	private void loadInitProperties() {
		Properties initProperties = new Properties();
		try {
			// The bundled resource is required, so a read error becomes an InternalError instead
			// of a recoverable exception.
			initProperties.load(getClass().getResourceAsStream("/com/xk72/charles/init.properties"));
		} catch (IOException e) {
			throw new InternalError(e.toString());
		}
		version = initProperties.getProperty("charlesVersion");
		userToolsSpec = initProperties.getProperty("userTools");
		proxyToolsSpec = initProperties.getProperty("proxyTools");
	}

	private ResourceBundle bundle;

	/**
	 * Created on first call and reused afterwards.
	 */
	public ResourceBundle getBundle() {
		if (bundle == null)
			bundle = new DelegatingResourceBundle(ResourceBundle.getBundle("com.xk72.charles.strings"));
		return bundle;
	}

	public List getAllTools() {
		return allTools;
	}

	public List getUserTools() {
		return userTools;
	}

	public List getProxyTools() {
		return proxyTools;
	}

	/**
	 * Returns the first tool, in load order, that is an instance of the class, or null if none
	 * matches.
	 */
	public Object getTool(Class searchClass) {
		for (Iterator iterator = getAllTools().iterator(); iterator.hasNext();) {
			Object tool = iterator.next();
			if (searchClass.isInstance(tool))
				return searchClass.cast(tool);
		}

		return null;
	}

	public String getVersionName() {
		return version;
	}

	public CharlesConfiguration getConfiguration() {
		return configuration;
	}
}
