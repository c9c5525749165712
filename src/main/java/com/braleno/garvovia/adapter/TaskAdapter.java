/*
 * Drives a RecyclerView whose first row is a caller-supplied header and whose other rows are
 * tasks. Adapter position p maps to tasks index p - 1, and the item count is tasks.size() + 1.
 * Each task row shows a title, a progress bar computed from complete and amount, a complete/amount
 * caption and a button. For unfinished tasks the button opens either the school list or
 * CompleteTaskActivity, chosen by the task's jump type. For finished tasks the button is gray with
 * no click handler.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsalio.jiazhan100.CompleteTaskActivity;
import com.melsalio.jiazhan100.NewAllSchoolActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.TaskInfo;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public, so callers can edit the list in place. Any change needs a notify call, and positions
     * stay offset by one for the header.
     */
    public ArrayList<TaskInfo> tasks;
    private View headerView;

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    public TaskAdapter(ArrayList<TaskInfo> tasks, Context context, View headerView) {
        this.tasks = tasks;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.headerView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Position 0 always wraps the single headerView instance passed in; every other position
        // inflates a task row.
        return viewType == TYPE_HEADER ? new HeaderViewHolder(headerView) : new TaskViewHolder(inflater.inflate(R.layout.item_task_recycleview, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subtracts the header row. At the header position this gives -1, but the header holder is
        // not a TaskViewHolder and is skipped.
        int index = position - 1;
        if (holder instanceof TaskViewHolder){
            ((TaskViewHolder) holder).title.setText(tasks.get(index).getTitle());
            // Both counts arrive as strings. Multiplying before dividing keeps integer math from
            // truncating to zero: complete 3 and amount 4 give 300 / 4 = 75.
            int progress = Integer.valueOf(tasks.get(index).getComplete())*100/Integer.valueOf(tasks.get(index).getAmount());
            ((TaskViewHolder) holder).progress.setProgress(progress);
            // The listener is cleared because this holder may have been bound to an unfinished
            // task before and would otherwise keep that click handler.
            if (progress == 100){
                ((TaskViewHolder) holder).goButton.setText(context.getString(R.string.mission_complete));
                ((TaskViewHolder) holder).goButton.setBackgroundResource(R.drawable.corner_bg_gray);
                ((TaskViewHolder) holder).goButton.setOnClickListener(null);
            }else {
                ((TaskViewHolder) holder).goButton.setText(context.getString(R.string.go_complete_mission));
                ((TaskViewHolder) holder).goButton.setBackgroundResource(R.drawable.corners_bg);
                ((TaskViewHolder) holder).goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // A switch on a String compares with equals. Jump types other than 1 and 2
                        // do nothing on click.
                        switch (tasks.get(index).getJump_type()) {
                            case "1":           //跳转到学校列表
                                openSchoolList();
                                break;
                            case "2":           //跳转到CompleteTaskActivity
                                intent.setClass(context, CompleteTaskActivity.class);
                                intent.putExtra("type", 1);
                                context.startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            ((TaskViewHolder) holder).info.setText(tasks.get(index).getComplete() + "/" + tasks.get(index).getAmount());
        }
    }

    /**
     * 进入学校列表页面，根据关注的年级确定列表分类
     */
    private void openSchoolList() {
        Intent intent = new Intent(context, NewAllSchoolActivity.class);
        // Only the first comma-separated grade counts. An empty preference splits into one empty
        // string, which maps to grade 0.
        String[] grade = SharedPrefs.getConfigString(context, "focus_grade", "").split(",");
        int age;
        int intgrade = grade[0].equals("") ? 0 : Integer.valueOf(grade[0]);
        // Grade ranges map to categories 0 to 4, sent as 1 to 5. A stored "9,3" takes 9, which
        // falls in 8 to 10, giving age 2 and chosenClassify 3. Grade 0 or anything above 13 gives
        // 5.
        if (intgrade == 1){
            age = 0;
        }else if(intgrade >= 2 && intgrade <= 7) {
            age = 1;
        }else if (intgrade >= 8 && intgrade <= 10 ){
            age = 2;
        }else if (intgrade >= 11 && intgrade <=13) {
            age = 3;
        }else {
            age = 4;
        }
        intent.putExtra("chosenClassify", age + 1);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return tasks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, matching the +1 in getItemCount.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView info;
        TextView goButton;
        ProgressBar progress;

        public TaskViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.task_name);
            progress = itemView.findViewById(R.id.mission_complete_progress);
            info = itemView.findViewById(R.id.mission_complete_info);
            goButton = itemView.findViewById(R.id.go_complete_mission);
        }
    }

    /**
     * Wraps the header view as is; onBindViewHolder binds nothing into it.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
