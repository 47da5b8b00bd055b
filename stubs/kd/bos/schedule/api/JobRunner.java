// Stand-in for the host platform: the background job runner; here a task runs at once on the caller's thread.
package kd.bos.schedule.api;

import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.schedule.executor.AbstractTask;

public class JobRunner {

    /** Runs the task under its caption; when it ends, onEnd gets its task info with the result data. */
    public static void run(String caption, Class<? extends AbstractTask> taskClass, Map<String, Object> params,
                           Consumer<TaskInfo> onEnd) {
        System.out.println("job: " + caption);
        Map<String, Object> data;
        try {
            data = taskClass.getDeclaredConstructor().newInstance().execute(params);
        } catch (Exception e) {
            throw new IllegalStateException("Task " + caption + " failed", e);
        }
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setTaskEnd(true);
        taskInfo.setData(SerializationUtils.toJsonString(data));
        onEnd.accept(taskInfo);
    }
}
