/*
 * Checks the form plug-ins of the two snapshot reports, the history report and the snapshot
 * report, through views that hold the controls the plug-ins look up by key. The history tests
 * cover the version list opened from a text field, the limit on picked versions and the checks run
 * before a query. Both plug-ins are checked for cutting export data to the selected rows. The
 * snapshot tests cover its query checks, the narrowed version lookup and the removal of sorting
 * and filtering on date columns. Each check that fails appends one message to view.shown in order.
 */
package kd.mmc.mds.report.fastphotoreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

class SnapshotReportFormsTest {

    private final MdsPlanHistoryDataRptFormPlugin history = new MdsPlanHistoryDataRptFormPlugin();
    /**
     * The history view needs the fastphotoverions text field for the version picker and the
     * reportlistap grid for export.
     */
    private final FormView historyView = new FormView(history, new TextEdit("fastphotoverions"), new ReportList("reportlistap"));
    private final SnapshootReportFormPlugin snapshot = new SnapshootReportFormPlugin();
    /**
     * The snapshot view gets the two lookup fields whose F7 filters are asserted, plus the grid.
     */
    private final FormView snapshotView = new FormView(snapshot, new BasedataEdit("vernumber", "mds_vrdsnumber"),
            new BasedataEdit("productfamily_s", "mds_productfamily"), new ReportList("reportlistap"));

    @Test
    void versionsListOpensOnTheIdRangeOfTheDates() {
        historyView.open();
        historyView.getModel().setValue("fastphotoversion_starttime", Date.valueOf("2026-12-07"));
        historyView.getModel().setValue("fastphotoversion_endtime", Date.valueOf("2026-12-08"));
        // With both dates set, the click opens the version list filtered by an id range.
        historyView.<TextEdit>getControl("fastphotoverions").click();
        // Clearing the end date makes the second click open a list with no filter at all, although
        // the start date is still set.
        historyView.getModel().setValue("fastphotoversion_endtime", null);
        historyView.<TextEdit>getControl("fastphotoverions").click();

        ListShowParameter ranged = (ListShowParameter) historyView.forms.get(0);
        assertEquals("mds_mdsplandatahistory", ranged.getFormId());
        assertTrue(ranged.isMultiSelect());
        // The bounds are the start day's digits followed by 001 and the end day's digits followed
        // by 999, the same shape as the snapshot ids saved in the list test.
        assertEquals("[id >= 20261207001, id <= 20261208999]", ranged.getListFilterParameter().getQFilters().toString());
        assertEquals("[]", ((ListShowParameter) historyView.forms.get(1)).getListFilterParameter().getQFilters().toString());
    }

    @Test
    void pickedVersionsAreWrittenBackUpToTen() {
        historyView.open();
        historyView.<TextEdit>getControl("fastphotoverions").click();
        ListShowParameter list = (ListShowParameter) historyView.forms.get(0);

        // Three picked versions are written back as their ids joined by commas.
        historyView.closeForm(list, picked(11, 13));
        assertEquals("11,12,13", historyView.getModel().getValue("fastphotoverions"));
        // Eleven picked versions are refused with a message, and the earlier value stays.
        historyView.closeForm(list, picked(1, 11));
        assertEquals("11,12,13", historyView.getModel().getValue("fastphotoverions"));
        assertEquals("message: 最多可选十条数据。", historyView.shown.get(historyView.shown.size() - 1));
    }

    @Test
    void historyQueryNeedsADateAndAVersion() {
        IDataModel model = historyView.getModel();
        assertFalse(history.verifyQuery(historyView.getQueryParam()));
        // Setting the end date alone clears the first check; the version check then fails.
        model.setValue("fastphotoversion_endtime", Date.valueOf("2026-12-08"));
        assertFalse(history.verifyQuery(historyView.getQueryParam()));
        model.setValue("fcvrnnum", collection(1));
        assertTrue(history.verifyQuery(historyView.getQueryParam()));
        // Each failed verifyQuery adds one tip, in the order the checks failed.
        assertEquals(Arrays.asList("tip: 请录入快照版本。", "tip: 请录入版本编码。"), historyView.shown);
    }

