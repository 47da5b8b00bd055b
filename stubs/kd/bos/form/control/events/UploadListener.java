// Stand-in for the host platform: listens to uploads.
package kd.bos.form.control.events;

public interface UploadListener {

    void afterUpload(UploadEvent evt);
}
