package com.talsalia.vmark.controls;

import com.talsalia.vmark.imaging.PriorityTask;

/**
 * Holds the tasks that generate or load an image, so they can be canceled together.
 */
public class TaskBatch {
    public final PriorityTask[] tasks;

    public TaskBatch(PriorityTask task) {
        tasks = new PriorityTask[]{task};
    }

    public TaskBatch(PriorityTask[] tasks) {
        this.tasks = tasks;
    }
}