    @Test
    void exportKeepsTheSelectedRowsOrAllWhenNoneIsValid() {
        for (AbstractReportFormPlugin form : Arrays.asList(history, snapshot)) {
            ReportList grid = form.getControl("reportlistap");
            DynamicObjectCollection data = collection(5);
            // Grid rows are counted from 1, so rows 1 and 3 keep the objects with ids 1 and 3 out
            // of ids 1 to 5.
            grid.selectRows(1, 3);
            form.preProcessExportData(Collections.emptyList(), data, null);
            assertEquals(Arrays.asList(1L, 3L), data.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));

            data = collection(5);
            // Rows 0 and 6 both lie outside 1 to 5, so no selected row is valid and all five rows
            // are exported.
            grid.selectRows(0, 6);
            form.preProcessExportData(Collections.emptyList(), data, null);
            assertEquals(5, data.size());
        }
    }

    @Test
    void snapshotQueryNeedsDatesShowTypeAndOneCondition() {
        IDataModel model = snapshotView.getModel();
        assertFalse(snapshot.verifyQuery(snapshotView.getQueryParam()));
        model.setValue("fastphotover_startdate", Date.valueOf("2026-12-07"));
        assertFalse(snapshot.verifyQuery(snapshotView.getQueryParam()));
        model.setValue("showtype", "material");
        assertFalse(snapshot.verifyQuery(snapshotView.getQueryParam()));
        // An empty material collection still counts as missing, so the same tip appears a second
        // time.
        model.setValue("material", collection(0));
        assertFalse(snapshot.verifyQuery(snapshotView.getQueryParam()));
        // A version number alone meets the one-condition rule, and the query passes.
        model.setValue("vernumber", collection(1));
        assertTrue(snapshot.verifyQuery(snapshotView.getQueryParam()));
        assertEquals(Arrays.asList("tip: 请录入快照版本。", "tip: 展现形式必须录入。",
                "tip: 可售卖单元、物料编码、需求类型、需求版本号至少录一个。",
                "tip: 可售卖单元、物料编码、需求类型、需求版本号至少录一个。"), snapshotView.shown);
    }

    @Test
    void versionLookupIsNarrowedByRequireTypeAndGroup() {
        snapshotView.open();
        // get(6) of collection(7) is the object with id 7, and get(7) of collection(8) is the one
        // with id 8; these become the dtype and group values of the filter.
        snapshotView.getModel().setValue("requiretype", collection(7).get(6));
        snapshotView.getModel().setValue("vrdsgroup", collection(8).get(7));
        snapshotView.<BasedataEdit>getControl("vernumber").showF7();
        // The product family lookup opens with no filter, so only the version lookup is narrowed.
        snapshotView.<BasedataEdit>getControl("productfamily_s").showF7();

        assertEquals("[dtype = 7, group = 8]", filters(0));
        assertEquals("[]", filters(1));
    }

    @Test
    void dateColumnsLoseSortAndFilter() {
        // A key shaped like a date column loses both sort and filter, while qty keeps both.
        SortAndFilterEvent date = new SortAndFilterEvent("2026_12_07");
        SortAndFilterEvent qty = new SortAndFilterEvent("qty");
        snapshot.setSortAndFilter(Arrays.asList(date, qty));
        assertTrue(date.isDisableSort() && date.isDisableFilter());
        assertFalse(qty.isDisableSort() || qty.isDisableFilter());
    }

    private String filters(int form) {
        // form is the position of the opened form in the order the F7s were shown.
        return ((ListShowParameter) snapshotView.forms.get(form)).getListFilterParameter().getQFilters().toString();
    }

    private static ListSelectedRowCollection picked(long first, long last) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // The range is inclusive, so picked(1, 11) gives eleven rows.
        LongStream.rangeClosed(first, last).forEach(pk -> rows.add(new ListSelectedRow(pk)));
        return rows;
    }

    /** Objects with the ids 1 to size. */
    private static DynamicObjectCollection collection(int size) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        for (long id = 1; id <= size; id++) {
            DynamicObject object = new DynamicObject("bd_object");
            object.set("id", id);
            objects.add(object);
        }
        return objects;
    }
}
