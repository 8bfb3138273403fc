/*
 * Data part of a task list answer, holding the Task objects that TaskItemViewHolder rows display.
 */
package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.Task;

import java.util.List;

/**
 * 货源列表
 */

public class TaskBaseRep {

    private List<Task> items;

    public List<Task> getItems() {
        return items;
    }
}
