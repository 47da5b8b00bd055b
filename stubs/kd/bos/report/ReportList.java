// Stand-in for the host platform: a report's grid with its columns, rows and selection; rows count from 1.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;

public class ReportList extends Control {

    private final List<AbstractReportColumn> columns = new ArrayList<>();

    private final List<DynamicObject> rows = new ArrayList<>();

    private final List<CellClickListener> cellClickListeners = new ArrayList<>();

    private int[] selectedRows = new int[0];

    public ReportList(String key) {
        super(key);
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    /** The rows shown, in order; row n is at index n - 1. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The grid keeps its selection and its rows itself. */
    public ReportList getEntryState() {
        return this;
    }

    public ReportList getReportModel() {
        return this;
    }

    public int[] getSelectedRows() {
        return selectedRows.clone();
    }

    public void selectRows(int... rows) {
        selectedRows = rows.clone();
    }

    public DynamicObject getRowData(int row) {
        return rows.get(row - 1);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    /** The user double-clicks the cell of a field in a row, or in the header (row -1). */
    public void doubleClick(int row, String fieldKey) {
        CellClickEvent evt = new CellClickEvent(this, row, fieldKey);
        cellClickListeners.forEach(listener -> listener.cellDoubleClick(evt));
    }
}
