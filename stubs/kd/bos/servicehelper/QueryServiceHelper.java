// Stand-in for the host platform: queries over the saved objects. A path such as fcvrnnum.dtype walks the
// references and gives a referenced object's primary key; each entry that a path names gives one row per entry row.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** At most top rows, each an object holding the selected paths as its properties. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        String[] fields = selectFields.split("\\s*,\\s*");
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Object[] values : select(entityName, fields, filters, orderBys)) {
            if (result.size() == top) {
                break;
            }
            DynamicObject row = new DynamicObject(entityName);
            for (int i = 0; i < fields.length; i++) {
                row.set(fields[i], values[i]);
            }
            result.add(row);
        }
        return result;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        String[] fields = selectFields.split("\\s*,\\s*");
        Field[] rowFields = Arrays.stream(fields).map(field -> new Field(field, DataType.AnyType)).toArray(Field[]::new);
        return new DataSet(new RowMeta(rowFields), select(entityName, fields, filters, orderBys));
    }

    private static List<Object[]> select(String entityName, String[] fields, QFilter[] filters, String orderBys) {
        List<String> paths = new ArrayList<>(Arrays.asList(fields));
        // A null filters array throws a NullPointerException here, unlike the platform's query
        // services, which take null filters as no condition.
        Arrays.stream(filters).forEach(filter -> paths.addAll(filter.getProperties()));
        List<Function<String, Object>> rows = new ArrayList<>();
        for (DynamicObject object : BusinessDataServiceHelper.all(entityName)) {
            for (Map<String, DynamicObject> entryRows : entryRows(object, paths)) {
                Function<String, Object> row = path -> valueOf(object, entryRows, path);
                if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                    rows.add(row);
                }
            }
        }
        rows.sort(order(orderBys));
        return rows.stream().map(row -> Arrays.stream(fields).map(row).toArray()).collect(Collectors.toList());
    }

    /** "a desc, b" orders by a descending, then by b ascending; nulls come first. */
    private static Comparator<Function<String, Object>> order(String orderBys) {
        Comparator<Function<String, Object>> order = (a, b) -> 0;
        if (StringUtils.isBlank(orderBys)) {
            return order;
        }
        for (String orderBy : orderBys.split(",")) {
            String[] parts = orderBy.trim().split("\\s+");
            Comparator<Function<String, Object>> byField = Comparator.comparing(row -> row.apply(parts[0]), Comparator.nullsFirst(QFilter::compare));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
        }
        return order;
    }

    /** Every combination of one row from each entry that a path names. */
    private static List<Map<String, DynamicObject>> entryRows(DynamicObject object, List<String> paths) {
        List<Map<String, DynamicObject>> combinations = Collections.singletonList(new HashMap<>());
        List<String> entries = paths.stream().map(path -> path.split("\\.")[0]).distinct()
                .filter(name -> object.get(name) instanceof DynamicObjectCollection).collect(Collectors.toList());
        for (String entry : entries) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> combination : combinations) {
                for (DynamicObject entryRow : object.getDynamicObjectCollection(entry)) {
                    Map<String, DynamicObject> more = new HashMap<>(combination);
                    more.put(entry, entryRow);
                    next.add(more);
                }
            }
            combinations = next;
        }
        return combinations;
    }

    private static Object valueOf(DynamicObject object, Map<String, DynamicObject> entryRows, String path) {
        String[] names = path.split("\\.");
        Object value = entryRows.containsKey(names[0]) ? entryRows.get(names[0]) : object.get(names[0]);
        for (int i = 1; i < names.length; i++) {
            value = value instanceof DynamicObject ? ((DynamicObject) value).get(names[i]) : null;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
