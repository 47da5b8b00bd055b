// Stand-in for the host platform: a form's view, as code outside the form reaches it.
package kd.bos.form;

public interface IFormView {

    /** Hands return data to the callback's plug-in, as when a form that it showed closes. */
    void closedCallBack(CloseCallBack callBack, Object returnData);
}
