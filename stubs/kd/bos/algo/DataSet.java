// Stand-in for the host platform: a data set whose rows are held in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row> {

    private static final Pattern CAST = Pattern.compile("cast\\s*\\(\\s*(\\S+)\\s+as\\s+String\\s*\\)", Pattern.CASE_INSENSITIVE);

    private final RowMeta rowMeta;

    private final List<Object[]> rows;

    private boolean closed;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    List<Object[]> getRows() {
        return rows;
    }

    /** Releases the rows; the data set can't be read after this. */
    public void close() {
        closed = true;
    }

    @Override
    public Iterator<Row> iterator() {
        if (closed) {
            throw new IllegalStateException("The data set is closed.");
        }
        return rows.stream().map(values -> new Row(rowMeta, values)).iterator();
    }

    /**
     * Adds the field alias, holding the field that the expression names, or that field's text for
     * an expression such as "cast (id as String)".
     */
    public DataSet addField(String expression, String alias) {
        Matcher cast = CAST.matcher(expression.trim());
        boolean toText = cast.matches();
        int source = rowMeta.getFieldIndex(toText ? cast.group(1) : expression.trim());
        List<Field> fields = new ArrayList<>(Arrays.asList(rowMeta.getFields()));
        fields.add(new Field(alias, toText ? DataType.AnyType : fields.get(source).getDataType()));
        List<Object[]> result = rows.stream().map(values -> {
            Object[] added = Arrays.copyOf(values, values.length + 1);
            Object value = values[source];
            added[values.length] = toText && value != null ? String.valueOf(value) : value;
            return added;
        }).collect(Collectors.toList());
        return new DataSet(new RowMeta(fields.toArray(new Field[0])), result);
    }

    /** Keeps the named fields in this order; "a as b" keeps the field a under the name b. */
    public DataSet select(String... fieldNames) {
        Field[] fields = new Field[fieldNames.length];
        int[] sources = new int[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            String[] names = fieldNames[i].trim().split("(?i)\\s+as\\s+");
            sources[i] = rowMeta.getFieldIndex(names[0]);
            fields[i] = new Field(names[names.length - 1], rowMeta.getFields()[sources[i]].getDataType());
        }
        return new DataSet(new RowMeta(fields), rows.stream()
                .map(values -> Arrays.stream(sources).mapToObj(source -> values[source]).toArray())
                .collect(Collectors.toList()));
    }

    public DataSet map(MapFunction function) {
        return new DataSet(function.getResultRowMeta(), rows.stream()
                .map(values -> function.map(new Row(rowMeta, values))).collect(Collectors.toList()));
    }

    public GroupbyDataSet groupBy(String[] groupFields) {
        return new GroupbyDataSet(this, groupFields);
    }

    public DataSet distinct() {
        Set<List<Object>> distinctRows = new LinkedHashSet<>();
        for (Object[] values : rows) {
            distinctRows.add(Arrays.asList(values));
        }
        return new DataSet(rowMeta, distinctRows.stream().map(List::toArray).collect(Collectors.toList()));
    }
}
