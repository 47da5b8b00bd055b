/*
 * Runs the plan-history snapshot detail report form: it lets the user pick snapshot versions,
 * checks the query conditions, and trims exports to the selected rows. A click on the
 * fastphotoverions field reads the start and end snapshot dates and turns them into an id range.
 * It then opens the mds_mdsplandatahistory list filtered to that range. When that list closes,
 * closedCallBack writes the chosen primary keys back into the same field as a comma-separated
 * string. verifyQuery and preProcessExportData act on their own at query and export time.
 */
package kd.mmc.mds.report.fastphotoreport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.util.StringUtils;

/**
 * 计划历史快照明细数据
 */

public class MdsPlanHistoryDataRptFormPlugin extends AbstractReportFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        //历史快照版本字段添加listener

        TextEdit fastphotoverEdit = (TextEdit) this.getControl("fastphotoverions");
        // Only the fastphotoverions control is given this plugin as a click listener, so
        // beforeClick runs for clicks on that field.
        fastphotoverEdit.addClickListener(this);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control) evt.getSource();
        String fieldKey = source.getKey();

        //查询计划历史快照数据
        Object startdate = this.getModel().getValue("fastphotoversion_starttime");
        Object enddate = this.getModel().getValue("fastphotoversion_endtime");

        // The range filter is added only when both dates are present. With either date missing,
        // the list opens without an id restriction.
        List<QFilter> filters = new ArrayList<>(2);
        if ((null != startdate) && (null != enddate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Ids are compared as numbers of the form yyyyMMdd plus three digits. A start day
            // formatted to the eight digits D becomes D001, and an end day E becomes E999, so the
            // range covers every id from D001 through E999.
            String startStr = sdf.format(startdate).concat("001");
            String endStr = sdf.format(enddate).concat("999");
            // Both strings must be all digits before Long.valueOf is called; otherwise no range
            // filter is added.
            if (StringUtils.isNumeric(startStr) && StringUtils.isNumeric(endStr)) {
                Long start = Long.valueOf(startStr);
                Long end = Long.valueOf(endStr);
                filters.add(new QFilter("id", ">=", start));
                filters.add(new QFilter("id", "<=", end));
            }
        }

        if ("fastphotoverions".equals(fieldKey)) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mds_mdsplandatahistory", true, 0);
            // The action id set here must match the one checked in closedCallBack, or the
            // selection is never written back.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "setfastphotoverions"));
            listShowParameter.getListFilterParameter().getQFilters().addAll(filters);
            this.getView().showForm(listShowParameter);
        }

    }


    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("setfastphotoverions".equals(e.getActionId())) {
            if (e.getReturnData() instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection col = (ListSelectedRowCollection) e.getReturnData();

                // Picking more than ten rows shows a message and returns, leaving the field's
                // previous value unchanged.
                if (col.size() > 10) {
                    this.getView().showMessage(ResManager.loadKDString("最多可选十条数据。",
                            "MdsPlanHistoryDataRptFormPlugin_1", "mmc-mds-report"));
                    return;
                }

                List<String> lstids = new ArrayList<>();
                for (ListSelectedRow listSelectedRow : col) {
                    lstids.add(listSelectedRow.getPrimaryKeyValue().toString());

                }

                // Keys from three selected rows such as 11, 12 and 13 are stored as the single
                // text 11,12,13.
                this.getModel().setValue("fastphotoverions", String.join(",", lstids));
            }
        }

    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The result of the superclass check is not used; the outcome rests only on the checks
        // below.
        super.verifyQuery(queryParam);
        Object startdate = this.getModel().getValue("fastphotoversion_starttime");
        Object enddate = this.getModel().getValue("fastphotoversion_endtime");
        // One date is enough to pass this branch, but the fcvrnnum collection must then hold at
        // least one entry. With neither date set, the query is refused.
        if (startdate != null || enddate != null) {
            DynamicObjectCollection fcvrnnum=(DynamicObjectCollection)this.getModel().getValue("fcvrnnum");
            if(fcvrnnum==null||fcvrnnum.isEmpty())
            {
                this.getView().showTipNotification(ResManager.loadKDString("请录入版本编码。",
                        "MdsPlanHistoryDataRptFormPlugin_2", "mmc-mds-report"));
                return false;
            }
            return true;
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请录入快照版本。",
                    "MdsPlanHistoryDataRptFormPlugin_0", "mmc-mds-report"));
            return false;
        }
    }

    @Override
    public void preProcessExportData(List<AbstractReportColumn> exportColumns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider) {
        super.preProcessExportData(exportColumns, data, numberFormatProvider);
        ReportList reportList = this.getView().getControl("reportlistap");

        // Selected row numbers are treated as 1-based. With five data rows and rows {1,3}
        // selected, data is replaced by the items at index 0 and 2. Row 0, negative rows and
        // numbers above data.size() are skipped.
        int[] rows = reportList.getEntryState().getSelectedRows();
        if (rows != null && rows.length>0)
        {
            DynamicObjectCollection dynamicObjectCollection=new DynamicObjectCollection();
            for (int i=0;i<rows.length;i++)
            {
                int row = rows[i];
                if(row>0 && row<=data.size())
                {
                    int index=row-1;
                    DynamicObject dynamicObject= data.get(index);
                    dynamicObjectCollection.add(dynamicObject);
                }
            }

            // If no selected row number was valid, data is left as it was and the full result is
            // exported.
            if(!dynamicObjectCollection.isEmpty())
            {
                data.clear();
                data.addAll(dynamicObjectCollection);
            }
        }
    }
}
