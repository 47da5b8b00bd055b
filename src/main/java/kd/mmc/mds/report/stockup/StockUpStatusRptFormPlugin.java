/*
 * Drives the stock-up status report form: it picks a default stock-up scheme, checks queries, and
 * lets users change status values one cell at a time, in bulk for selected rows, or by importing a
 * file. Each change path opens a modal form or a background task whose result comes back through
 * closedCallBack, keyed by its action id, where StockUpRecorder saves the change against the row's
 * planid and projectid and the report is refreshed. The page cache carries the failure-report URL
 * from the import callback to confirmCallBack. Exports are reshaped so every column sits under a
 * group headed by its field key, with the id columns shown.
 */
package kd.mmc.mds.report.stockup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mds.common.schedule.TaskTrigger;
import kd.mmc.mds.common.stockup.task.StockUpStatusImportTask;
import kd.mmc.mds.common.stockup.util.StockUpRecorder;

/**
 * 备货状态单据报表插件
 *
 */
public class StockUpStatusRptFormPlugin extends AbstractReportFormPlugin implements UploadListener, CellClickListener {

    /**
     * Without these registrations the toolbar upload would never reach afterUpload and
     * double-clicks on the report grid would never reach cellDoubleClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = getView().getControl("toolbarap");
        toolbar.addClickListener(this);
        toolbar.addUploadListener(this);

        ReportList reportList = getView().getControl("reportlistap");
        reportList.addCellClickListener(this);
    }

    /**
     * Runs before the first data bind, so the import button's visibility and the default scheme
     * are settled before the user can query.
     */
    @Override
    public void beforeBindData(EventObject e) {
        //设置按钮权限
        if (PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "mds", "mds_stockupstatus_rpt", "4730fc9f000003ae")) {
            this.getView().setVisible(Boolean.TRUE, "import");
        } else {
            this.getView().setVisible(Boolean.FALSE, "import");
        }
        // Enabled schemes with status 'C', newest by createtime, limited to one row; if none
        // match, setid stays empty and verifyQuery blocks the query.
        QFilter filter = new QFilter("status", "=", 'C');
        filter.and("enable", "=", "1");
        DynamicObjectCollection collection = QueryServiceHelper.query("mds_stockupscheme", "id", new QFilter[]{filter}, "createtime desc", 1);
        if (collection != null && collection.size() > 0) {
            Object id = collection.get(0).get("id");
            // The query returned only the id, so the full scheme object is loaded to fill the
            // reference field.
            getModel().setValue("setid", BusinessDataServiceHelper.loadSingleFromCache(id, "mds_stockupscheme"));
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        Object setid = getModel().getValue("setid");
        if (setid == null) {
            getView().showTipNotification(ResManager.loadKDString("请录入备货方案。", "StockUpStatusRptFormPlugin_0", "mmc-mds-report"));
            return false;
        }

        return true;
    }

    @Override
    public void cellClick(CellClickEvent e) {
    }

