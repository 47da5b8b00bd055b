// Stand-in for the host platform: a report column showing one field.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn extends AbstractReportColumn {

    private String fieldKey;

    private String fieldType;

    private LocaleString width;

    private ColumnStyle style;

    private boolean hyperlink;

    private boolean zeroShow;

    private boolean hide;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * In this stub the width, style, hyperlink and zero-display settings are only stored and never
     * read, while the platform draws the column with them.
     */
    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setStyle(ColumnStyle style) {
        this.style = style;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
