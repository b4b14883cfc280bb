package com.zenrivio.csp.libs.scheduler;

import android.content.ComponentName;
import android.content.Context;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.libs.scheduler.factory.IInternalScheduler;
import com.zenrivio.csp.libs.scheduler.factory.InternalSchedulerFactory;
import com.zenrivio.csp.libs.scheduler.storage.SchedulerStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Per-module scheduler. Tasks added with {@link #addTask(AbstractTask, ComponentName)} are scheduled
 * through the internal scheduler; ids pushed to {@link TaskQueue} are executed when
 * {@link #notifyScheduler()} is called.
 */
public class Scheduler implements IScheduler {

    private static final String TAG = Scheduler.class.getSimpleName();
    /**
     * One scheduler per trimmed module name, so "abc" and "abc " share an instance.
     */
    private static volatile HashMap<String, IScheduler> moduleToTaskManagerObjectMap;
    private volatile ConcurrentHashMap<String, AbstractTask> availableTasks;
    /**
     * Shared by all module schedulers and created by the first one.
     */
    private static SchedulerStore schedulerStore;
    private static ExecutorService executorService;
    /**
     * The context.
     */
    private Context context;
    private int moduleId;
    private String callerModuleName;
    /**
     * Static and fair, so addTask calls from every module run one at a time, in arrival order.
     */
    private static final ReentrantLock lock = new ReentrantLock(true);

    /**
     * A single worker thread, so submitted queue drains run one after another.
     */
    private static final int MAX_THREAD_POOL_SIZE = 1;

    private Scheduler(final Context context, final String moduleName) {
        // Holds the application context, so keeping the scheduler in a static map does not retain
        // an Activity.
        this.context = context.getApplicationContext();
        callerModuleName = moduleName;
        availableTasks = new ConcurrentHashMap<>();
        // Creates a thread pool that reuses a fixed number of threads operating off a shared unbounded queue.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(MAX_THREAD_POOL_SIZE);
        }
        if (schedulerStore == null) {
            schedulerStore = new SchedulerStore(this.context);
        }
        moduleId = schedulerStore.getModuleId(this.callerModuleName);
    }

    /**
     * Instance of {@link Scheduler} for the given module name.
     *
     * @param context    context
     * @param moduleName the module name
     * @return {@link Scheduler}
     */
    public static IScheduler getInstance(final Context context, final String moduleName) {
        // A null moduleName throws here. Names are trimmed before lookup.
        String callerModuleName = moduleName.trim();
        if (moduleToTaskManagerObjectMap == null) {
            synchronized (Scheduler.class) {
                if (moduleToTaskManagerObjectMap == null) {
                    moduleToTaskManagerObjectMap = new HashMap<>();
                }
            }
        }
        // as we are using define module name for singleton instance.
        // return previously created instance if exists
        if (!moduleToTaskManagerObjectMap.containsKey(callerModuleName)) {
            // The check is repeated inside the lock so that two racing callers cannot both
            // construct a scheduler for the same name.
            synchronized (Scheduler.class) {
                if (!moduleToTaskManagerObjectMap.containsKey(callerModuleName)) {
                    IScheduler tHandler = new Scheduler(context, callerModuleName);
                    moduleToTaskManagerObjectMap.put(callerModuleName, tHandler);
                    return tHandler;
                }
            }
        }
        return moduleToTaskManagerObjectMap.get(callerModuleName);
    }

    /**
     * Add task.
     *
     * @param componentName the component name
     * @param task          the task
     */
    @Override
    public void addTask(final AbstractTask task, final ComponentName componentName) {
        lock.lock();
        try {
            if (isTaskValid(task, componentName)) {
                int taskID = schedulerStore.getTaskId(task.getTaskName(), moduleId);
                Tracer.d(TAG, "Task id = " + taskID + " from database for task name " + task.getTaskName());
                // -1 means the store gave no id. The task is then neither scheduled nor
                // registered.
                if (taskID != -1) {
                    task.setTaskId(taskID);
                    //If task is currently present in queue, do not add to the list of execution again.
                    if (!TaskQueue.getIPopperInstance().contains(taskID)) {
                        getScheduler().scheduleTask(context, task);
                    }
                    schedulerStore.setTaskIntentFilter(taskID, componentName.getClassName());
                    // Keyed by name, so adding a task with the same name again replaces the stored
                    // object.
                    availableTasks.put(task.getTaskName(), task);
                }
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Notify component to take task from the queue and execute it
     */
    @Override
    public void notifyScheduler() {
        // Process the task if the queue contains something
        submitToExecutor(new Runnable() {

            @Override
            public void run() {
                ITaskQueuePopper taskQueue = TaskQueue.getIPopperInstance();
                // The queue is one static list shared by all modules. An id that matches none of
                // this module's tasks but has a receiver stored is pushed back once the queue is
                // drained, for its own module. Other ids are dropped.
                List<Integer> otherModulesTasks = new ArrayList<>();
                while (taskQueue.hasNext()) {
                    int currentInQueue = taskQueue.popTask();
                    Tracer.d(TAG, "Next task to execute id = " + currentInQueue);
                    boolean isOwnTask = false;
                    for (String taskName: availableTasks.keySet()) {
                        AbstractTask currentTask = availableTasks.get(taskName);
                        // Tasks are matched by id. Every registered name carrying this id runs.
                        if (currentTask != null && currentTask.getTaskId() == currentInQueue) {
                            isOwnTask = true;
                            Tracer.d(TAG, "Performing task name = " + taskName + ": id =" + currentTask.getTaskId());
                            AbstractTask.TaskResult result = currentTask.performTask();
                            Tracer.d(TAG, "Task status = " + result + ": name=" + taskName);
                            handleTaskComplete(currentTask, result);
                        }
                    }
                    if (!isOwnTask && schedulerStore.getTaskIntentFilter(currentInQueue) != null) {
                        otherModulesTasks.add(currentInQueue);
                    }
                }
                for (int taskId : otherModulesTasks) {
                    taskQueue.pushTask(taskId);
                }
            }
        });
    }

    /**
     * Only a successful one-time task stops here. FAILURE, RETRY and successful recurring tasks
     * are all scheduled again.
     */
    private void handleTaskComplete(final AbstractTask task, final AbstractTask.TaskResult result) {
        boolean needsReschedule = true;
        switch (result) {
            case SUCCESS:
                if (task.getTaskConstraints().isOneTimeTask()) {
                    needsReschedule = false;
                }
                break;
            case FAILURE:
            case RETRY:
            default:
        }
        // The status is stored before the internal scheduler is told and before any reschedule.
        schedulerStore.updateTaskStatus(task.getTaskId(), result);
        getScheduler().onTaskComplete(context, task.getTaskId(), result);
        if (needsReschedule) {
            Tracer.d(TAG, "Rescheduling task name=" + task.getTaskName() + ":id=" + task.getTaskId());
            getScheduler().scheduleTask(context, task);
        }

    }

    void submitToExecutor(final Runnable task) {
        executorService.submit(task);
    }

    /**
     * Stop the task with the given name for this module.
     *
     * @param taskName the task name
     */
    @Override
    public void stopTask(String taskName) {
        int id = schedulerStore.getTaskIdFromDb(taskName, moduleId);
        Tracer.d(TAG, "Stop task for id :" + id + ":name=" + taskName + ":moduleId=" + moduleId);
        // -1 means the name is unknown for this module, so nothing is cancelled or removed.
        if (id != -1) {
            getScheduler().cancelTask(context, id);
            availableTasks.remove(taskName);
        }

    }

    /**
     * This method is used for cancel all registered task.
     */
    @Override
    public void stopScheduler() {
        // get all registered tasks.
        for (String taskName : availableTasks.keySet()) {
            // stopTask removes entries during this loop. A ConcurrentHashMap key-set iterator
            // allows that without throwing.
            stopTask(taskName);
        }
    }

    /**
     * Check if task exists
     *
     * @param taskName the task name
     * @return true if task exists, false otherwise
     */
    @Override
    public boolean isTaskExists(String taskName) {
        int id = schedulerStore.getTaskIdFromDb(taskName, moduleId);
        // An unknown name yields -1, which is passed on as it is.
        return getScheduler().isTaskExists(context, id);
    }

    private IInternalScheduler getScheduler() {
        return InternalSchedulerFactory.getInstance().getScheduler();
    }


    public String getCallerModuleName() {
        return callerModuleName;
    }

    /**
     * Rejects a null component, a null task, a null or empty name, null constraints, or an
     * interval of 0 or less.
     */
    private boolean isTaskValid(final AbstractTask newTask, final ComponentName componentName) {
        if (componentName == null) {
            Tracer.d(TAG, "Component is null when adding task");
            return false;
        }
        if (newTask == null) {
            Tracer.d(TAG, "Attempt to add null task to Scheduler. Aborting attempt.");
            return false;
        }
        if (newTask.getTaskName() == null || newTask.getTaskName().isEmpty()) {
            Tracer.d(TAG, "TaskName cannot be null or empty. Aborting");
            return false;
        }
        if (newTask.getTaskConstraints() == null) {
            Tracer.e(TAG, "Task Constraints cannot be null. Aborting");
            return false;
        }
        if (newTask.getTaskConstraints().getTimeIntervalInMillis() <= 0) {
            Tracer.d(TAG, "TimeIntervalInMillis cannot be <= 0. Aborting adding task");
            return false;
        }
        return true;
    }
}
