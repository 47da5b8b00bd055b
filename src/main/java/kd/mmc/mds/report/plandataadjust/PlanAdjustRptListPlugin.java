/*
 * Backend data plugin for the version adjustment record report whose query returns null rather
 * than a data set.
 */
package kd.mmc.mds.report.plandataadjust;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 版本调整记录表-报表后台插件
 *
 */
public class PlanAdjustRptListPlugin extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam queryParam, Object paramObject) {
        return null;
    }
}
