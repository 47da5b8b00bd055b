// Stand-in for the host platform: a form's toolbar; an upload on it reaches its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class Toolbar extends Control {

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** The user uploads files, which the file service already holds at these URLs. */
    public void upload(Object... urls) {
        UploadEvent evt = new UploadEvent(this, urls);
        uploadListeners.forEach(listener -> listener.afterUpload(evt));
    }
}
