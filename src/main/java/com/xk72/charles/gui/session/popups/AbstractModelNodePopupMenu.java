/*
 * Base class for the context menus of session tree nodes. Each time the menu is shown it empties
 * itself and lets the subclass rebuild its items through prepare. prepare uses the shared helpers
 * here for sort and expand items, the Ignore toggle, the clear actions and the host-selecting
 * tools. The Ignore checkbox edits the recorded ignore-host patterns using the subclass's key.
 * Tool checkboxes call the subclass's select and deselect hooks.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.LocationPattern;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.gui.lib.actions.CollapsePathAction;
import com.xk72.charles.gui.lib.actions.ExpandPathAction;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.actions.ClearAction;
import com.xk72.charles.gui.session.actions.ClearOthersAction;
import com.xk72.charles.gui.session.actions.SortByNameAction;
import com.xk72.charles.gui.session.trees.SessionTreeBuilder;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public abstract class AbstractModelNodePopupMenu extends JPopupMenu {
  private Navigator navigator;

  public AbstractModelNodePopupMenu(final ModelNode node, final Navigator navigator) {
    this(new ModelNode[] { node }, navigator);
  }

  public AbstractModelNodePopupMenu(final ModelNode[] nodes, final Navigator navigator) {
    this.nodes = nodes;
    this.navigator = navigator;
  }

  public void show(final MouseEvent e) {
    final Component c = (Component) e.getSource();
    // Items from the last showing are removed first, so repeated right-clicks do not stack
    // duplicate entries.
    if (getComponentCount() != 0) {
      removeAll();
    }
    prepare(c);
    show(c, e.getX(), e.getY());    
  }

  protected abstract void prepare(Component originatingComponent);
  
  /**
   * Returns true when it added any item, so the caller knows to add a separator after them. With
   * no navigator, or with a builder that is not a SessionTreeBuilder, nothing is added. The
   * navigator's view must be a JTree, since it is cast to one.
   */
  protected boolean addReorder() {
    if(navigator != null && navigator.getBuilder() instanceof SessionTreeBuilder) {
      final JTree tree = (JTree)navigator.getView();
      boolean added = false;

      // sorting is only offered when all nodes share one parent
      ModelNode parent = (nodes.length == 0)? null: nodes[0].getParent();
      // For nodes {p1, p2} under one host, parent stays that host. Adding a node under another
      // host, or passing an empty array, leaves it null and no sort item is added.
      for(int i=1; i<nodes.length; i++) {
        if(nodes[i].getParent() != parent) {
          parent = null;
          break;
        }
      }
      if(parent != null) {
        add(new SortByNameAction(parent, (SessionTreeBuilder)navigator.getBuilder()));
        added = true;
      }
      
      final TreePath[] selectedPaths = tree.getSelectionPaths();
      if(selectedPaths != null) {
        // Expand and Collapse are added as a pair, and only when ExpandPathAction.canExpand
        // accepts the current selection.
        if(ExpandPathAction.canExpand(tree, selectedPaths)) {
          add(new ExpandPathAction(tree, selectedPaths));
          add(new CollapsePathAction(tree, selectedPaths));
          added = true;
        }
      }
      
      return added;
    }
    else {
      return false;  
    }
  }
  
  /**
   * The nodes this menu acts on; ClearAction and ClearOthersAction receive this same array.
   */
  protected ModelNode[] nodes;
  
  /**
   * Forwards a tool checkbox change to the subclass's selectLocation or deselectLocation for that
   * tool.
   */
  private class LocationItemListener implements ItemListener {
    private HostSelectingTool tool;

    public LocationItemListener(final HostSelectingTool tool) {
      this.tool = tool;
    }

    public void itemStateChanged(final ItemEvent event) {
      final boolean wasSelected = event.getStateChange() == ItemEvent.SELECTED;
      if (wasSelected) {
        selectLocation(tool);
      } else {
        deselectLocation(tool);
      }
    }
  }

  protected abstract boolean isIgnored();
  
  protected abstract String getIgnoreKey();

  private class IgnoreToggleListener implements ItemListener {
    public void itemStateChanged(ItemEvent event) {
      final CharlesConfiguration configuration = CharlesContext.getInstance().getConfiguration();
      final LocationPatternConfiguration ignoreHosts = configuration.getRecordingConfiguration().getIgnoreHosts();

      final String ignoreKey = getIgnoreKey();

      // Changes to the ignore-host list are made under the configuration's GUI lock, and the
      // change event is fired after the lock is released.
      synchronized (configuration.getGuiLock()) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
          ignoreHosts.add(new LocationPattern(ignoreKey));
        }
        else {
          // Unchecking removes only the first pattern whose text equals the key, and the removal
          // goes through the list that getLocationPatterns returns.
          final List patterns = ignoreHosts.getLocationPatterns();
          for (int i = 0; i < patterns.size(); i++) {
            LocationPattern pattern = (LocationPattern) patterns.get(i);
            if (ignoreKey.equals(String.valueOf(pattern.getPattern()))) {
              patterns.remove(i);
              break;
            }
          }
        }
      }

      ignoreHosts.firePropertyChangeEvent();
    }
  }

  protected void addIgnore() {
    final JCheckBoxMenuItem ignore = new JCheckBoxMenuItem("Ignore", IconLoader.getIcon("Ignore", "menu"));
    // The initial state is set before the listener is attached, so building the menu neither adds
    // nor removes a pattern.
    ignore.setSelected(isIgnored());
    ignore.addItemListener(new IgnoreToggleListener());
    add(ignore);
  }

  protected void addClear() {
    add(new ClearAction(nodes));
  }

  protected void addClearOthers() {
    add(new ClearOthersAction(nodes));
  }

  protected abstract boolean isSelectedLocation(HostSelectingTool tool);
  
  protected abstract void selectLocation(HostSelectingTool tool);
  
  protected abstract void deselectLocation(final HostSelectingTool tool);
  
  protected void addTools() {
    final List tools = CharlesContext.getInstance().getAllTools();
    for (int i = 0; i < tools.size(); i++) {
      if (tools.get(i) instanceof HostSelectingTool) {
        // Only tools that are HostSelectingTool get an item. Each checkbox shows
        // isSelectedLocation before its listener is added, so opening the menu selects nothing.
        final HostSelectingTool tool = (HostSelectingTool) tools.get(i);
        final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(tool.getName());
        menuItem.setSelected(isSelectedLocation(tool));
        menuItem.addItemListener(new LocationItemListener(tool));
        add(menuItem);
      }
    }
  }
}
