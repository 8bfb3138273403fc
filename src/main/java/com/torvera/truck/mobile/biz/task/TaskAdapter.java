/*
 * Binds a list of tasks into RecyclerView rows. It keeps the caller's list reference, so changes
 * to that list show up only after the caller notifies the adapter. The user type is read from
 * SPUtil once, in the constructor. It is passed to each row's holder and decides which detail
 * screen a tap opens.
 */
package com.torvera.truck.mobile.biz.task;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Task;
import com.torvera.truck.mobile.util.SPUtil;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskItemViewHolder>
{
    List<Task> list;

    Activity activity;

    int type;

    public TaskAdapter(Activity activity, List<Task> list)
    {
        this.activity = activity;
        this.list = list;
        // Read only here, so a type saved later does not affect this adapter instance.
        this.type=SPUtil.getInt("type");
    }

    @NonNull
    @Override
    public TaskItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(activity).inflate(R.layout.task_item_layout, parent, false);
        return new TaskItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskItemViewHolder holder, int position)
    {
        // Final so the click listener below opens the task bound at this position.
        final Task task = list.get(position);
        holder.update(task,type);
        holder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent();
                // Type 1 opens TaskDetailActivity, and any other value opens DTaskDetailActivity.
                // Either way the task goes in the "task" extra.
                if(type==1){
                    intent.setClass(activity,TaskDetailActivity.class);
                }else {
                    intent.setClass(activity,DTaskDetailActivity.class);
                }
                intent.putExtra("task",task);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }
}
