// Stand-in for the host platform: a data set being grouped, with the fields to sum per group.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GroupbyDataSet {

    private final DataSet source;

    private final String[] groupFields;

    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    /** One row per group: the group fields, then each sum; a sum over no values is null. */
    public DataSet finish() {
        RowMeta rowMeta = source.getRowMeta();
        int[] keys = Arrays.stream(groupFields).mapToInt(rowMeta::getFieldIndex).toArray();
        int[] sums = sumFields.stream().mapToInt(rowMeta::getFieldIndex).toArray();
        Map<List<Object>, BigDecimal[]> groups = new LinkedHashMap<>();
        for (Object[] values : source.getRows()) {
            List<Object> key = Arrays.stream(keys).mapToObj(index -> values[index]).collect(Collectors.toList());
            BigDecimal[] totals = groups.computeIfAbsent(key, k -> new BigDecimal[sums.length]);
            for (int i = 0; i < sums.length; i++) {
                Object value = values[sums[i]];
                if (value != null) {
                    totals[i] = (totals[i] == null ? BigDecimal.ZERO : totals[i]).add(new BigDecimal(value.toString()));
                }
            }
        }
        List<Field> fields = Arrays.stream(keys).mapToObj(index -> rowMeta.getFields()[index]).collect(Collectors.toList());
        sumFields.forEach(name -> fields.add(new Field(name, DataType.BigDecimalType)));
        List<Object[]> rows = groups.entrySet().stream().map(group -> {
            List<Object> row = new ArrayList<>(group.getKey());
            row.addAll(Arrays.asList(group.getValue()));
            return row.toArray();
        }).collect(Collectors.toList());
        return new DataSet(new RowMeta(fields.toArray(new Field[0])), rows);
    }
}
