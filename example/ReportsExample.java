/*
 * Plays the host's part for the reports: saves a little data in the stand-in's ORM, opens the
 * weekly snapshot report with its filter panel set, queries it and prints its columns and rows;
 * then opens the stock-up status report, double-clicks a status cell, closes the adjust form with a
 * new status and prints the saved record and adjustment record.
 */

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Toolbar;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mds.report.fastphotoreport.SnapshootReportFormPlugin;
import kd.mmc.mds.report.fastphotoreport.SnapshootReportListPlugin;
import kd.mmc.mds.report.stockup.StockUpStatusRptFormPlugin;

public class ReportsExample {

    public static void main(String[] args) throws Throwable {
        snapshotReport();
        stockUpReport();
    }

    private static void stockUpReport() {
        // Two enabled schemes with status C are saved, the second with the later createtime. The
        // plug-in test shows that opening the form picks the newest such scheme, so setid is
        // printed as scheme 2.
        object("mds_stockupscheme", 1L, "status", "C", "enable", "1", "createtime", Timestamp.valueOf("2026-01-01 00:00:00"));
        object("mds_stockupscheme", 2L, "status", "C", "enable", "1", "createtime", Timestamp.valueOf("2026-06-01 00:00:00"));
        // These two rules serve as the status before and the status after the adjustment.
        DynamicObject preparing = object("mds_stockupstatusrule", 11L, "number", "S1");
        DynamicObject stocked = object("mds_stockupstatusrule", 12L, "number", "S2");
        long user = RequestContext.get().getCurrUserId();
        PermissionServiceHelper.setPermission(user, "4730fc9f000003ae", true);
        PermissionServiceHelper.setPermission(user, "2LE1ZB=1Z98L", true);

        // The grid and toolbar take the keys reportlistap and toolbarap, which are the keys the
        // plug-in and its test look the controls up by.
        ReportList grid = new ReportList("reportlistap");
        FormView view = new FormView(new StockUpStatusRptFormPlugin(), new Toolbar("toolbarap"), grid);
        view.open();
        System.out.println("setid: " + view.getModel().getValue("setid"));
        // The column's caption goes into the adjust form as its adjustfield parameter, as the
        // plug-in test asserts.
        ReportColumn column = new ReportColumn();
        column.setFieldKey("backupbom");
        // Grants the current user both permission items that the report checks; the plug-in test
        // names them IMPORT and ROW_EDIT. Without ROW_EDIT, a double-click shows an error and
        // opens no form, so view.forms.get(0) below would fail.
        column.setCaption(new LocaleString("BOM备货状态"));
        grid.getColumns().add(column);
        // Row 1 carries the plan, the project and the current backupbom status. Grid rows are
        // counted from 1, so doubleClick(1, ...) targets this row.
        grid.getRows().add(object("row", 1L, "planid", 1001L, "projectid", 2001L, "backupbom", preparing));
        // With row edit granted and a status in the cell, the double-click opens the modal adjust
        // form, which becomes the view's first form.
        grid.doubleClick(1, "backupbom");

        FormShowParameter adjust = view.forms.get(0);
        // The return data starts from the form's own custom parameters, so field, planid and
        // projectid travel back to the plug-in as they were sent.
        Map<String, Object> returnData = new HashMap<>(adjust.getCustomParams());
        returnData.put("beforeadjstus", preparing);
        returnData.put("afteradjstus", stocked);
        returnData.put("adjustreason", "customer order");
        // Closing the form makes the plug-in store S2 in the record's backupbom field and add one
        // adjustment record from S1 to S2 with the reason.
        view.closeForm(adjust, returnData);
        // An empty filter array, no order and a top of 10 list every saved record; here there is
        // one.
        System.out.println(QueryServiceHelper.query("mds_stockuprecord", "planid,projectid,backupbom", new QFilter[0], "", 10));
        System.out.println(QueryServiceHelper.query("mds_stockupadjustrecord",
                "field,beforeadjstus,afteradjstus,adjustreason,planid,projectid", new QFilter[0], "", 10));
    }

