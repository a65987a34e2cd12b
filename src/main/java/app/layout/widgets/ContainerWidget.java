package app.layout.widgets;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public abstract class ContainerWidget extends ConstraintWidget {
    public ArrayList widgets = new ArrayList();

    @Override
    public void v0() {
        // Children are dropped before the superclass call.
        this.widgets.clear();
        super.v0();
    }

    public void add(ConstraintWidget widget) {
        // The widget is listed here before it is detached from its previous parent, which must be
        // a ContainerWidget.
        this.widgets.add(widget);
        // Detach the widget from its previous container
        if (widget.M() != null) {
            ((ContainerWidget) widget.M()).remove(widget);
        }

        widget.h1(this);
    }

    public void clearChildren() {
        this.widgets.clear();
    }

    public ArrayList getChildren() {
        return this.widgets;
    }

    public void remove(ConstraintWidget widget) {
        this.widgets.remove(widget);
        widget.v0();
    }

    @Override
    public void z0(androidx.constraintlayout.core.c_2 system) {
        super.z0(system);
        int size = this.widgets.size();

        // Passes the same system to each child after this widget.
        for (int i = 0; i < size; ++i) {
            ConstraintWidget widget = (ConstraintWidget) this.widgets.get(i);
            widget.z0(system);
        }

    }

    public abstract void updateLayout();

}
