/*
 * Constraint widget owning a list of children. It keeps each child's parent link in step with the
 * list, passes solver resets down to every child, and leaves updateLayout to subclasses.
 */
package app.layout.widgets;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public abstract class ContainerWidget extends ConstraintWidget {
    public ArrayList widgets = new ArrayList();

    @Override
    public void reset() {
        this.widgets.clear();
        super.reset();
    }

    /**
     * Appending before detaching matters when the widget is already here: remove then drops the
     * older, first entry, so the widget is left once, at the end. Any previous parent must be a
     * ContainerWidget, or the cast fails.
     */
    public void add(ConstraintWidget widget) {
        this.widgets.add(widget);
        // Detach the widget from its previous container
        if (widget.getParent() != null) {
            ((ContainerWidget) widget.getParent()).remove(widget);
        }

        widget.setParent(this);
    }

    public void clearChildren() {
        this.widgets.clear();
    }

    public ArrayList getChildren() {
        return this.widgets;
    }

    public void remove(ConstraintWidget widget) {
        this.widgets.remove(widget);
        widget.reset();
    }

    @Override
    public void resetSolverVariables(androidx.constraintlayout.core.Cache system) {
        super.resetSolverVariables(system);
        int size = this.widgets.size();

        for (int i = 0; i < size; ++i) {
            ConstraintWidget widget = (ConstraintWidget) this.widgets.get(i);
            widget.resetSolverVariables(system);
        }

    }

    public abstract void updateLayout();

}
