/*
 * Plays the host's part for the reports: saves a little data in the stand-in's ORM, opens the
 * weekly snapshot report with its filter panel set, queries it and prints its columns and rows.
 */

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormView;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.mmc.mds.report.fastphotoreport.SnapshootReportFormPlugin;
import kd.mmc.mds.report.fastphotoreport.SnapshootReportListPlugin;

public class ReportsExample {

    public static void main(String[] args) throws Throwable {
        snapshotReport();
    }

    private static void snapshotReport() throws Throwable {
        DynamicObject material = object("bd_material", 501L);
        DynamicObject version = object("mds_vrdsnumber", 1L);
        version.set("dtype", object("mds_requiretype", 7L));
        version.set("group", object("mds_vrdsgroup", 8L));
        snapshot(20261207001L, "2026-12-07 09:00:00", version, material, 10, 4);
        snapshot(20261214001L, "2026-12-14 09:00:00", version, material, 6, 2);

        SnapshootReportFormPlugin form = new SnapshootReportFormPlugin();
        FormView view = new FormView(form);
        view.open();
        DynamicObjectCollection materials = new DynamicObjectCollection();
        materials.add(material);
        view.getModel().setValue("fastphotover_startdate", Timestamp.valueOf("2026-12-01 00:00:00"));
        view.getModel().setValue("fastphotover_enddate", Timestamp.valueOf("2026-12-31 00:00:00"));
        view.getModel().setValue("showtype", "material");
        view.getModel().setValue("material", materials);
        ReportQueryParam param = view.getQueryParam();
        if (!form.verifyQuery(param)) {
            return;
        }
        SnapshootReportListPlugin list = new SnapshootReportListPlugin();
        DataSet rows = list.query(param, null);
        for (AbstractReportColumn column : list.getColumns(new ArrayList<>())) {
            List<AbstractReportColumn> children = ((ReportColumnGroup) column).getChildren();
            System.out.print(column.getCaption() + ":");
            children.forEach(child -> System.out.print(" " + child.getCaption()));
            System.out.println();
        }
        System.out.println(String.join(" | ", rows.getRowMeta().getFieldNames()));
        for (Row row : rows) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < rows.getRowMeta().getFieldCount(); i++) {
                line.append(i == 0 ? "" : " | ").append(row.get(i));
            }
            System.out.println(line);
        }
    }

    /** A logged snapshot of one material: quantities in qty1 for its own day and qty2 for a week later. */
    private static void snapshot(long id, String takenAt, DynamicObject version, DynamicObject material, int qty1, int qty2) {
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
        second.set("targetdate", new Date(day.getTime() + 7 * 24 * 3600 * 1000L));
        snapshot.getDynamicObjectCollection("dateentity").add(first);
        snapshot.getDynamicObjectCollection("dateentity").add(second);
        SaveServiceHelper.save(new DynamicObject[]{log, snapshot});
    }

    private static DynamicObject object(String entityName, long id) {
        DynamicObject object = new DynamicObject(entityName);
        object.set("id", id);
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    private static DynamicObject entryRow(String property, Object value) {
        DynamicObject row = new DynamicObject("entry");
        row.set(property, value);
        return row;
    }
}
