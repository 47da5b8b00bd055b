/*
 * Runs a background task for a form. The task goes to the host's job runner under a caption; when
 * it ends, the close callback's plug-in gets {"taskinfo": <the task info as JSON>}.
 */
package kd.mmc.mds.common.schedule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.JobRunner;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 后台任务触发器
 */
public class TaskTrigger {

    private final Class<?> taskClass;

    private final IFormView view;

    private final String caption;

    private CloseCallBack closeCallBack;

    public TaskTrigger(Class<?> taskClass, IFormView view, String caption) {
        this.taskClass = taskClass;
        this.view = view;
        this.caption = caption;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void run(Map<String, Object> params) {
        JobRunner.run(caption, taskClass.asSubclass(AbstractTask.class), params, taskInfo -> {
            Map<String, Object> returnData = new HashMap<>(2);
            returnData.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
            view.closedCallBack(closeCallBack, returnData);
        });
    }
}
