/*
 * Keeps child ConstraintWidgets in an array that doubles as needed; only the first widgetCount
 * slots are live. analyzeWidgets puts every child into the given WidgetGroup and then asks
 * Grouping to collect each child's dependents. getAnchorOffset reports the group of the first
 * child that already has one, and copy rebuilds the child list through the solver's widget map.
 * layout does nothing.
 */
package app.layout;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.analyzer.Grouping;
import androidx.constraintlayout.solver.widgets.analyzer.WidgetGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This class contains a group of Widgets that are children of this container.
 */
public class GroupWidget extends ConstraintWidget implements WidgetContainer {
  public ConstraintWidget[] widgets = new ConstraintWidget[4];
  public int widgetCount = 0;

  @SuppressWarnings("unused")
  @Override
  public void layout(ConstraintWidgetContainer system) {
  }

  /**
   * Add a new child to the container
   *
   * @param widget the child we want to add
   */
  @Override
  public void add(ConstraintWidget widget) {
    if (widget == this) {
      return;
    }
    if (widget == null) {
      return;
    }
    // Example: when the first four slots are full, the fifth add doubles the capacity to eight.
    if (widgetCount + 1 > widgets.length) {
      widgets = Arrays.copyOf(widgets, widgets.length * 2);
    }
    widgets[widgetCount] = widget;
    widgetCount = widgetCount + 1;
  }

  @Override
  public void clear() {
    widgetCount = 0;
    // Nulling the slots drops references to the old children; the capacity is kept for reuse.
    Arrays.fill(widgets, null);
  }

  public void analyzeWidgets(
    ArrayList<WidgetGroup> groups,
    int applyOffset,
    WidgetGroup group) {
    for (int i = 0; i < widgetCount; i++) {
      group.add(widgets[i]);
    }
    for (int i = 0; i < widgetCount; i++) {
      Grouping.findDependents(widgets[i], applyOffset, groups, group);
    }
  }

  public int getAnchorOffset(int anchor) {
    for (int i = 0; i < widgetCount; i++) {
      ConstraintWidget widget = widgets[i];
      // Anchor 0 reads horizontalGroup and 1 reads verticalGroup; any other anchor, or no child
      // with a group, yields -1.
      if (anchor == 0 && widget.horizontalGroup != -1) {
        return widget.horizontalGroup;
      }
      if (anchor == 1 && widget.verticalGroup != -1) {
        return widget.verticalGroup;
      }
    }
    return -1;
  }

  @Override
  public void copy(ConstraintWidget src, HashMap<ConstraintWidget, ConstraintWidget> map) {
    super.copy(src, map);
    GroupWidget group = (GroupWidget) src;
    widgetCount = 0;
    int widgetsCount = group.widgetCount;
    for (int i = 0; i < widgetsCount; i++) {
      // A child missing from map comes back as null and add skips it, so the copy can hold fewer
      // children than src.
      add(map.get(group.widgets[i]));
    }
  }
}
