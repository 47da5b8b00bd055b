// Stand-in for the host platform: one row of a data set.
package kd.bos.algo;

import java.util.Date;

public class Row {

    private final RowMeta rowMeta;

    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public String getString(String field) {
        Object value = values[rowMeta.getFieldIndex(field)];
        return value == null ? null : String.valueOf(value);
    }

    public Long getLong(String field) {
        Object value = values[rowMeta.getFieldIndex(field)];
        return value == null ? null : ((Number) value).longValue();
    }

    public Date getDate(String field) {
        return (Date) values[rowMeta.getFieldIndex(field)];
    }
}
