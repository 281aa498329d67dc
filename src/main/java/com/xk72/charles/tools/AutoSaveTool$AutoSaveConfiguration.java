/*
 * Holds the auto-save settings, next to the enabled flag from the base class. The settings panel
 * writes these values, and AutoSaveTool reads them on each update and each save.
 */
package com.xk72.charles.tools;

/**
 * The configuration class
 */
public class AutoSaveTool$AutoSaveConfiguration extends AbstractEnabledToolConfiguration {
	/**
	 * The tool's first update call copies this into the enabled flag.
	 */
	private boolean enableOnStartup;
	private String savePath;
	/**
	 * Interval in minutes. The tool refuses to run with zero or less, and a fresh configuration
	 * holds zero.
	 */
	private int savePeriod;
	private boolean saveLowMem;
	private boolean startOnMultiple;
	/**
	 * Extension key of the chosen exporter, such as csv; null means the Charles session format.
	 */
	private String exporter;

	public boolean isEnableOnStartup() {
		return enableOnStartup;
	}

	public void setEnableOnStartup(boolean enableOnStartup) {
		this.enableOnStartup = enableOnStartup;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public boolean isSaveLowMem() {
		return saveLowMem;
	}

	public void setSaveLowMem(boolean saveLowMem) {
		this.saveLowMem = saveLowMem;
	}

	public int getSavePeriod() {
		return savePeriod;
	}

	public void setSavePeriod(int savePeriod) {
		this.savePeriod = savePeriod;
	}

	public boolean isStartOnMultiple() {
		return startOnMultiple;
	}

	public void setStartOnMultiple(boolean startOnMultiple) {
		this.startOnMultiple = startOnMultiple;
	}

	public String getExporter() {
		return exporter;
	}

	public void setExporter(String exporter) {
		this.exporter = exporter;
	}
}
