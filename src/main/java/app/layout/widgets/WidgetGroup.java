/*
 * Keeps an ordered, growable array of widgets that can be copied, handed to a WidgetCollector and
 * searched for margins; only the first widgetCount slots are in use.
 */
package app.layout.widgets;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.analyzer.g_2;
import androidx.constraintlayout.core.widgets.d_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import analysis.WidgetCollector;

public class WidgetGroup extends ConstraintWidget implements WidgetGrouping {
    public ConstraintWidget[] widgetArray = new ConstraintWidget[4];
    public int widgetCount = 0;

    @Override
    public void clear() {
        widgetCount = 0;
        Arrays.fill(widgetArray, (Object) null);
    }

    @Override
    public void add(ConstraintWidget widget) {
        if (widget == this) {
            return;
        }
        if (widget != null) {
            // Example: at the starting capacity of 4, the fifth add raises widgetCount to 5,
            // copies the array to length 8 and stores the widget at index 4. The group itself and
            // null are never stored.
            widgetCount++;
            // Double the storage when it is full
            if (widgetCount > widgetArray.length) {
                ConstraintWidget[] current = widgetArray;
                widgetArray = (ConstraintWidget[]) Arrays.copyOf(current, current.length * 2);
            }
            widgetArray[widgetCount - 1] = widget;
        }
    }

    @Override
    public void apply(d_2 target) {
    }

    @Override
    public void n(ConstraintWidget from, HashMap map) {
        super.n(from, map);
        WidgetGroup widget = (WidgetGroup) from;
        this.widgetCount = 0;
        int count = widget.widgetCount;
        for (int i = 0; i < count; i++) {
            add((ConstraintWidget) map.get(widget.widgetArray[i]));
        }
    }

    public void addToSolver(ArrayList arrayList, int i, WidgetCollector widgetCollector) {
        // Every member goes to the collector before g_2.a runs for any of them.
        for (int index = 0; index < this.widgetCount; index++) {
            widgetCollector.add(this.widgetArray[index]);
        }
        for (int index = 0; index < this.widgetCount; index++) {
            g_2.a(this.widgetArray[index], i, arrayList, widgetCollector);
        }
    }

    /**
     * Returns S0 of the first member whose S0 isn't -1 when i is 0, T0 likewise when i is 1, and
     * -1 for other i or when no member has a value.
     */
    public int getAnchorMargin(int i) {
        for (int index = 0; index < this.widgetCount; index++) {
            ConstraintWidget widget = this.widgetArray[index];
            if (i == 0) {
                int margin = widget.S0;
                if (margin != -1) {
                    return margin;
                }
            }
            if (i == 1) {
                int margin = this.widgetArray[index].T0;
                if (margin != -1) {
                    return margin;
                }
            }
        }
        return -1;
    }
}
