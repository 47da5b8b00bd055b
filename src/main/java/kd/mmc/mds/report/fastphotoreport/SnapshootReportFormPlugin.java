/*
 * Drives the weekly snapshot data audit report form. Before a query runs, it requires a snapshot
 * date and a display type. At least one of sellable unit, material, requirement version or
 * requirement type must also be filled. registerListener attaches this plugin to the F7 lookups.
 * beforeF7Select then narrows the requirement-version lookup by the requirement type and the
 * vrdsgroup chosen on the form. On export, the data is cut down to the rows selected in
 * reportlistap. Columns whose names have the four-digit, two-digit, two-digit underscore pattern
 * get sorting and filtering turned off.
 */
package kd.mmc.mds.report.fastphotoreport;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 快照(周)数据审核表
 **/
public class SnapshootReportFormPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    private static final String KEY_FASTPHOTOVER_STARTDATE = "fastphotover_startdate";
    private static final String KEY_FASTPHOTOVER_ENDDATE = "fastphotover_enddate";
    private static final String KEY_PRODUCTLINE = "productline_s";
    private static final String KEY_PRODUCTFAMILY = "productfamily_s";
    private static final String KEY_PRODUCTSERIES = "productseries_s";
    private static final String KEY_PRODUCTMODEL = "productmodel_s";
    private static final String KEY_MATERIAL = "material";
    private static final String KEY_REQUIRETYPE = "requiretype";
    private static final String KEY_VERNUMBER = "vernumber";
    private static final String KEY_SHOWTYPE = "showtype";
    private static final String KEY_DTYPE = "dtype";
    private static final String KEY_REPORTLISTAP = "reportlistap";

    /**
     * These are the fields validateData checks, in order. Filling any one of them is enough for
     * the query to pass. KEY_REQUIRETYPE holds a single basedata object, while the other three
     * hold collections.
     */
    private final static String[] validateFields = {KEY_PRODUCTLINE, KEY_MATERIAL, KEY_VERNUMBER, KEY_REQUIRETYPE};

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The superclass result is ignored; only the checks in this method decide the return
        // value.
        super.verifyQuery(queryParam);
        Object startdate = this.getModel().getValue(KEY_FASTPHOTOVER_STARTDATE);
        Object enddate = this.getModel().getValue(KEY_FASTPHOTOVER_ENDDATE);
        // The query is refused only when both dates are empty, so a start date alone or an end
        // date alone is accepted.
        if (null == startdate && null == enddate) {
            this.getView().showTipNotification(ResManager.loadKDString("请录入快照版本。",
                    "FastFhotoReportFormPlugin_0", "mmc-mds-report"));
            return false;
        }

        // Display type is checked after the dates, so the user sees at most one tip per query
        // attempt.
        Object showtype = this.getModel().getValue(KEY_SHOWTYPE);
        if (showtype == null) {
            this.getView().showTipNotification(ResManager.loadKDString("展现形式必须录入。",
                    "FastFhotoReportFormPlugin_1", "mmc-mds-report"));
            return false;
        }

        // The tip is shown only when none of the validateFields entries has a value. The same
        // boolean becomes the method's result.
        boolean result=validateData();
        if(!result)
        {
            String errTip=ResManager.loadKDString("可售卖单元、物料编码、需求类型、需求版本号至少录一个。",
                    "SnapshootReportFormPlugin_0", "mmc-mds-report");
            this.getView().showTipNotification(errTip);
        }

        return result;
    }

    /**
     * 查询条件 可售卖单元、物料编码、需求类型、需求版本  至少录一个
     */
    private boolean validateData() {

        // Stops at the first filled field and returns true. It returns false only after all four
        // fields are found empty.
        for (int i = 0; i < validateFields.length; i++) {
            String field = validateFields[i];
            // Requirement type is a single reference, so it is read as a DynamicObject and counts
            // when it is non-null.
            if(KEY_REQUIRETYPE.equals(field))
            {
               DynamicObject requiretype=(DynamicObject) this.getModel().getValue(field);
               if (requiretype!=null)
               {
                   return true;
               }
            }
            else {
                // The other fields are read as collections and count only when they hold at least
                // one element. A null or empty collection is treated as unfilled.
                DynamicObjectCollection fieldCollection=(DynamicObjectCollection) this.getModel().getValue(field);
                if(fieldCollection!=null && !fieldCollection.isEmpty())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        IDataModel model = this.getModel();
        if (model == null) {
            return;
        }

        String name = e.getProperty().getName();
        // Only the vernumber lookup is narrowed here. Other controls also register this listener,
        // but their lookups open without added filters.
        if (KEY_VERNUMBER.equals(name)) {
            ListShowParameter param = (ListShowParameter) e.getFormShowParameter();
            List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
            DynamicObject requiretype = (DynamicObject) model.getValue(KEY_REQUIRETYPE);
            DynamicObject vrdsgroup= (DynamicObject) model.getValue("vrdsgroup");
            if (requiretype != null) {
                // Restricts version numbers to those whose dtype equals the chosen requirement
                // type's primary key. Without a requirement type, this filter is not added.
                qFilters.add(new QFilter(KEY_DTYPE, "=", requiretype.getPkValue()));
            }
            if(vrdsgroup!=null)
            {
                // Restricts versions to the chosen vrdsgroup's primary key. With both values set,
                // both filters apply together.
                qFilters.add(new QFilter("group", "=", vrdsgroup.getPkValue()));
            }

        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent e) {
        Object source = e.getSource();
        if (source instanceof BasedataEdit) {

        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each control is looked up by key and skipped when absent, so a form layout without one
        // of these fields does not fail here.
        BasedataEdit productline = this.getView().getControl(KEY_PRODUCTLINE);
        if (productline != null) {
            productline.addAfterF7SelectListener(this);
        }

        BasedataEdit productfamily = this.getView().getControl(KEY_PRODUCTFAMILY);
        if (productfamily != null) {
            // Product family, product series, product model and version number receive before-F7
            // listeners. Product line, product family, product series and requirement type receive
            // after-F7 listeners.
            productfamily.addBeforeF7SelectListener(this);
            productfamily.addAfterF7SelectListener(this);
        }

        BasedataEdit productseries = this.getView().getControl(KEY_PRODUCTSERIES);
        if (productseries != null) {
            productseries.addBeforeF7SelectListener(this);
            productseries.addAfterF7SelectListener(this);
        }

        BasedataEdit productmodel = this.getView().getControl(KEY_PRODUCTMODEL);
        if (productmodel != null) {
            productmodel.addBeforeF7SelectListener(this);
        }

        BasedataEdit vernumber = this.getView().getControl(KEY_VERNUMBER);
        if (vernumber != null) {
            vernumber.addBeforeF7SelectListener(this);
        }

        BasedataEdit requiretype = this.getView().getControl(KEY_REQUIRETYPE);
        if (requiretype != null) {
            requiretype.addAfterF7SelectListener(this);
        }

    }

    @Override
    public void preProcessExportData(List<AbstractReportColumn> exportColumns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider) {
        super.preProcessExportData(exportColumns, data, numberFormatProvider);

        ReportList reportList = this.getView().getControl(KEY_REPORTLISTAP);

        // Row numbers from the grid selection are taken as 1-based indexes into data. If none fall
        // within 1..data.size(), data is left whole and everything is exported.
        int[] rows = reportList.getEntryState().getSelectedRows();
        if (rows != null && rows.length > 0) {
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                // With eight data rows and rows {2,9} selected, only row 2 passes this bound. data
                // ends up holding just the item at index 1.
                if (row > 0 && row <= data.size()) {
                    int index = row - 1;
                    DynamicObject dynamicObject = data.get(index);
                    dynamicObjectCollection.add(dynamicObject);
                }
            }

            if (!dynamicObjectCollection.isEmpty()) {
                data.clear();
                data.addAll(dynamicObjectCollection);
            }
        }
    }

    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        // String.matches needs the whole name to fit, so a column named 1234_56_78 matches while
        // x1234_56_78 or qty does not.
        String reg = "\\d{4}_\\d{2}_\\d{2}";
        for (SortAndFilterEvent event : allColumns) {
            String columnName = event.getColumnName();
            // A null column name is skipped, so that column keeps its default sort and filter
            // behavior.
            if (columnName != null && columnName.matches(reg)) {
                event.setDisableFilter(true);
                event.setDisableSort(true);
            }
        }
    }
}
