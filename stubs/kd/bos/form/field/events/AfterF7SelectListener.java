// Stand-in for the host platform: listens to lookups (F7) that picked their objects.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent e);
}
