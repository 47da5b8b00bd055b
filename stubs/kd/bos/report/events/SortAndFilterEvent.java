// Stand-in for the host platform: whether a report column may be sorted and filtered.
package kd.bos.report.events;

public class SortAndFilterEvent {

    private final String columnName;

    private boolean disableSort;

    private boolean disableFilter;

    public SortAndFilterEvent(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isDisableSort() {
        return disableSort;
    }

    public void setDisableSort(boolean disableSort) {
        this.disableSort = disableSort;
    }

    public boolean isDisableFilter() {
        return disableFilter;
    }

    public void setDisableFilter(boolean disableFilter) {
        this.disableFilter = disableFilter;
    }
}
