/*
 * Imports stock-up statuses from a workbook laid out as the stock-up status report exports it:
 * row 1 holds the field keys, row 2 the captions, the data rows follow. Each status cell of a row
 * is matched by number or name to a stock-up status rule, and a row whose statuses all match is
 * saved against its planid and projectid. Rows that fail go, with their reason, into a workbook
 * of their own, saved through the file service; its URL is the result's failed_url.
 */
package kd.mmc.mds.common.stockup.task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileService;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mds.common.stockup.util.StockUpRecorder;

/**
 * 备货状态引入
 */
public class StockUpStatusImportTask extends AbstractTask {

    /**
     * DataFormatter returns a cell's text as the sheet displays it, so a numeric plan id 1001
     * reads as "1001" rather than "1001.0", and Long.parseLong can take it.
     */
    private final DataFormatter formatter = new DataFormatter();

    @Override
    public Map<String, Object> execute(Map<String, Object> params) throws Exception {
        List<String> keys;
        List<String> captions;
        List<List<String>> failedRows = new ArrayList<>();
        int imported = 0;
        // The stream and the workbook close when the block ends, even if reading throws.
        // WorkbookFactory accepts both .xls and .xlsx input.
        try (InputStream in = FileService.getInputStream(String.valueOf(params.get("import_url")));
             Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            Row header = sheet.getRow(0);
            // The header row fixes the width of every later row. getLastCellNum is one past the
            // last cell, so four header cells give four keys. A missing header gives no keys,
            // every row then reads as an empty list, allMatch is true on it, and the result is a
            // success with 0 rows.
            keys = readRow(header, header == null ? 0 : header.getLastCellNum());
            // Captions are kept only to rebuild the failed-row workbook.
            captions = readRow(sheet.getRow(1), keys.size());
            // Data starts at the third row; getLastRowNum is zero-based and inclusive, hence <=.
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                List<String> values = readRow(sheet.getRow(i), keys.size());
                // A fully blank row counts as neither imported nor failed.
                if (values.stream().allMatch(StringUtils::isBlank)) {
                    continue;
                }
                String reason = importRow(keys, values);
                if (reason == null) {
                    imported++;
                } else {
                    // The reason becomes one extra cell, lining up with the reason column that
                    // saveFailedRows adds to both header rows.
                    values.add(reason);
                    failedRows.add(values);
                }
            }
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", failedRows.isEmpty());
        if (failedRows.isEmpty()) {
            result.put("import_msg", String.format(ResManager.loadKDString("引入成功%s行。",
                    "StockUpStatusImportTask_0", "mmc-mds-common"), imported));
        } else {
            result.put("import_msg", String.format(ResManager.loadKDString("引入成功%1$s行，失败%2$s行，是否下载失败详情？",
                    "StockUpStatusImportTask_1", "mmc-mds-common"), imported, failedRows.size()));
            // failed_url is present only when at least one row failed.
            result.put("failed_url", saveFailedRows(keys, captions, failedRows));
        }
        return result;
    }

    /** Saves the row's statuses and gives null, or gives why the row cannot be imported. */
    private String importRow(List<String> keys, List<String> values) {
        long planId;
        long projectId;
        try {
            // A missing planid column gives indexOf -1, and values.get(-1) throws. That
            // IndexOutOfBoundsException and a NumberFormatException from a blank or non-numeric
            // cell both land in the catch and give the same reason.
            planId = Long.parseLong(values.get(keys.indexOf("planid")).trim());
            projectId = Long.parseLong(values.get(keys.indexOf("projectid")).trim());
        } catch (RuntimeException e) {
            return ResManager.loadKDString("计划ID或项目ID无效。", "StockUpStatusImportTask_2", "mmc-mds-common");
        }
        // All statuses are collected before any is saved, so one unknown status leaves the whole
        // row unsaved. LinkedHashMap keeps the order of STATUS_FIELDS.
        Map<String, Object> statuses = new LinkedHashMap<>();
        for (String field : StockUpRecorder.STATUS_FIELDS) {
            int index = keys.indexOf(field);
            // An absent column or a blank cell leaves that field of the record as it was; it is
            // not cleared.
            if (index < 0 || StringUtils.isBlank(values.get(index))) {
                continue;
            }
            String text = values.get(index).trim();
            // Number is tried before name. In the plug-in test, "S2" matches rule 12 by number and
            // "备货中" matches rule 11 by name.
            Object statusId = findStatus("number", text);
            if (statusId == null) {
                statusId = findStatus("name", text);
            }
            if (statusId == null) {
                return String.format(ResManager.loadKDString("未找到备货状态规则：%s。",
                        "StockUpStatusImportTask_3", "mmc-mds-common"), text);
            }
            statuses.put(field, statusId);
        }
        // Each field is a separate updateRecord call. The first call creates the record when none
        // exists, and the later calls load and update it.
        statuses.forEach((field, statusId) -> StockUpRecorder.updateRecord(planId, projectId, field, statusId));
        return null;
    }

    private Object findStatus(String property, String text) {
        // With top 1, duplicate numbers or names resolve to whichever row the query returns first.
        DynamicObjectCollection found = QueryServiceHelper.query(StockUpRecorder.STATUS_RULE, "id",
                new QFilter[]{new QFilter(property, "=", text)}, "", 1);
        return found.isEmpty() ? null : found.get(0).get("id");
    }

    /** The row's first size cells as text; a missing row gives blanks. */
    private List<String> readRow(Row row, int size) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // A missing cell comes back null from getCell, and DataFormatter formats null as "".
            values.add(row == null ? "" : formatter.formatCellValue(row.getCell(i)));
        }
        return values;
    }

    private String saveFailedRows(List<String> keys, List<String> captions, List<List<String>> failedRows) throws Exception {
        List<List<String>> lines = new ArrayList<>();
        // The failed workbook has the import layout plus one trailing column: the keys with
        // "reason", then the captions with the localized reason caption, then the failed rows.
        lines.add(new ArrayList<>(keys));
        lines.get(0).add("reason");
        lines.add(new ArrayList<>(captions));
        lines.get(1).add(ResManager.loadKDString("失败原因", "StockUpStatusImportTask_4", "mmc-mds-common"));
        lines.addAll(failedRows);
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            for (int i = 0; i < lines.size(); i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < lines.get(i).size(); j++) {
                    // Every cell is written as a string, so plan ids come back as text cells.
                    row.createCell(j).setCellValue(lines.get(i).get(j));
                }
            }
            workbook.write(out);
            return FileService.upload("stockupstatus_failed.xlsx", out.toByteArray());
        }
    }
}
