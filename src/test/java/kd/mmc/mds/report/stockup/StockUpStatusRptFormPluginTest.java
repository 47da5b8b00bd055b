/*
 * Drives StockUpStatusRptFormPlugin through a view that holds a toolbar and a grid with one
 * backupbom column and two rows. Before each test the store is cleared, both permission items are
 * denied to user 1 and two status rules are saved. The tests cover the scheme picked on open, the
 * permission checks on import and row edit, the adjust form opened by a double-click, the
 * exclusive schedule filters, batch edit, workbook import with the failed-row download, and the
 * grouping of export columns. Each message or operation the plug-in produces is appended to
 * view.shown.
 */
package kd.mmc.mds.report.stockup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.fileservice.FileService;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class StockUpStatusRptFormPluginTest {

    /**
     * These are the permission items that gate the import button and row editing; tests grant them
     * only when needed.
     */
    private static final String IMPORT = "4730fc9f000003ae";
    private static final String ROW_EDIT = "2LE1ZB=1Z98L";

    private final StockUpStatusRptFormPlugin plugin = new StockUpStatusRptFormPlugin();
    private final ReportList grid = new ReportList("reportlistap");
    private final FormView view = new FormView(plugin, new Toolbar("toolbarap"), grid);
    private DynamicObject prepared;
    private DynamicObject stocked;

    @BeforeEach
    void openWithTwoRows() {
        BusinessDataServiceHelper.clear();
        // Both permissions start denied, so a test sees the denied behaviour until it grants one.
        PermissionServiceHelper.setPermission(1L, IMPORT, false);
        PermissionServiceHelper.setPermission(1L, ROW_EDIT, false);
        // Each rule has a number and a name, so an import can match either.
        prepared = save("mds_stockupstatusrule", 11L, "number", "S1", "name", "备货中");
        stocked = save("mds_stockupstatusrule", 12L, "number", "S2", "name", "已备货");
        ReportColumn column = new ReportColumn();
        column.setFieldKey("backupbom");
        column.setCaption(new LocaleString("BOM备货状态"));
        grid.getColumns().add(column);
        // Row 1 holds the current status prepared, and row 2 has no backupbom status, which leads
        // to the rule-not-found tip.
        grid.getRows().add(save("row", 1L, "planid", 1001L, "projectid", 2001L, "backupbom", prepared));
        grid.getRows().add(save("row", 2L, "planid", 1002L, "projectid", 2002L));
    }

    @Test
    void newestEnabledSchemeIsTakenAndImportFollowsPermission() {
        save("mds_stockupscheme", 1L, "status", "C", "enable", "1", "createtime", Timestamp.valueOf("2026-01-01 00:00:00"));
        save("mds_stockupscheme", 2L, "status", "C", "enable", "1", "createtime", Timestamp.valueOf("2026-06-01 00:00:00"));
        // Scheme 3 is newest but disabled, and scheme 4 is newest but has status A, so scheme 2,
        // the latest enabled scheme with status C, is the one picked.
        save("mds_stockupscheme", 3L, "status", "C", "enable", "0", "createtime", Timestamp.valueOf("2026-12-01 00:00:00"));
        save("mds_stockupscheme", 4L, "status", "A", "enable", "1", "createtime", Timestamp.valueOf("2026-12-01 00:00:00"));
        view.open();
        PermissionServiceHelper.setPermission(1L, IMPORT, true);
        // Opening a second time after the grant shows that the import button's visibility is set
        // from the permission on each open.
        view.open();

        assertEquals(2L, ((DynamicObject) view.getModel().getValue("setid")).getPkValue());
        assertEquals(Arrays.asList("visible: import=false", "visible: import=true"), view.shown);
        assertTrue(plugin.verifyQuery(view.getQueryParam()));
    }

    @Test
    void queryNeedsAScheme() {
        view.open();
        assertFalse(plugin.verifyQuery(view.getQueryParam()));
        // shown.get(0) is the visibility message from open, so the tip is the second entry.
        assertEquals("tip: 请录入备货方案。", view.shown.get(1));
    }

    @Test
    void doubleClickOpensTheAdjustFormWhoseCloseSavesTheChange() {
        view.open();
        grid.doubleClick(1, "backupbom");
        PermissionServiceHelper.setPermission(1L, ROW_EDIT, true);
        // Row -1 is ignored and shows nothing.
        grid.doubleClick(-1, "backupbom");
        // Row 2 has no status in the cell, so a tip is shown and no form opens. The adjust form at
        // forms.get(0) therefore comes from the later double-click on row 1.
        grid.doubleClick(2, "backupbom");
        grid.doubleClick(1, "backupbom");
        assertEquals(Arrays.asList("visible: import=false", "error: 无“备货状态确认”的“行编辑”权限，请联系管理员。",
                "tip: 未找到对应的备货状态规则，请调整备货状态规则设置。"), view.shown.subList(0, 3));
        FormShowParameter adjust = view.forms.get(0);
        assertEquals("mds_stockstatusadjust", adjust.getFormId());
        assertEquals(ShowType.Modal, adjust.getOpenStyle().getShowType());
        // A TreeMap sorts the parameters for a stable string. currentstatus carries the rule's id,
        // 11.
        assertEquals("{adjustfield=BOM备货状态, currentstatus=11, field=backupbom, planid=1001, projectid=2001}",
                new TreeMap<>(adjust.getCustomParams()).toString());

        Map<String, Object> returnData = new HashMap<>(adjust.getCustomParams());
        returnData.put("beforeadjstus", prepared);
        returnData.put("afteradjstus", stocked);
        returnData.put("adjustreason", "客户加单");
        view.closeForm(adjust, returnData);
        // The record now holds rule 12 in backupbom, and the adjustment record keeps 11 before and
        // 12 after.
        assertEquals("[1001/2001/12]", records("mds_stockuprecord", "planid,projectid,backupbom"));
        assertEquals("[backupbom/11/12/客户加单/1001/2001]",
                records("mds_stockupadjustrecord", "field,beforeadjstus,afteradjstus,adjustreason,planid,projectid"));
        assertEquals("operation: refresh", last());
    }

    @Test
    void scheduleAndItsDateRangeExcludeEachOther() {
        view.getModel().setValue("scheduleintimefilter_startdate", Timestamp.valueOf("2026-12-01 00:00:00"));
        view.getModel().setValue("scheduleintimefilter_enddate", Timestamp.valueOf("2026-12-31 00:00:00"));
        view.getModel().setValue("scheduleinfilter", "week");
        // Choosing a schedule clears both range dates.
        assertNull(view.getModel().getValue("scheduleintimefilter_startdate"));
        assertNull(view.getModel().getValue("scheduleintimefilter_enddate"));
        // Setting only the end date is enough to clear the schedule.
        view.getModel().setValue("scheduleintimefilter_enddate", Timestamp.valueOf("2026-12-31 00:00:00"));
        assertNull(view.getModel().getValue("scheduleinfilter"));
    }

    @Test
    void batchEditUpdatesEverySelectedRow() {
        view.open();
        view.invokeOperation("batchedit");
        // With no rows selected, a tip is shown and no form opens, so forms.get(0) below is the
        // mode form from the second call.
        assertEquals("tip: 请选择要执行的数据。", last());
        grid.selectRows(1, 2);
        view.invokeOperation("batchedit");
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("field", "backuphis");
        returnData.put("value", stocked);
        view.closeForm(view.forms.get(0), returnData);

        assertEquals("mds_stockupmode", view.forms.get(0).getFormId());
        // Both selected rows get rule 12 in backuphis; each record is created because none
        // existed.
        assertEquals("[1001/2001/12, 1002/2002/12]", records("mds_stockuprecord", "planid,projectid,backuphis"));
        assertEquals("operation: refresh", last());
    }

    @Test
    void uploadImportsStatusesAndOffersTheFailedRows() throws Exception {
        view.open();
        Toolbar toolbar = view.getControl("toolbarap");
        // Plan ids are written as numeric cells, which the import reads back as plain digits.
        toolbar.upload(workbook(new Object[][]{{"planid", "projectid", "backupbom", "backuphis"},
                {"计划ID", "项目ID", "BOM备货状态", "历史备货状态"}, {1001, 2001, "S2", "备货中"}, {1002, 2002, "S1", ""}}));
        // S2 matches rule 12 by number and 备货中 matches rule 11 by name. The blank backuphis cell
        // of 1002 leaves that field null.
        assertEquals("[1001/2001/12/11, 1002/2002/11/null]", records("mds_stockuprecord", "planid,projectid,backupbom,backuphis"));
        assertEquals(Arrays.asList("success: 引入成功2行。", "operation: refresh"), view.shown.subList(1, 3));

        toolbar.upload(workbook(new Object[][]{{"planid", "projectid", "backupbom"},
                {"计划ID", "项目ID", "BOM备货状态"}, {1001, 2001, "S1"}, {1002, 2002, "XX"}}));
        assertEquals("confirm: 引入成功1行，失败1行，是否下载失败详情？", view.shown.get(3));
        // Answering Yes opens a download of failed_url, the last shown entry.
        view.answerConfirm(MessageBoxResult.Yes);
        String url = last().substring("download: ".length());
        try (InputStream in = FileService.getInputStream(url); Workbook failed = WorkbookFactory.create(in)) {
            Sheet sheet = failed.getSheetAt(0);
            // There are three rows: keys, captions and the one failed row. The reason sits in cell
            // 3, after the three imported columns.
            assertEquals(3, sheet.getPhysicalNumberOfRows());
            assertEquals("1002 未找到备货状态规则：XX。", sheet.getRow(2).getCell(0).getStringCellValue() + " "
                    + sheet.getRow(2).getCell(3).getStringCellValue());
        }
        // Row 1001 is saved with rule 11 even though row 1002 failed in the same file.
        assertEquals("[1001/2001/11/11, 1002/2002/11/null]", records("mds_stockuprecord", "planid,projectid,backupbom,backuphis"));
    }

    @Test
    void exportGroupsEachColumnUnderItsFieldKey() {
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (String key : Arrays.asList("planid", "projectid", "cabinconfignumber", "polarisstatusnumber", "remark")) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(key);
            column.setHide(true);
            columns.add(column);
        }
        // Each column becomes a group keyed by its field key plus _key and captioned with that
        // key. The child stays hidden only for remark, though every column was given hidden.
        plugin.preProcessExportData(columns, null, null);

        assertEquals(5, columns.size());
        for (AbstractReportColumn column : columns) {
            ReportColumn child = (ReportColumn) ((ReportColumnGroup) column).getChildren().get(0);
            assertEquals(child.getFieldKey() + "_key", ((ReportColumnGroup) column).getFieldKey());
            assertEquals(child.getFieldKey(), column.getCaption().getLocaleValue());
            assertEquals("remark".equals(child.getFieldKey()), child.isHide());
        }
    }

    private String last() {
        return view.shown.get(view.shown.size() - 1);
    }

    private static String records(String entityName, String fields) {
        List<String> records = new ArrayList<>();
        // The query gives a reference field as its id, so a status shows as 11 or 12 and an empty
        // one as null. Ordering by planid keeps the string stable.
        for (DynamicObject record : QueryServiceHelper.query(entityName, fields, new QFilter[0], "planid", 10)) {
            List<String> values = new ArrayList<>();
            Arrays.stream(fields.split(",")).forEach(field -> values.add(String.valueOf(record.get(field))));
            records.add(String.join("/", values));
        }
        return records.toString();
    }

    private static DynamicObject save(String entityName, long id, Object... values) {
        DynamicObject object = new DynamicObject(entityName);
        object.set("id", id);
        // values holds name and value pairs; an odd count throws at values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /** A workbook of these rows, uploaded to the file service; its URL. */
    private static String workbook(Object[][] rows) throws Exception {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    // Integer values become numeric cells and anything else is cast to String, so
                    // any other type throws a ClassCastException.
                    if (rows[i][j] instanceof Integer) {
                        row.createCell(j).setCellValue((Integer) rows[i][j]);
                    } else {
                        row.createCell(j).setCellValue((String) rows[i][j]);
                    }
                }
            }
            workbook.write(out);
            return FileService.upload("import.xlsx", out.toByteArray());
        }
    }
}
