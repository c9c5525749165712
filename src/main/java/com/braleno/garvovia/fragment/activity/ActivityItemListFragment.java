/*
 * Loads the forum boards for the activity section and shows them in a ListView, using EventBus
 * both to start loading and to deliver the result. An EmptyMessage flagged as activity stores its
 * fid and calls loadBoards. With no stored token, loadBoards sends the locally selected channel
 * ids; otherwise it sends the stored uid. The returned boards get an "更多+" entry at index 0, and
 * in some cases an "全部" entry holding all fids. They are posted as an ItemListEvent, which this
 * fragment receives to build the adapter.
 */
package com.braleno.garvovia.fragment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melsalio.jiazhan100.NewChooseItemActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.adapter.CommunityBoardAdapter;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.entity.Event;
import com.braleno.garvovia.entity.Item;
import com.braleno.garvovia.entity.message.EmptyMessage;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ChannelManager;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.http.RequestParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityItemListFragment extends Fragment {
    private Context context;
    /**
     * Replaced by the selected channels from ChannelManager on the path without a token; if that
     * lookup throws, it keeps its previous contents.
     */
    ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();
    private CommunityBoardAdapter boardAdapter;
    private ListView listView;
    public String uid;
    public String eduId;
    public static String defaultValue = "";
    /**
     * Board id taken from the last activity EmptyMessage; when non-empty it is sent to the server
     * and changes which extra entries are added to the response.
     */
    private String fid;
    public String[] fidArray = {};
    /**
     * Board ids as strings, refilled from local channels before a request and from the server's
     * boards after a response. This same list instance is passed to the "全部" board and to
     * Event.InitFids.
     */
    private ArrayList<String> fidList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for preference reads, toasts, the adapter and intents, since callbacks run outside
        // the attach call.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item_list, container, false);
        // xUtils view injection on this fragment with the inflated root; the ListView itself is
        // still looked up by id on the next line.
        x.view().inject(this, v);
        listView = (ListView) v.findViewById(R.id.item_list);
        // Read once per view creation, so a later change to "focus_grade" only reaches requests
        // after the view is recreated.
        eduId = SharedPrefs.getConfigString(context, "focus_grade", "");
        return v;
    }

    /**
     * Picks one of two request shapes by whether "new_token" is empty. Both post to the same
     * endpoint, and both finish by posting an ItemListEvent.
     */
    private void loadBoards() {
        // An empty token takes the branch that builds "localboards" from the channels chosen on
        // this device.
        if (TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""))) {
            if (fidList != null) {
                fidList.clear();
            }
            try {
                // Any exception here is swallowed, so the loop below runs on whatever channelItems
                // already held.
                channelItems = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
            } catch (Exception e) {

            }
            List<Item.Success_response.Boards> boards = new ArrayList<>();
            if (channelItems != null && channelItems.size() > 0) {
                for (int i = 0; i < channelItems.size(); i++) {
                    ChannelItem channelItem = channelItems.get(i);
                    Item.Success_response.Boards board = new Item.Success_response.Boards("" + channelItem.getId(), channelItem.getName());
                    boards.add(board);
                    // fidList was just cleared, so inserting at i appends ids in channel order.
                    fidList.add(i, "" + channelItem.getId());
                }

            }

            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (fidList != null && fidList.size() > 0) {
                for (int i = 0; i < fidList.size(); i++) {
                    try {
                        // Each id is sent as an int. Because put uses the index, an id that fails
                        // to parse leaves a null in its slot, and the later ids keep their
                        // positions.
                        jsonArray.put(i, Integer.parseInt(fidList.get(i)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                json.put("eduId", eduId);
                json.put("localboards", jsonArray);
                // siteId comes from the "city" preference, defaulting to "027" when unset.
                json.put("siteId", SharedPrefs.getConfigString(this.context, "city", "027"));
                // fid is sent only when an EmptyMessage supplied one.
                if (!TextUtils.isEmpty(fid)) {
                    json.put("fid", fid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final RequestParams request = new RequestParams("https://forum.example/index.php/Port_v2/Community/getNewClassHomePage");
            // The whole JSON object travels as one form field named "params".
            request.addBodyParameter("params", json.toString());
            HttpRequestManager.post(request, new RequestCallback() {
                @Override
                public void onError(String error) {
                    // On a network error, the loading dialog is dismissed and a failure toast
                    // shown; no event is posted, so the list keeps its old content.
                    DialogUtils.dismissLoadingDialog(context);
                    Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String json) {
                    // A parse that returns null and a response without success_response both end
                    // in the same toast.
                    Item item = JsonUtil.fromJson2(json, Item.class);
                    Item.Success_response success_response = null;
                    if (item != null) {
                        success_response = item.getSuccess_response();
                    }

                    if (success_response == null) {
                        Toast.makeText(context, "未接到参数，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        List<Item.Success_response.Boards> boards = success_response.getBoards();
                        // The local ids sent in the request are replaced by the fids the server
                        // returned, in the server's order.
                        fidList.clear();
                        for (int i = 0; i < boards.size(); i++) {
                            boards.get(i).setActivity(true);
                            fidList.add(i, boards.get(i).getFid());
                        }

                        if (!TextUtils.isEmpty(fid)) {
                            // The id is the board count before the insert: with 5 server boards,
                            // "更多+" gets id "6" and isSelect "0", and it sits at index 0, where
                            // the click handler opens the chooser.
                            boards.add(0, new Item.Success_response.Boards("" + (boards.size() + 1), "更多+", "0"));
                            boards.get(0).setActivity(true);

                            // For fid "355" no "全部" entry is added, so index 1 is the first server
                            // board.
                            if (!"355".equals(ActivityItemListFragment.this.fid)) {
                                boards.add(1, new Item.Success_response.Boards(fidList, "全部", "0"));
                                boards.get(1).setActivity(true);
                            }

                            // Only the first board whose isSelect is "1" is posted, so at most one
                            // board is announced as the selection.
                            for (Item.Success_response.Boards b : boards) {
                                if (b.getIsSelect().equals("1")) {
                                    b.setActivity(true);
                                    EventBus.getDefault().post(b);
                                    break;
                                }
                            }
                        } else {
                            // Without a fid, "全部" carries every returned fid and isSelect "1", and
                            // instead of a single board an InitFids event with the full fid list
                            // is posted.
                            boards.add(0, new Item.Success_response.Boards("" + (boards.size() + 1), "更多+", "0"));
                            boards.add(1, new Item.Success_response.Boards(fidList, "全部", "1"));
                            boards.get(0).setActivity(true);
                            boards.get(1).setActivity(true);

                            EventBus.getDefault().post(new Event.InitFids(fidList, true));
                        }

                        // The activity flag is true, so onItemListEvent in this fragment rebuilds
                        // the adapter from these boards.
                        EventBus.getDefault().post(new Event.ItemListEvent(boards, true));
                    }
                }

                @Override
                public void onFinished() {

                }
            });


        } else {
            System.out.println("已登录:从服务器获取列表数据");
            // This path always sends an empty "localboards" array and relies on uid instead.
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                if (!TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""))) {
                    // The uid read here is also kept in the public field.
                    uid = SharedPrefs.getConfigString(context, "new_uid", "");
                    json.put("uid", uid);
                }
                json.put("eduId", eduId);
                json.put("siteId", SharedPrefs.getConfigString(context, "city", "027"));
                json.put("localboards", jsonArray);
                if (!TextUtils.isEmpty(fid)) {
                    json.put("fid", fid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final RequestParams request = new RequestParams("https://forum.example/index.php/Port_v2/Community/getNewClassHomePage");
            request.addBodyParameter("params", json.toString());
            HttpRequestManager.post(request, new RequestCallback() {
                @Override
                public void onError(String error) {
                    DialogUtils.dismissLoadingDialog(context);
                    Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String json) {
                    Item item = JsonUtil.fromJson2(json, Item.class);
                    Item.Success_response success_response = null;
                    if (item != null) {
                        success_response = item.getSuccess_response();
                    }

                    if (success_response == null) {
                        Toast.makeText(context, "未接到参数，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        List<Item.Success_response.Boards> boards = success_response.getBoards();
                        fidList.clear();
                        for (int i = 0; i < boards.size(); i++) {
                            boards.get(i).setActivity(true);
                            fidList.add(i, boards.get(i).getFid());
                        }
                        if (!TextUtils.isEmpty(fid)) {

                            // Unlike the path without a token, no "全部" entry is added here when a
                            // fid is set.
                            boards.add(0, new Item.Success_response.Boards("" + (boards.size() + 1), "更多+", "0"));
                            boards.get(0).setActivity(true);

                            for (Item.Success_response.Boards b : boards) {
                                if (b.getIsSelect().equals("1")) {
                                    b.setActivity(true);
                                    EventBus.getDefault().post(b);
                                    break;
                                }
                            }
                        } else {

                            // After the insert, index 1 is the first server board, and it becomes
                            // the selection. With no boards from the server, nothing is selected.
                            boards.add(0, new Item.Success_response.Boards("" + (boards.size() + 1), "更多+", "0"));
                            boards.get(0).setActivity(true);
                            if (boards.size() > 1) {
                                boards.get(1).setIsSelect("1");
                                EventBus.getDefault().post(boards.get(1));
                            }
                        }

                        EventBus.getDefault().post(new Event.ItemListEvent(boards, true));
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing in onCreate and unsubscribing in onDestroy pairs the two calls over the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onItemListEvent(final Event.ItemListEvent event) {
        // Events whose activity flag is false are ignored. Otherwise a new adapter replaces the
        // old one, and setOnItemClickListener replaces the previous listener.
        if (event.isActivity()) {
            boardAdapter = new CommunityBoardAdapter(context, event.getItems(), false);
            listView.setAdapter(boardAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Index 0 is the "更多+" entry inserted by loadBoards, so it opens the chooser
                    // instead of selecting a board.
                    if (position == 0) {
                        Intent intent = new Intent(context, NewChooseItemActivity.class);
                        // Request code 1 is used for the chooser screen.
                        startActivityForResult(intent, 1);
                    } else {
                        // The tapped row is marked selected, and the board object at that position
                        // is posted for other subscribers.
                        boardAdapter.setSelectedPosition(position);
                        boardAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(listView.getItemAtPosition(position));
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEmptyMessage(EmptyMessage message) {
        // Only EmptyMessages flagged as activity trigger a reload.
        if (message.isActivity()) {
            String city = SharedPrefs.getConfigString(context, "city", "027");
            // fid must be set before loadBoards, which reads it to build the request and to choose
            // the extra entries.
            fid = message.fid;
            loadBoards();
        }
    }
}
