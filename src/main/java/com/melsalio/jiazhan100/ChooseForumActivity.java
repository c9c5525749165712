/*
 * Lets the user pick a forum board and hands it back to the caller as an activity result. onCreate
 * reads the saved focus grade and city code, builds a section list and a board grid, then requests
 * the sections and boards for that grade and city. Tapping a section marks it selected and refills
 * the grid with that section's boards. Tapping a board returns its id and name with RESULT_OK and
 * closes the screen. The network callback and both click handlers share the section list, the
 * grid's board list and the per-section board data.
 */
package com.melsalio.jiazhan100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.adapter.SectionListAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.ChannelInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_forum)
public class ChooseForumActivity extends BaseActivity {

    /**
     * Shared with sectionAdapter and filled from the server response.
     */
    private List<ChannelInfo.Success_response.Sections> sections;
    @ViewInject(R.id.section_recycler_view)
    private RecyclerView sectionRecyclerView;
    private SectionListAdapter sectionAdapter;
    @ViewInject(R.id.gridview)
    private GridView gridView;
    /**
     * Per-section board groups from the response. It is replaced, not copied, on each successful
     * load, and selectSection scans it.
     */
    private List<ChannelInfo.Success_response.Bds_section> bdSections;
    /**
     * The same list instance the grid adapter reads, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private List<ChannelInfo.Success_response.Bds_section.Bds_on_section> bdOnSections;
    private ForumGridAdapter forumAdapter;
    private String focusGradeId;
    private String cityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        focusGradeId = SharedPrefs.getConfigString(this, "focus_grade", "");
        cityCode = SharedPrefs.getConfigString(this, "city", "027");

        // initViews creates the lists and adapters that the loadSections callback writes to, so it
        // has to run first.
        initViews();
        loadSections();
    }

    private void loadSections() {
        JSONObject params = new JSONObject();
        try {
            // The uid is sent empty, so boards are requested by grade and city only.
            params.put("uid", "");
            params.put("eduId", focusGradeId);
            params.put("siteId", cityCode);
            params.put("client", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://portal.example/index.php/Port_v2/Community/getNewBoardsAndSections");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // On status 1 the sections are appended and the first one is selected, which also
                // fills the grid. Any other status shows the message from the response.
                ChannelInfo channelInfo = JsonUtil.fromJson2(result, ChannelInfo.class);
                if (channelInfo.getStatus() == 1) {
                    ChannelInfo.Success_response successResponse = channelInfo.getSuccess_response();
                    sections.addAll(successResponse.getSections());
                    bdSections = successResponse.getBds_section();

                    selectSection(0);
                } else {
                    Toast.makeText(ChooseForumActivity.this, channelInfo.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ChooseForumActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sets the select flag on the section at position and clears it on every other section. It
     * then replaces the grid contents with the boards of the first group whose section id matches
     * that section, and with no matching group the grid is left empty. Both adapters are notified
     * at the end so the list highlight and the grid agree.
     */
    private void selectSection(int position) {
        for (int i = 0; i < sections.size(); i++) {
            if (i == position) {
                sections.get(i).setSelect(true);
            } else {
                sections.get(i).setSelect(false);
            }
        }

        bdOnSections.clear();
        for (ChannelInfo.Success_response.Bds_section bds_section : bdSections) {
            if (bds_section.getSection_id() == sections.get(position).getSection_id()) {
                bdOnSections.addAll(bds_section.getBds_on_section());
                break;
            }
        }

        sectionAdapter.notifyDataSetChanged();
        forumAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        initSectionList();
        initGridView();
    }

    private void initGridView() {
        bdOnSections = new ArrayList<>();
        forumAdapter = new ForumGridAdapter(this, bdOnSections);
        gridView.setAdapter(forumAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The board id is sent as a string. The "isgroup" and "commentType" extras are the
                // same fixed values for every board picked here.
                data.putExtra("fid", String.valueOf(bdOnSections.get(position).getBd_id()));
                data.putExtra("title", bdOnSections.get(position).getBd_name());
                data.putExtra("isgroup", "0");
                data.putExtra("commentType", "postnote");
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }


    private void initSectionList() {
        sections = new ArrayList<>();

        sectionAdapter = new SectionListAdapter(sections);
        LinearLayoutManager manager = new LinearLayoutManager(this);

        sectionRecyclerView.setLayoutManager(manager);
        sectionRecyclerView.setAdapter(sectionAdapter);
        // Adds a one-pixel divider in the given color between section rows.
        sectionRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0,
                1, getResources().getColor(R.color.new_live_replay_list_divider),
                false, true));
        sectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectSection(position);
            }
        });
    }

    @Event(value = R.id.textBack)
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.textBack:
                finish();
            default:
                break;
        }
    }

    /**
     * BaseAdapter for the board grid. It reads from the list passed in, which is the activity's
     * bdOnSections.
     */
    class ForumGridAdapter extends BaseAdapter {

        private Context context;
        private List<ChannelInfo.Success_response.Bds_section.Bds_on_section> forums;

        @Override
        public Object getItem(int position) {
            return getForum(position);
        }

        public ForumGridAdapter(Context context, List<ChannelInfo.Success_response.Bds_section.Bds_on_section> forums) {
            this.context = context;
            this.forums = forums;
        }

        @Override
        public int getCount() {
            return forums.size();
        }

        public ChannelInfo.Success_response.Bds_section.Bds_on_section getForum(int position) {
            return forums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ForumViewHolder forumViewHolder;
            // Inflates a row only when there is no view to reuse. The holder kept in the view's
            // tag avoids a findViewById on each rebind.
            if (convertView == null) {
                forumViewHolder = new ForumViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_forum_grid, null);
                forumViewHolder.forumName = (TextView) convertView.findViewById(R.id.tv_forum);
                convertView.setTag(forumViewHolder);
            } else {
                forumViewHolder = (ForumViewHolder) convertView.getTag();
            }
            ChannelInfo.Success_response.Bds_section.Bds_on_section forum = getForum(position);
            forumViewHolder.forumName.setText(forum.getBd_name());
            return convertView;
        }

        class ForumViewHolder {
            TextView forumName;
        }
    }
}
