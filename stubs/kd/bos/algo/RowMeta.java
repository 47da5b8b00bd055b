// Stand-in for the host platform: the fields of a data set's rows, in order.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    public int getFieldCount() {
        return fields.length;
    }

    public int getFieldIndex(String name) {
        return getFieldIndex(name, true);
    }

    /** The field's position; an absent field gives -1, or an error when failIfAbsent is set. */
    public int getFieldIndex(String name, boolean failIfAbsent) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        if (failIfAbsent) {
            throw new IllegalArgumentException("No field " + name + " in " + Arrays.toString(getFieldNames()));
        }
        return -1;
    }
}
