// Stand-in for the host platform: a control of a form, known by its key; a click reaches its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;

public class Control {

    private final String key;

    private final List<ClickListener> clickListeners = new ArrayList<>();

    private FormView view;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public FormView getView() {
        return view;
    }

    public void setView(FormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user clicks the control. */
    public void click() {
        BeforeClickEvent evt = new BeforeClickEvent(this);
        clickListeners.forEach(listener -> listener.beforeClick(evt));
    }
}
