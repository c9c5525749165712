/*
 * Lists community boards in a side menu. Selection is kept as an isSelect string on each board
 * rather than as a position. The first row is a fixed entry that shows an image instead of a name,
 * and the image depends on the showEdit flag given at construction. setSelectedPosition rewrites
 * every board's flag; getView reads those flags to style each row and does not refresh the list
 * itself.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.Item;

import java.util.List;

public class CommunityBoardAdapter extends BaseAdapter {
    protected Context context;
    protected List<Item.Success_response.Boards> boards;


	protected int selectedPosition;
	protected LayoutInflater inflater;

	//显示编辑开启的标识
	private boolean showEdit;

	public CommunityBoardAdapter(Context context, List<Item.Success_response.Boards> boards, boolean showEdit) {
        this.context = context;
        this.boards = boards;
        this.inflater = LayoutInflater.from(context);
		this.showEdit = showEdit;
	}

	@Override
	public int getCount() {
		return boards.size();
	}

	@Override
	public Object getItem(int item) {
		return boards.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	//创建View方法
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		CommunityBoardViewHolder holder;
		if (convertView == null) {
            holder = new CommunityBoardViewHolder();
            // The holder pattern caches child views in the tag so reused rows skip findViewById.
            convertView = inflater.inflate(R.layout.community_list_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.list_item_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.list_item_txt);
			holder.divider = convertView.findViewById(R.id.right_line);
			holder.bgImage = (ImageView)convertView.findViewById(R.id.iv_img_bg);
			convertView.setTag(holder);
		} else {
			holder = (CommunityBoardViewHolder) convertView.getTag();
		}

        Item.Success_response.Boards temp = boards.get(position);

        // Position 0 always hides its name and shows the image, whatever that board holds; every
        // other row shows its name and hides the image. Both branches set both views so recycled
        // rows are reset.
        if(position == 0){
			holder.nameView.setText("");
			holder.nameView.setVisibility(View.GONE);
			holder.bgImage.setVisibility(View.VISIBLE);
			if(showEdit) {
				holder.bgImage.setImageResource(R.mipmap.community_open);
			}else{
				holder.bgImage.setImageResource(R.mipmap.community_edit_board);
			}
		}else{
			holder.nameView.setText(temp.getBd_name());
			holder.nameView.setVisibility(View.VISIBLE);
			holder.bgImage.setVisibility(View.GONE);
		}

        // Every board must have a non-null isSelect before its row is drawn, because equals is
        // called on it; setSelectedPosition provides that for all boards.
        if (boards.get(position).getIsSelect().equals(String.valueOf("1"))) {
            holder.divider.setVisibility(View.GONE);
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.icon.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.blue_index));
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.left_text_normal));
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.left_background_normal));
        }

		return convertView;
	}

	/**
	 * Example: with 4 boards and position 2, the flags become "0","0","1","0". An out-of-range
	 * position leaves every flag "0". The list is not redrawn here.
	 */
	public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        for (int i = 0; i < boards.size(); i++) {
            if(i == position){
                boards.get(i).setIsSelect("1");
            }else{
                boards.get(i).setIsSelect("0");
            }
        }
	}

    public  final class CommunityBoardViewHolder {
        TextView nameView;
		ImageView icon;
		LinearLayout layout;
		View divider;
		ImageView bgImage;
	}

}
