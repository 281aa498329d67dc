package com.xk72.charles.tools;

import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

/**
 * Configuration of the blacklist: the enabled flag and the list of blocked locations, kept and
 * edited the same way as a selected-hosts tool's locations.
 */
public class BlacklistTool$BlacklistConfiguration extends SelectedHostsToolConfiguration {
}