    private static void snapshotReport() throws Throwable {
        DynamicObject material = object("bd_material", 501L);
        // The version carries a require type and a group; the forms test shows that these two
        // values narrow the version lookup.
        DynamicObject version = object("mds_vrdsnumber", 1L, "dtype", object("mds_requiretype", 7L), "group", object("mds_vrdsgroup", 8L));
        // The snapshots are a week apart, so the later date of the first snapshot is the same day
        // as the first date of the second, and both fill one date column.
        snapshot(20261207001L, "2026-12-07 09:00:00", version, material, 10, 4);
        snapshot(20261214001L, "2026-12-14 09:00:00", version, material, 6, 2);

        // The form plug-in only checks the filter panel; a separate list plug-in runs the query
        // from the parameter that the view builds.
        SnapshootReportFormPlugin form = new SnapshootReportFormPlugin();
        FormView view = new FormView(form);
        view.open();
        DynamicObjectCollection materials = new DynamicObjectCollection();
        materials.add(material);
        view.getModel().setValue("fastphotover_startdate", Timestamp.valueOf("2026-12-01 00:00:00"));
        view.getModel().setValue("fastphotover_enddate", Timestamp.valueOf("2026-12-31 00:00:00"));
        // With show type material, the list plug-in sums one snapshot's quantities per date
        // instead of giving one row per entry row, as the list test asserts.
        view.getModel().setValue("showtype", "material");
        view.getModel().setValue("material", materials);
        // verifyQuery shows a tip and returns false when the start date or the show type is
        // missing, or when product family, material, require type and version are all missing. The
        // material set above meets the last rule.
        ReportQueryParam param = view.getQueryParam();
        if (!form.verifyQuery(param)) {
            return;
        }
        SnapshootReportListPlugin list = new SnapshootReportListPlugin();
        DataSet rows = list.query(param, null);
        // The month groups come from the dates that the query found, so the columns are read only
        // after query has run. Each top column is a group whose children are the date columns.
        for (AbstractReportColumn column : list.getColumns(new ArrayList<>())) {
            List<AbstractReportColumn> children = ((ReportColumnGroup) column).getChildren();
            System.out.print(column.getCaption() + ":");
            children.forEach(child -> System.out.print(" " + child.getCaption()));
            System.out.println();
        }
        // Both the header and the cells come from the same row meta, so they share one field
        // order.
        System.out.println(String.join(" | ", rows.getRowMeta().getFieldNames()));
        for (Row row : rows) {
            StringBuilder line = new StringBuilder();
            // Cells are read by position; a date for which a snapshot has no quantity prints as
            // null.
            for (int i = 0; i < rows.getRowMeta().getFieldCount(); i++) {
                line.append(i == 0 ? "" : " | ").append(row.get(i));
            }
            System.out.println(line);
        }
    }

    /** A logged snapshot of one material: quantities in qty1 for its own day and qty2 for a week later. */
    private static void snapshot(long id, String takenAt, DynamicObject version, DynamicObject material, int qty1, int qty2) {
        // The log and the snapshot share one id, and the log's single entry row repeats that id in
        // bkentryid.
        Date day = Timestamp.valueOf(takenAt);
        DynamicObject log = object("mds_fastphotolog", id);
        log.set("startdate", day);
        log.getDynamicObjectCollection("entryentity").add(entryRow("bkentryid", id));
        DynamicObject snapshot = object("mds_mdsplandatahistory", id);
        snapshot.set("fcvrnnum", version);
        DynamicObject row = entryRow("material", material);
        row.set("qty1", qty1);
        row.set("qty2", qty2);
        snapshot.getDynamicObjectCollection("entryentity").add(row);
        DynamicObject first = entryRow("fieldkey", "qty1");
        first.set("targetdate", day);
        DynamicObject second = entryRow("fieldkey", "qty2");
        // A week is 7 × 24 × 3600 × 1000 = 604,800,000 ms. The trailing 1000L makes the product a
        // long before it is added to getTime().
        second.set("targetdate", new Date(day.getTime() + 7 * 24 * 3600 * 1000L));
        snapshot.getDynamicObjectCollection("dateentity").add(first);
        snapshot.getDynamicObjectCollection("dateentity").add(second);
        // The log and the snapshot are saved in one call.
        SaveServiceHelper.save(new DynamicObject[]{log, snapshot});
    }

    /** Saves an object with this id and these property names and values. */
    private static DynamicObject object(String entityName, long id, Object... values) {
        // values holds name and value pairs. An odd count throws at values[i + 1], and a name that
        // is not a String throws on the cast.
        DynamicObject object = new DynamicObject(entityName);
        object.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        // Each object is saved as soon as it is built, so any object that later calls nest inside
        // others is already stored.
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Builds an unsaved row of entity entry holding one property. The row is added to an entry
     * collection and saved with its owner.
     */
    private static DynamicObject entryRow(String property, Object value) {
        DynamicObject row = new DynamicObject("entry");
        row.set(property, value);
        return row;
    }
}
