// Stand-in for the host platform: a background task that the job runner runs.
package kd.bos.schedule.executor;

import java.util.Map;

public abstract class AbstractTask {

    /** Does the task's work with its parameters and gives its result data. */
    public abstract Map<String, Object> execute(Map<String, Object> params) throws Exception;
}
