/*
 * Adds date-keyed quantity columns to each row of a data set, filling each from another field of
 * the same row that a lookup map assigns to that row's id and that date key. The constructor
 * builds the output row layout once: the input fields followed by any dateList keys that are not
 * already input fields, typed as BigDecimal. map then copies the input values into that layout
 * and, for each date key, fills its slot from the field named by the map entry "id_dateKey".
 */
package kd.mmc.mds.report.fastphotoreport.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * 数量关联最新日期，取字段数量
 *
 */
public class QtyRelDateMapFunction extends MapFunction {

    private static final long serialVersionUID = 3691049377965116848L;

    private RowMeta rowMeta;

    private RowMeta resultRowMeta;

    private Map<String, String> dateRelFieldMap;

    /**
     * Date keys that become output columns; each is looked up in resultRowMeta, so every entry
     * must be an input field or added by buildResultRowMeta.
     */
    private List<String> dateList;

    public QtyRelDateMapFunction(RowMeta rowMeta, Map<String, String> dateRelFieldMap, List<String> dateList){
        this.rowMeta = rowMeta;
        this.dateRelFieldMap = dateRelFieldMap;
        this.dateList = dateList;
        //构造返回集的数据格式
        this.resultRowMeta = buildResultRowMeta();
    }

    @Override
    public Object[] map(Row row) {
    	try {
    		return map2(row);
    	}catch(Exception ex) {
    		throw ex;
    	}
    }

    public Object[] map2(Row row) {
        Object[] newRow = new Object[resultRowMeta.getFieldCount()];
        // Input fields come first in resultRowMeta, so their positions match and can be copied by
        // index.
        for (int i = 0; i < rowMeta.getFieldNames().length; i++) {
            newRow[i] = row.get(i);
        }

        for (String dateStr : dateList)
        {
            int index = resultRowMeta.getFieldIndex(dateStr);
            String idStr = row.getString("id");
            // For example, id "1001" with date key "d1" looks up "1001_d1"; without an entry the
            // date column keeps whatever the copy step gave it, which is null for an added column.
            String fieldKey = dateRelFieldMap.get(idStr + "_" + dateStr);

            if (fieldKey != null)
            {
                int oldIndex = resultRowMeta.getFieldIndex(fieldKey, false);
                if (oldIndex >= 0)
                {
                    newRow[index] = newRow[oldIndex];
                }
            }
        }
        return newRow;
    }

    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }

    private RowMeta buildResultRowMeta()
    {
        Field[] fields = rowMeta.getFields();
        List<Field> resultFields = new ArrayList<>(Arrays.asList(fields));
        for (String fieldKey : dateList)
        {
            // Only keys missing from the input are appended, so a date key that already exists
            // reuses its input slot instead of making a duplicate field.
            if (rowMeta.getFieldIndex(fieldKey, false) < 0)//判断字段是否存在
            {
                resultFields.add(new Field(fieldKey, DataType.BigDecimalType));
            }
        }
        return new RowMeta(resultFields.toArray(new Field[0]));
    }

}
