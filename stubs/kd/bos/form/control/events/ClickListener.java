// Stand-in for the host platform: listens to clicks on controls.
package kd.bos.form.control.events;

public interface ClickListener {

    default void beforeClick(BeforeClickEvent evt) {
    }
}
