// Stand-in for the host platform: a field referring to objects of an entity, picked from a lookup list (F7).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {

    private final String entityName;

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public BasedataEdit(String key, String entityName) {
        super(key);
        this.entityName = entityName;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** The stand-in's lookups are shown and never pick, so no after-F7 event comes to the listener. */
    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
    }

    /** The user opens the lookup: the before-F7 listeners may narrow its list, then the view shows it. */
    public void showF7() {
        ListShowParameter parameter = ShowFormHelper.createShowListForm(entityName, true, 0);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, this::getKey, parameter);
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(evt));
        getView().showForm(parameter);
    }
}
