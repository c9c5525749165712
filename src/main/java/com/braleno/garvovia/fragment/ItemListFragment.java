/*
 * Shows a list of community boards fetched from the server and keeps the selected board in step
 * with other screens over EventBus. An EmptyMessage that is not flagged as an activity event
 * stores its fid and calls loadHomePage with its grade id. loadHomePage builds the request
 * parameters and posts them. On success it rebuilds boardIds from the response, puts a "更多" entry
 * at position 0 and marks one board as selected, which it posts. It then posts an ItemListEvent,
 * and this fragment's own onItemListEvent binds that event's list to the ListView. onCreateView
 * must run before any event arrives, because it sets listView and focusGrade.
 */
package com.braleno.garvovia.fragment;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A fragment representing a list of Items.
 */
public class ItemListFragment extends Fragment {
	/**
	 * Captured in onAttach so onCreateView can read preferences before the fragment has an
	 * activity reference.
	 */
	private Context context;
	/**
	 * Replaced by the locally selected channels whenever no token is stored.
	 */
	ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();
	/**
	 * The fid from the last EmptyMessage. When non-empty it is sent to the server, and the board
	 * the server flags as selected is kept instead of forcing the first one.
	 */
	private String fid;
	private CommunityBoardAdapter adapter;
    private ListView listView;
    public String uid;
    public static String emptyString="";
    public String focusGrade;
    public String[] emptyArray=new String[0];
    /**
     * Holds the local channel ids while the request is built, then the response fids, which go
     * into the position-0 entry.
     */
    private ArrayList<String> boardIds =new ArrayList<String>();
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View  root = inflater.inflate(R.layout.fragment_item_list, container,false);
        x.view().inject(this, root);
        listView=(ListView) root.findViewById(R.id.item_list);
        // Read once per view creation and sent as eduId. It is also the fallback gradeId when a
        // message carries no grade.
        focusGrade=SharedPrefs.getConfigString(context, "focus_grade", "");
        
