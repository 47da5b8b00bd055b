// Stand-in for the host platform: a report column heading a group of columns.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class ReportColumnGroup extends AbstractReportColumn {

    private final List<AbstractReportColumn> children = new ArrayList<>();

    private String fieldKey;

    private String textAlign;

    private boolean merge;

    public List<AbstractReportColumn> getChildren() {
        return children;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }
}
