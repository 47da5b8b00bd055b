/*
 * Checks that SnapshootReportListPlugin turns saved snapshots into rows of quantities per date and
 * into month-grouped date columns. Before each test the store is cleared and three logged
 * snapshots are saved: two inside the date range and one before it. One of the in-range snapshots
 * also holds a second material. A material filter and a date range are then set on a snapshot
 * report view, and each test calls query with that view's parameter.
 */
package kd.mmc.mds.report.fastphotoreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

class SnapshootReportListPluginTest {

    /**
     * These are the three date column keys that the in-range snapshots name; rows() reads the
     * quantities in this order.
     */
    private static final String[] DATES = {"2026_12_07", "2026_12_14", "2027_01_04"};

    private final SnapshootReportListPlugin list = new SnapshootReportListPlugin();

    private final FormView view = new FormView(new SnapshootReportFormPlugin());

    @BeforeEach
    void saveSnapshots() {
        // Clearing first means each test sees only the snapshots saved here.
        BusinessDataServiceHelper.clear();
        DynamicObject material = object("bd_material", 501L);
        // In range: the 7th's quantity sits in qty141, which the query selects as its first field.
        snapshot(20261207001L, "2026-12-07 09:00:00", new Object[][]{{material, 10, 1}, {material, 5, 2}}, "qty141", "2026-12-07", "qty2", "2027-01-04");
        // This snapshot's qty141 slot is dated a week after the first snapshot's. Its material 502
        // row, with 50 and 50, is dropped by the material filter.
        snapshot(20261208001L, "2026-12-08 18:00:00", new Object[][]{{material, 7, 3}, {object("bd_material", 502L), 50, 50}}, "qty141", "2026-12-14", "qty2", "2027-01-04");
        // This snapshot is taken before the range starts, so its quantities of 100 never appear.
        snapshot(20261130001L, "2026-11-30 09:00:00", new Object[][]{{material, 100, 100}}, "qty141", "2026-11-30", "qty2", "2026-12-07");
        DynamicObjectCollection materials = new DynamicObjectCollection();
        materials.add(material);
        view.getModel().setValue("material", materials);
        // The range compares whole days. The first snapshot, taken at 09:00, is included although
        // the start is 12:00 that day, and the second, taken at 18:00, is included although the
        // end is midnight of its day.
        view.getModel().setValue("fastphotover_startdate", Timestamp.valueOf("2026-12-07 12:00:00"));
        view.getModel().setValue("fastphotover_enddate", Timestamp.valueOf("2026-12-08 00:00:00"));
    }

    @Test
    void materialRowsSumTheQuantityOfEachDate() throws Throwable {
        view.getModel().setValue("showtype", "material");
        Map<String, List<Object>> rows = rows(list.query(view.getQueryParam(), null));

        assertEquals(2, rows.size());
        // The first snapshot's two entry rows are summed per date: 10 + 5 = 15 in the first column
        // and 1 + 2 = 3 in the third. The second column is null because no slot of that snapshot
        // names it.
        assertEquals(Arrays.asList(new BigDecimal(15), null, new BigDecimal(3)), rows.get("20261207001"));
        // The second snapshot gives 7 in the second column and 3 in the third; material 502 is
        // left out. The sums are BigDecimal.
        assertEquals(Arrays.asList(null, new BigDecimal(7), new BigDecimal(3)), rows.get("20261208001"));
    }

    @Test
    void aDateEntryWithoutTargetDateGivesTheSnapshotNoQuantity() throws Throwable {
        // This snapshot's qty141 slot has no date entry and its qty2 entry has a null date, so its
        // row appears with all three columns null and leaves the existing rows unchanged.
        snapshot(20261207002L, "2026-12-07 10:00:00", new Object[][]{{object("bd_material", 501L), 4, 4}}, "qty2", null);
        view.getModel().setValue("showtype", "material");
        Map<String, List<Object>> rows = rows(list.query(view.getQueryParam(), null));

        assertEquals(Arrays.asList(null, null, null), rows.get("20261207002"));
        assertEquals(Arrays.asList(new BigDecimal(15), null, new BigDecimal(3)), rows.get("20261207001"));
    }

