/*
 * Mutable holder for one setting row: key, label, enabled flag, sort order and a selection state,
 * plus an optional View attached later.
 */
package device.identity;

import android.view.View;

public class SettingItem {
    private String key;
    private String label;
    private boolean selected;
    private boolean enabled;
    private int order;
    /**
     * Null until setView is called, so callers must handle a missing view.
     */
    private View view = null;

    /**
     * Selection always starts false whatever the key; only setSelected changes it.
     */
    public SettingItem(String key, boolean enabled, int order, String label) {
        this.order = order;
        this.key = key;
        this.enabled = enabled;
        this.selected = false;
        this.label = label;
    }

    public int getOrder() {
        return order;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