    /**
     * 单元格双击事件
     *
     * @param e
     */
    @Override
    public void cellDoubleClick(CellClickEvent e) {
        // Only the three status columns respond, and row -1 means no data row was hit, so header
        // double-clicks are ignored.
        String fieldKey = e.getFieldKey();
        int row = e.getRow();
        List<String> listKey = Arrays.asList("backupbom", "backuphis", "backupcustmor");
        if (listKey.contains(fieldKey) && row != -1) {
            // Row editing needs its own permission item, separate from the import permission
            // checked in beforeBindData.
            boolean checkPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "mds", "mds_stockupstatus_rpt", "2LE1ZB=1Z98L");
            if (checkPermission) {
                ReportList reportList = (ReportList) e.getSource();
                stockStatusAdjust(fieldKey, row, reportList);
            } else {
                getView().showErrorNotification(ResManager.loadKDString("无“备货状态确认”的“行编辑”权限，请联系管理员。", "StockUpStatusRptFormPlugin_4", "mmc-mds-report"));
            }
        }
    }

    /**
     * Opens the status adjust form as a modal dialog; its return data is handled in closedCallBack
     * under "statusadjcallback", which depends on the field, planid and projectid passed here
     * coming back.
     */
    private void stockStatusAdjust(String fieldKey, int row, ReportList reportList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("mds_stockstatusadjust");
        showParameter.setCloseCallBack(new CloseCallBack(this, "statusadjcallback"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        Map<String, Object> params = new HashMap<>(16);
        DynamicObject dynamicObject = reportList.getReportModel().getRowData(row);
        // The cell holds the matched status rule object; when it is null no rule applies, so a tip
        // is shown and no form opens.
        DynamicObject currentStatus = dynamicObject.getDynamicObject(fieldKey);
        if (currentStatus != null) {
            params.put("currentstatus", currentStatus.getPkValue());
            //调整类别，字段
            params.put("field", fieldKey);

            // Collects the caption of every column whose field key matches, joined by commas;
            // normally one column matches, giving just its caption.
            String adjustField = reportList.getColumns().stream().filter(f -> Objects.equals(((ReportColumn) f).getFieldKey(), fieldKey)).map(m -> m.getCaption().getLocaleValue()).collect(Collectors.joining(","));
            params.put("adjustfield", adjustField);

            long planId = dynamicObject.getLong("planid");
            params.put("planid", planId);

            long projectId = dynamicObject.getLong("projectid");
            params.put("projectid", projectId);

            showParameter.setCustomParams(params);

            getView().showForm(showParameter);
        } else {
            getView().showTipNotification(ResManager.loadKDString("未找到对应的备货状态规则，请调整备货状态规则设置。", "StockUpStatusRptFormPlugin_3", "mmc-mds-report"));
        }
    }

    /**
     * Keeps the schedule filter and the schedule date range from being used together: choosing a
     * schedule clears both dates, and setting an end date clears the schedule. Setting only the
     * start date clears nothing.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        // Clearing a field to null fires this handler again, but the null check stops that from
        // clearing the other field in turn, so there is no loop.
        if (newValue != null && "scheduleinfilter".equals(name) ) {
            getModel().setValue("scheduleintimefilter_startdate", null);
            getModel().setValue("scheduleintimefilter_enddate", null);
        } else if (newValue != null && "scheduleintimefilter_enddate".equals(name)) {
            getModel().setValue("scheduleinfilter", null);
        }
    }


    /**
     * The bulk edit form opens only after a successful batchedit operation; any validation error
     * leaves the view unchanged.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String operatekey = e.getOperateKey();
        if ("batchedit".equals(operatekey)) {
            ValidateResultCollection resultCollection = e.getOperationResult().getValidateResult();
            List<ValidateResult> errResults = resultCollection.getValidateErrors();
            if (errResults == null || errResults.size() == 0) {
                doBatchEdit();
            }
        }
    }

    /**
     * 批量编辑
     */
    private void doBatchEdit() {
        // At least one selected row is required; the selected rows are read again in the callback,
        // not passed to the mode form.
        ReportList reportList = getView().getControl("reportlistap");
        int[] rows = reportList.getEntryState().getSelectedRows();
        if (rows.length == 0) {
            String showMsg = ResManager.loadKDString("请选择要执行的数据。", "StockUpStatusRptFormPlugin_1", "mmc-mds-report");
            getView().showTipNotification(showMsg);
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("mds_stockupmode");
        showParameter.setCloseCallBack(new CloseCallBack(this, "stockupmodecallback"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    /**
     * Dispatches on the callback action id; each branch acts only when the closed form returned a
     * Map, so closing without return data does nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returndata = e.getReturnData();
        if (returndata instanceof Map && StringUtils.equals(e.getActionId(), "stockupmodecallback")) {
            Map<String, Object> result = (Map<String, Object>) returndata;
            String field = String.valueOf(result.get("field"));
            Object value = result.get("value");
            // A reference value is stored by its primary key, while plain values are passed on
            // unchanged.
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }

            ReportList reportList = getView().getControl("reportlistap");
            int[] rows = reportList.getEntryState().getSelectedRows();

            // Each selected row's plan and project pair is updated one at a time, and the report
            // is refreshed once after all of them.
            for (int i : rows) {
                DynamicObject dynamicObject = reportList.getReportModel().getRowData(i);
                long planid = dynamicObject.getLong("planid");
                long projectid = dynamicObject.getLong("projectid");
                StockUpRecorder.updateRecord(planid, projectid, field, value);
            }
            getView().invokeOperation("refresh");
        } else if (returndata instanceof Map && StringUtils.equals(e.getActionId(), "StockUpStatusImportTaskCallBack")) {
            Map<String, Object> result = (Map<String, Object>) returndata;
            if (result.containsKey("taskinfo")) {
                String taskInfoStr = (String) result.get("taskinfo");
                if (StringUtils.isNotBlank(taskInfoStr)) {
                    // The task info is JSON; only a finished task is handled, and its data JSON is
                    // expected to carry success, import_msg and, on failure, failed_url.
                    TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                    // 任务完毕
                    if (taskInfo.isTaskEnd()) {
                        String data = taskInfo.getData();
                        if (StringUtils.isNotEmpty(data)) {
                            Map dataMap = SerializationUtils.fromJsonString(data, Map.class);
                            if (dataMap.containsKey("success")) {
                                boolean isSuccess = (Boolean) dataMap.get("success");
                                if (isSuccess) {
                                    getView().showSuccessNotification(String.valueOf(dataMap.get("import_msg")));
                                    getView().invokeOperation("refresh");
                                } else if (dataMap.containsKey("failed_url")) {
                                    // showConfirm does not block, so the URL is cached here for
                                    // confirmCallBack to read once the user answers, and the
                                    // refresh runs whatever the answer.
                                    getView().showConfirm(String.valueOf(dataMap.get("import_msg")), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("importfailedcallback"));
                                    // 下载失败详情
                                    String url = String.valueOf(dataMap.get("failed_url"));
                                    this.getPageCache().put("failed_url", url);
                                    this.getView().invokeOperation("refresh");
                                } else {
                                    getView().showMessage(String.valueOf(dataMap.get("import_msg")), null, MessageTypes.Default);
                                }
                            }
                        }
                    }
                }
            }
        } else if (returndata instanceof Map && StringUtils.equals(e.getActionId(), "statusadjcallback")) {
            // The plan and project ids are parsed from their string form, so the adjust form may
            // return them as numbers or strings.
            Map<String, Object> result = (Map<String, Object>) returndata;
            String field = (String) result.get("field");
            DynamicObject beforeAdjstus = (DynamicObject) result.get("beforeadjstus");
            DynamicObject afterAdjstus = (DynamicObject) result.get("afteradjstus");
            String adjustReason = (String) result.get("adjustreason");
            long planId = Long.parseLong(String.valueOf(result.get("planid")));
            long projectId = Long.parseLong(String.valueOf(result.get("projectid")));
            // The record is updated to the new status first, then an adjustment entry with the old
            // status, new status and reason is added.
            StockUpRecorder.updateRecord(planId, projectId, field, afterAdjstus);
            StockUpRecorder.addAdjustRecord(field, beforeAdjstus, afterAdjstus, adjustReason, planId, projectId);
            getView().invokeOperation("refresh");
        }
    }

    /**
     * Reshapes columns in place before export: the four id columns are unhidden, then each column
     * is wrapped in its own group. For example, column "planid" becomes the only child of a group
     * captioned "planid" with key "planid_key", so the export header gains a row of field keys
     * above the captions.
     */
    @Override
    public void preProcessExportData(List<AbstractReportColumn> exportColumns, DynamicObjectCollection data,
                                     NumberFormatProvider numberFormatProvider) {
        // 列头信息转换
        List<AbstractReportColumn> newExportColumn = new ArrayList<>(16);

        ReportColumnGroup colg;
        List<AbstractReportColumn> children = null;
        String fieldKey;
        List<String> fieldKeyList = new LinkedList<>();
        fieldKeyList.add("planid");
        fieldKeyList.add("projectid");
        fieldKeyList.add("cabinconfignumber");
        fieldKeyList.add("polarisstatusnumber");
        // Every export column is cast to ReportColumn, so this loop and the next assume no nested
        // column groups arrive here.
        for (AbstractReportColumn exportColumn : exportColumns) {
            ReportColumn reportColumn = (ReportColumn) exportColumn;
            if (fieldKeyList.contains(reportColumn.getFieldKey())) {
                reportColumn.setHide(false);
            }
        }
        for (AbstractReportColumn column : exportColumns) {
            colg = new ReportColumnGroup();
            fieldKey = ((ReportColumn) column).getFieldKey();
            colg.setCaption(new LocaleString(fieldKey));
            colg.setFieldKey(fieldKey + "_key");
            colg.getChildren().add(column);
            newExportColumn.add(colg);
        }
        // The method returns nothing, so the caller's list itself must be replaced for the new
        // grouping to take effect.
        exportColumns.clear();
        exportColumns.addAll(newExportColumn);
    }

    /**
     * Only the first uploaded file is imported; with no URL or an empty one no task starts.
     */
    @Override
    public void afterUpload(UploadEvent evt) {
        String fileUrl = null;
        Object[] urls = evt.getUrls();
        if (urls != null && urls.length > 0) {
            fileUrl = String.valueOf(urls[0]);
        }
        if (StringUtils.isNotEmpty(fileUrl)) {
            Map<String, Object> params = new HashMap<>(16);
            params.put("import_url", fileUrl);
            triggerImportTask(params);
        }
    }

    /**
     * 确认是否下载校验报告回调
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Downloads the failure report only for the import failure dialog and only when its result
        // is Yes, using the URL cached by closedCallBack.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("importfailedcallback".equals(callBackId) && MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            String url = getPageCache().get("failed_url");
            getView().download(url);
        }
    }

    /**
     * 触发后台任务
     *
     * @param params
     */
    private void triggerImportTask(Map<String, Object> params) {
        // Runs StockUpStatusImportTask in the background with the import_url parameter; when it
        // ends, closedCallBack receives its task info under "StockUpStatusImportTaskCallBack".
        TaskTrigger trigger = new TaskTrigger(StockUpStatusImportTask.class, getView(), ResManager.loadKDString("引入", "StockUpStatusRptFormPlugin_2", "mmc-mds-report"));
        // 任务结束后的回调信息
        CloseCallBack closeCallBack = new CloseCallBack(this, "StockUpStatusImportTaskCallBack");
        trigger.setCloseCallBack(closeCallBack);
        trigger.run(params);
    }
}
