/*
 * Base for loaders that turn an item of type T into an image on the inherited task executor.
 * Subclasses queue work in createTask and return it as a TaskBatch, which removeTasks and
 * isNotQueued take later to cancel that work or to check it.
 */
package com.talsalia.vmark.controls;

import com.talsalia.vmark.imaging.PriorityTask;
import com.talsalia.vmark.imaging.TaskExecutor;

/**
 * Loads and renders an image from a supplied model.
 */
public abstract class AbstractImageLoader<T> extends TaskExecutor {
    public AbstractImageLoader(int threadCount) {
        super(threadCount);
    }

    public abstract TaskBatch createTask(T item, int size, ResultCallback<T> callback);

    public void removeTasks(TaskBatch batch) {
        boolean hasCheckpoint = VirtualScrollPanel.getCheckpoint() != null;

        for (PriorityTask task : batch.tasks) {
            executor.remove(task);

            if (hasCheckpoint)
                break;
        }
    }

    public boolean hasPendingWork() {
        return !executor.getQueue().isEmpty();
    }

    /**
     * Only the batch's first task is checked, and a null batch counts as not queued.
     */
    public boolean isNotQueued(TaskBatch batch) {
        if (batch != null)
            return !executor.getQueue().contains(batch.tasks[0]);
        else
            return true;
    }
}
