// Stand-in for the host platform: where a closed form's return data goes: a plug-in and an action id.
package kd.bos.form;

import kd.bos.report.plugin.AbstractReportFormPlugin;

public class CloseCallBack {

    private final AbstractReportFormPlugin plugin;

    private final String actionId;

    public CloseCallBack(AbstractReportFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public AbstractReportFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
