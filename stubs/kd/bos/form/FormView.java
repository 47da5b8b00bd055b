// Stand-in for the host platform: the view of a form with its plug-in, data model and controls; it prints and keeps what it shows.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class FormView implements IFormView {

    /** What the view showed, in order, as "kind: what": notifications, messages, confirms, downloads, operations, visibility. */
    public final List<String> shown = new ArrayList<>();

    /** The forms that the view showed, in order. */
    public final List<FormShowParameter> forms = new ArrayList<>();

    private final AbstractReportFormPlugin plugin;

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    private final PageCache pageCache = new PageCache();

    private final IDataModel model = new IDataModel() {
        @Override
        public Object getValue(String key) {
            return values.get(key);
        }

        @Override
        public void setValue(String key, Object value) {
            if (!Objects.equals(values.put(key, value), value)) {
                plugin.propertyChanged(new PropertyChangedArgs(() -> key, new ChangeData[]{new ChangeData(value)}));
            }
        }
    };

    private ConfirmCallBackListener confirm;

    public FormView(AbstractReportFormPlugin plugin, Control... controls) {
        this.plugin = plugin;
        plugin.setView(this);
        for (Control control : controls) {
            control.setView(this);
            this.controls.put(control.getKey(), control);
        }
    }

    /** Opens the form as the host does: the plug-in registers its listeners, then the data is bound. */
    public void open() {
        plugin.registerListener(new EventObject(this));
        plugin.beforeBindData(new EventObject(this));
    }

    public IDataModel getModel() {
        return model;
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    /** The query parameter that the host builds from the filter panel's values. */
    public ReportQueryParam getQueryParam() {
        return new ReportQueryParam(new FilterInfo(new HashMap<>(values)));
    }

    public void showForm(FormShowParameter parameter) {
        forms.add(parameter);
        show("form", parameter);
    }

    public void showTipNotification(String text) {
        show("tip", text);
    }

    public void showErrorNotification(String text) {
        show("error", text);
    }

    public void showSuccessNotification(String text) {
        show("success", text);
    }

    public void showMessage(String text) {
        show("message", text);
    }

    public void showMessage(String text, String detail, MessageTypes type) {
        show("message", text);
    }

    public void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirm = listener;
        show("confirm", text);
    }

    public void download(String url) {
        show("download", url);
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            show("visible", key + "=" + visible);
        }
    }

    /** Runs an operation; it passes its validation, and the plug-in gets afterDoOperation. */
    public void invokeOperation(String operateKey) {
        show("operation", operateKey);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey, new OperationResult(new ValidateResultCollection())));
    }

    /** The user closes a form that this view showed, with return data. */
    public void closeForm(FormShowParameter parameter, Object returnData) {
        closedCallBack(parameter.getCloseCallBack(), returnData);
    }

    @Override
    public void closedCallBack(CloseCallBack callBack, Object returnData) {
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
    }

    /** The user answers the last confirm. */
    public void answerConfirm(MessageBoxResult result) {
        plugin.confirmCallBack(new MessageBoxClosedEvent(this, confirm.getCallBackId(), result));
    }

    private void show(String kind, Object what) {
        String line = kind + ": " + what;
        shown.add(line);
        System.out.println(line);
    }
}
