/*
 * Form plugin for the version adjustment record report that registers for F7 selection events but
 * does nothing before an F7 lookup opens.
 */
package kd.mmc.mds.report.plandataadjust;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 版本调整记录表-报表表单插件
 *
 */
public class PlanAdjustRptFormPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {


    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }

}
