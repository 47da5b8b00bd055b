/*
 * Saves stock-up status changes. updateRecord sets one field of the stock-up record of a plan and
 * project, making the record when there is none; addAdjustRecord keeps one adjustment of a status
 * field with the status before and after it and the reason.
 */
package kd.mmc.mds.common.stockup.util;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * 备货记录
 */
public class StockUpRecorder {

    /** The record's status fields, each a reference to a stock-up status rule. */
    public static final List<String> STATUS_FIELDS = Arrays.asList("backupbom", "backuphis", "backupcustmor");

    /** The entity of the stock-up status rules that status fields refer to. */
    public static final String STATUS_RULE = "mds_stockupstatusrule";

    private static final String RECORD = "mds_stockuprecord";
    private static final String ADJUST_RECORD = "mds_stockupadjustrecord";

    public static void updateRecord(long planId, long projectId, String field, Object value) {
        QFilter filter = new QFilter("planid", "=", planId);
        filter.and("projectid", "=", projectId);
        DynamicObjectCollection found = QueryServiceHelper.query(RECORD, "id", new QFilter[]{filter}, "", 1);
        DynamicObject record;
        if (found.isEmpty()) {
            record = BusinessDataServiceHelper.newDynamicObject(RECORD);
            record.set("planid", planId);
            record.set("projectid", projectId);
        } else {
            record = BusinessDataServiceHelper.loadSingleFromCache(found.get(0).get("id"), RECORD);
        }
        // A status given by its primary key is kept as the status object, as one given whole is.
        if (STATUS_FIELDS.contains(field) && value != null && !(value instanceof DynamicObject)) {
            value = BusinessDataServiceHelper.loadSingleFromCache(value, STATUS_RULE);
        }
        record.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    public static void addAdjustRecord(String field, DynamicObject before, DynamicObject after, String reason,
                                       long planId, long projectId) {
        DynamicObject adjust = BusinessDataServiceHelper.newDynamicObject(ADJUST_RECORD);
        adjust.set("field", field);
        adjust.set("beforeadjstus", before);
        adjust.set("afteradjstus", after);
        adjust.set("adjustreason", reason);
        adjust.set("planid", planId);
        adjust.set("projectid", projectId);
        SaveServiceHelper.save(new DynamicObject[]{adjust});
    }
}