    @Test
    void withoutShowTypeRowsStayAsTheyAre() throws Throwable {
        List<Object> quantities = new ArrayList<>();
        // Without a show type, each entry row stays its own row. The 10 and the 5 of the first
        // snapshot are not summed, and the filtered material still gives no row.
        for (Row row : list.query(view.getQueryParam(), null)) {
            quantities.add(row.getString("planid_str") + ":" + row.getString("2026_12_07") + "/" + row.getString("2026_12_14"));
        }
        // Query order is not asserted, so the strings are sorted first; a missing quantity
        // concatenates as "null".
        quantities.sort(null);
        assertEquals(Arrays.asList("20261207001:10/null", "20261207001:5/null", "20261208001:null/7"), quantities);
    }

    @Test
    void dateColumnsAreGroupedByMonth() throws Throwable {
        list.query(view.getQueryParam(), null);
        List<AbstractReportColumn> columns = list.getColumns(new ArrayList<>());

        // Two month groups result. The first holds the two date columns from the first month, and
        // the second holds the one date from the next month.
        assertEquals(2, columns.size());
        ReportColumnGroup december = (ReportColumnGroup) columns.get(0);
        ReportColumnGroup january = (ReportColumnGroup) columns.get(1);
        assertEquals("2026_12 2026_12", december.getFieldKey() + " " + december.getCaption());
        assertEquals("2027_01 2027-01-04", january.getFieldKey() + " " + january.getCaption());
        ReportColumn first = (ReportColumn) december.getChildren().get(0);
        // A child's key separates the date parts with underscores and its caption uses dashes; its
        // field type is qty.
        assertEquals("2026_12_07 2026-12-07 qty", first.getFieldKey() + " " + first.getCaption() + " " + first.getFieldType());
        assertEquals(2, december.getChildren().size());
    }

    /** The date quantities of each row, by the row's snapshot id. */
    private static Map<String, List<Object>> rows(DataSet dataSet) {
        // Rows are keyed by planid_str, which carries the snapshot id. A second row with the same
        // id would replace the first, which happens only without a show type.
        Map<String, List<Object>> rows = new HashMap<>();
        for (Row row : dataSet) {
            List<Object> quantities = new ArrayList<>();
            for (String date : DATES) {
                // Each quantity is looked up by the field index of its date key, so the list order
                // follows DATES and not the field order of the result.
                quantities.add(row.get(dataSet.getRowMeta().getFieldIndex(date)));
            }
            rows.put(row.getString("planid_str"), quantities);
        }
        return rows;
    }

    /** A logged snapshot whose entry rows hold a material, qty141 and qty2, and whose dates name those slots. */
    private static void snapshot(long id, String takenAt, Object[][] entryRows, String... dateEntries) {
        DynamicObject log = object("mds_fastphotolog", id);
        log.set("startdate", Timestamp.valueOf(takenAt));
        DynamicObject logRow = new DynamicObject("entry");
        logRow.set("bkentryid", id);
        log.getDynamicObjectCollection("entryentity").add(logRow);
        DynamicObject snapshot = object("mds_mdsplandatahistory", id);
        // Every snapshot refers to version 1, and saving it again on each call only repeats the
        // same id.
        snapshot.set("fcvrnnum", object("mds_vrdsnumber", 1L));
        for (Object[] values : entryRows) {
            DynamicObject row = new DynamicObject("entry");
            row.set("material", values[0]);
            row.set("qty141", values[1]);
            row.set("qty2", values[2]);
            snapshot.getDynamicObjectCollection("entryentity").add(row);
        }
        // dateEntries holds field key and date pairs; a null date is stored as null instead of
        // being parsed.
        for (int i = 0; i < dateEntries.length; i += 2) {
            DynamicObject date = new DynamicObject("entry");
            date.set("fieldkey", dateEntries[i]);
            date.set("targetdate", dateEntries[i + 1] == null ? null : java.sql.Date.valueOf(dateEntries[i + 1]));
            snapshot.getDynamicObjectCollection("dateentity").add(date);
        }
        SaveServiceHelper.save(new DynamicObject[]{log, snapshot});
    }

    private static DynamicObject object(String entityName, long id) {
        DynamicObject object = new DynamicObject(entityName);
        object.set("id", id);
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }
}