        return root;
    }
	/**
	 * Takes one of two branches on the stored "new_token". Without a token it sends the locally
	 * selected channel ids as localboards. With a token it sends the stored uid and an empty
	 * localboards array.
	 */
	private void loadHomePage(String gradeId) {
		if (TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""))) {
			if(boardIds!=null){
				boardIds.clear();
			}
			// If the channel lookup throws, channelItems keeps its previous value.
			try {
				channelItems = (ArrayList<ChannelItem>) ChannelManager.getInstance(
						jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
			} catch (Exception e) {
			}
			if (channelItems != null && channelItems.size() > 0) {
				List<Item.Success_response.Boards> boards = new ArrayList<Item.Success_response.Boards>();
				for (int i = 0; i < channelItems.size(); i++) {
					ChannelItem channelItem = channelItems.get(i);
					Item.Success_response.Boards boards2 = new Item.Success_response.Boards("" + channelItem.getId(), channelItem.getName());
					boards.add(boards2);
					// The list was just cleared, so inserting at index i appends the ids in
					// channel order.
					boardIds.add(i, channelItem.getId() + "");
				}
			}
			JSONObject jsonObject =new JSONObject();
	        JSONArray jsonArray = new JSONArray();
	        if (boardIds != null && boardIds.size() > 0) {
        			for (int i = 0; i < boardIds.size(); i++) {
					try {
						// Ids are sent as numbers. A non-numeric id leaves its slot unset, and
						// JSONArray pads skipped indexes with null, so the ids "3", "x", "7"
						// become [3,null,7].
						jsonArray.put(i, Integer.parseInt(boardIds.get(i)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	        }
	        try {
	        	jsonObject.put("eduId", focusGrade);
				// Example: a message with an empty grade id and focusGrade "5" sends gradeId "5".
				if(TextUtils.isEmpty(gradeId)){
					jsonObject.put("gradeId",focusGrade);
				}else{
					jsonObject.put("gradeId",gradeId);
				}
				jsonObject.put("localboards", jsonArray);
				jsonObject.put("siteId", SharedPrefs.getConfigString(getActivity(), "city", "027"));
				if (!TextUtils.isEmpty(fid)) {
					jsonObject.put("fid", fid);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			RequestParams params = new RequestParams("https://th7.forum-host.example/index.php/Port_v2/Community/getNewClassHomePage");
	    	params.addBodyParameter("params", jsonObject.toString());
	    	HttpRequestManager.request(params, new RequestCallback() {
				@Override
				public void onSuccess(String result) {
					// An unparsable body or a missing success_response only dismisses the loading
					// dialog and shows a toast. The list is left as it was.
					Item item=JsonUtil.fromJson2(result, Item.class);
					Item.Success_response success_response=null;
					if(item!=null){
						success_response=item.getSuccess_response();
					}
					if(success_response==null){
						DialogUtils.dismissLoadingDialog(getActivity());
						Toast.makeText(getActivity(), "未接到参数，请稍后再试", Toast.LENGTH_SHORT).show();
					}else{
						List<Item.Success_response.Boards> boards = success_response.getBoards();
						// boardIds now mirrors the response's board fids in order, before the
						// extra entry is added, so that entry's id list does not include itself.
						boardIds.clear();
						for (int i = 0; i < boards.size(); i++) {
							boardIds.add(i,boards.get(i).getFid());
						}
						if (!TextUtils.isEmpty(fid)) {
							// The extra entry always sits at position 0, and onItemListEvent
							// treats that position as the chooser row.
							boards.add(0, new Item.Success_response.Boards(boardIds,"更多","0"));
							// Only the first board flagged "1" is posted as the selection, after
							// its activity flag is cleared.
							for (Item.Success_response.Boards boards2 : boards) {
								if(boards2.getIsSelect().equals("1")){
									boards2.setActivity(false);
									EventBus.getDefault().post(boards2);
									break;
								}
							}
						}else{
							boards.add(0, new Item.Success_response.Boards(boardIds,"更多","0"));
							// Without a fid, the first real board (index 1 after the insert)
							// becomes the selection. The size check covers an empty response,
							// where only the extra entry exists.
							if (boards.size() > 1) {
								boards.get(1).setIsSelect("1");
								EventBus.getDefault().post(boards.get(1));
							}
						}
						// Posted with the activity flag false, so this fragment's onItemListEvent
						// accepts it and rebuilds the adapter.
						EventBus.getDefault().post(new Event.ItemListEvent(boards,false));
					}
				}

				@Override
				public void onError(String ex) {
					// A detached fragment has no activity to show a dialog or toast on, so nothing
					// is done.
					if (getActivity() == null) {
						return;
					}
					DialogUtils.dismissLoadingDialog(getActivity());
					Toast.makeText(getActivity(), "网络链接失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinished() {
					
				}
			});
			
			
		}else{
			
			// Token branch: the request carries uid from "new_uid", and localboards stays an empty
			// array.
			JSONObject jsonObject =new JSONObject();
	        JSONArray jsonArray = new JSONArray();
			try {
				if(!TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""))){
					uid = SharedPrefs.getConfigString(getActivity(), "new_uid","");
					jsonObject.put("uid", uid);
	        	}
	        	jsonObject.put("eduId", focusGrade);
				if(TextUtils.isEmpty(gradeId)){
					jsonObject.put("gradeId",focusGrade);
				}else{
					jsonObject.put("gradeId",gradeId);
				}
				jsonObject.put("siteId", SharedPrefs.getConfigString(getActivity(), "city", "027"));
				jsonObject.put("localboards", jsonArray);
				if (!TextUtils.isEmpty(fid)) {
					jsonObject.put("fid", fid);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			RequestParams params = new RequestParams("https://th7.forum-host.example/index.php/Port_v2/Community/getNewClassHomePage");
	    	params.addBodyParameter("params", jsonObject.toString());
	    	HttpRequestManager.request(params, new RequestCallback() {
				@Override
				public void onSuccess(String result) {
					// Response handling is the same as in the token-less branch.
					Item item=JsonUtil.fromJson2(result, Item.class);
					Item.Success_response success_response=null;
					if(item!=null){
						success_response=item.getSuccess_response();
					}
					if(success_response==null){
						DialogUtils.dismissLoadingDialog(getActivity());
						Toast.makeText(getActivity(), "未接到参数，请稍后再试", Toast.LENGTH_SHORT).show();
					}else{
						List<Item.Success_response.Boards> boards = success_response.getBoards();
						boardIds.clear();
						for (int i = 0; i < boards.size(); i++) {
							boardIds.add(i,boards.get(i).getFid());
						}
						if (!TextUtils.isEmpty(fid)) {
							boards.add(0, new Item.Success_response.Boards(boardIds,"更多","0"));
							for (Item.Success_response.Boards boards2 : boards) {
								if(boards2.getIsSelect().equals("1")){
									boards2.setActivity(false);
									EventBus.getDefault().post(boards2);
									break;
								}
							}
						}else{
							boards.add(0, new Item.Success_response.Boards(boardIds,"更多","0"));
							if (boards.size() > 1) {
								boards.get(1).setIsSelect("1");
								EventBus.getDefault().post(boards.get(1));
							}
						}
						EventBus.getDefault().post(new Event.ItemListEvent(boards,false));
					}
				}
				@Override
				public void onError(String ex) {
					if (getActivity() == null) {
						return;
					}
					DialogUtils.dismissLoadingDialog(getActivity());
					Toast.makeText(getActivity(), "网络链接失败", Toast.LENGTH_SHORT).show();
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
		// Registered for the fragment's whole lifetime, so the board events it posts come back to
		// it.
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
	public void onItemListEvent(Event.ItemListEvent event) {
		// Events flagged as activity events are meant for other receivers and are ignored here.
		if (!event.isActivity()) {
			this.adapter = new CommunityBoardAdapter(getActivity(), event.getItems(), false);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is the inserted "更多" entry, which opens the chooser screen with
					// request code 1.
					if (position == 0) {
						Intent intent = new Intent(getActivity(), NewChooseItemActivity.class);
						startActivityForResult(intent, 1);
					} else {
						// Any other row is highlighted and its board is posted for other
						// subscribers.
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(listView.getItemAtPosition(position));
					}
				}
			});
		}
	}

	@Subscribe
	public void onEmptyMessage(EmptyMessage message) {
		if(message.isActivity()){
			return;
		}
		SharedPrefs.getConfigString(getActivity(), "city",
                "027");
		// fid must be stored before the load, because both the request and the selection logic
		// read it.
		this.fid=message.fid;
		loadHomePage(message.getGradeId());
	}
}
