/*
 * Lists schools for one education level and area, lets the user narrow the list with a two-level
 * picker, and lets them open a school's detail page or build a comparison set. onCreate loads the
 * saved comparison entries and calls requestClassify. A successful classify response seeds eduId
 * and areaId and calls requestAttentionSchools. That request's responses reach the handler, which
 * builds the adapter on the first load and swaps the data in on later loads. Picker choices and
 * returns from the detail, compare or login screens run the request again. Comparison entries are
 * strings of the form schoolId:name%type, held in compareList and written back to the
 * "compare_school" preference after each change.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.SchoolAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.Area;
import com.braleno.garvovia.entity.AttentionInfo;
import com.braleno.garvovia.entity.Edu;
import com.braleno.garvovia.entity.FilterCondition;
import com.braleno.garvovia.entity.School;
import com.braleno.garvovia.entity.SchoolClassify;
import com.braleno.garvovia.entity.SchoolClassifyInfo;
import com.braleno.garvovia.entity.SchoolInfo;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.model.ListItem;
import com.braleno.garvovia.util.ApiUrls;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import com.bigkoo.pickerview.OptionsPickerView;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_all_school)
public class
AllSchoolActivity extends BaseActivity {

	/**
	 * List mode handed to SchoolAdapter; showSchools is only called here with TYPE_ALL.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_FOLLOWED = 1;

	@ViewInject(R.id.tb_school)
	private RelativeLayout tbSchool;
	@ViewInject(R.id.tv_chosen_school)
	private TextView tvChosenSchool;
	@ViewInject(R.id.choose_arrow)
	private ImageView chooseArrow;
	@ViewInject(R.id.lv_att)
	private ListView lvAtt;
	@ViewInject(R.id.tv_compare)
	private TextView tvCompare;
	@ViewInject(R.id.compare_school_count)
	private TextView compareSchoolCount;

	OptionsPickerView pickerView;

	private List<ListItem> itemsA;
	private List<ListItem> itemsB;
	private String title;

	private int chosenClassify = 0;

	private String uid;

	private ArrayList<School> schools;
	private ArrayList<Edu> edus;
	private ArrayList<Area> areas;
	private Gson gson;
	private SchoolAdapter adapter;
	private ArrayList<View> views = new ArrayList<>();

	private String compareSchool;
	/**
	 * Comparison entries, each "schoolId:schoolName%schoolType": for example, id 12, name A and
	 * type 2 give "12:A%2". The list is kept in step with the "compare_school" preference.
	 */
	private ArrayList<String> compareList = new ArrayList<>();

	/**
	 * Stays 0 until the first school list has been shown, and decides whether a response builds a
	 * new adapter or refreshes the existing one.
	 */
	private int loadedCount = 0;

	private SchoolClassifyInfo classifyInfo;
	private String areaName;

	private ArrayList<FilterCondition> filterConditions;
	private ArrayList<ArrayList<FilterCondition.AreaBean>> areaLists;

	private static final int MSG_FIRST_LOAD = 1000;
	private static final int MSG_REFRESH = 1002;
	public static final int MSG_UPDATE_COMPARE = 1005;
	public static final int MSG_ADAPTER_ACTION = 1006;

	/**
	 * Current filter sent with each list request: set first from the classify response and then
	 * from picker choices.
	 */
	private int eduId;
	private int areaId;
	private String gradeId;

	private static final int REQUEST_SCHOOL_INFO = 101;
	private static final int REQUEST_COMPARE = 102;
	public static final int REQUEST_LOGIN = 103;

	/**
	 * Mirrors the "isLoading" preference; when it is true, the "new_uid" preference is sent as uid
	 * with list requests.
	 */
	private boolean isLoading = false;

	/**
	 * Receives list results from the network callbacks and MSG_UPDATE_COMPARE toggles, and is also
	 * handed to SchoolAdapter, so list and adapter updates run here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			switch (msg.what) {
				// The first load creates the adapter, so every later case that touches adapter
				// depends on this one having run.
				case MSG_FIRST_LOAD:
					bundle = msg.getData();
					schools = (ArrayList<School>) bundle.getSerializable("School");
					showSchools(schools, TYPE_ALL);
					break;
				// A refresh keeps the existing adapter and replaces its data, re-marking each
				// school whose id matches the part of an entry before the first ':'.
				case MSG_REFRESH:
					schools = (ArrayList<School>) msg.getData().getSerializable("School");
					if (schools == null) {
						break;
					}
					for (School s : schools) {
						for (String ids : compareList) {
							if (ids.split(":")[0].equals(String.valueOf(s.getSchoolId()))) {
								s.setCompared(true);
							}
						}
					}
					if (schools != null) {
						adapter.schools = schools;
						adapter.notifyDataSetChanged();
					}
					break;
				// The bundle carries the list position, the current compare status (0 means not
				// compared yet) and the fields used to build the entry string.
				case MSG_UPDATE_COMPARE:
					bundle = msg.getData();
					int position = bundle.getInt("position");
					int status = bundle.getInt("status");
					String schoolId = bundle.getString("schoolId");
					String schoolName = bundle.getString("schoolName");
					int schoolType = bundle.getInt("schoolType");
					updateCompare(position, schoolId, status, schoolName, schoolType
					);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		// Sent as "tag" in the classify request; defaults to 1 when the caller gives no extra.
		chosenClassify = getIntent().getIntExtra("chosenClassify", 1);
		isLoading = SharedPrefs.getConfigBoolean(this, "isLoading", false);
		gradeId = SharedPrefs.getConfigString(this, "grade_id", "");
		city = SharedPrefs.getConfigString(this, "city", "027");
		compareSchool = SharedPrefs.getConfigString(this, "compare_school", "");
		compareList = SharedPrefs.splitToList(compareSchool);
		//移除初始化的空字段
		if (TextUtils.isEmpty(compareList.get(0))) {
			compareList.remove(0);
		}
		//若无对比学校则隐藏对比数量
		if (compareList.size() == 0) {
			compareSchoolCount.setVisibility(View.GONE);
		} else {
			compareSchoolCount.setVisibility(View.VISIBLE);
			compareSchoolCount.setText(String.valueOf(compareList.size()));
		}

		// Starts the load chain: the classify response fills in the filter and then triggers the
		// first school request.
		requestClassify();
		setItemClickListener();
	}

	private String city;

	@Event(value = {R.id.tb_school, R.id.back, R.id.rl_compare_layout})
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.tb_school:
				// classifyInfo is set only after a successful classify response, so the picker
				// cannot open before the filter tree exists.
				if (classifyInfo != null) {
					showClassifyPicker();
				}
				break;
			case R.id.back:
				finish();
				break;
			case R.id.rl_compare_layout:
				openCompare();
				break;
		}
	}

	private void showClassifyPicker() {
		pickerView = new OptionsPickerView<>(this);
		// Builds two parallel lists, where filterConditions[i] is an education level and
		// areaLists[i] holds its areas, so the picker's two indexes map straight back to both.
		filterConditions = new ArrayList<>();
		areaLists = new ArrayList<>();
		for (int i = 0; i < classifyInfo.getFilter_condition().size(); i++) {
			filterConditions.add(classifyInfo.getFilter_condition().get(i));
			ArrayList<FilterCondition.AreaBean> areas = new ArrayList<>();
			for (FilterCondition.AreaBean area : classifyInfo.getFilter_condition().get(i).getArea()) {
				areas.add(area);
			}
			areaLists.add(areas);
		}
		pickerView.setPicker(filterConditions, areaLists, true);
		pickerView.setTitle("选择分类");
		pickerView.setCyclic(false);
		pickerView.setSelectOptions(0, 0);
		pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3) {
				//返回的分别是三个级别的选中位置
				eduId = filterConditions.get(options1).getEduId();
				// options1 picks the level and options2 an area within it: for example, (1, 2)
				// takes the third area of the second level.
				areaId = areaLists.get(options1).get(options2).getAreaId();
				areaName = areaLists.get(options1).get(options2).getAreaName();
				// Reloads with the new filter; loadedCount is already nonzero here, so the result
				// refreshes the list and the header text.
				requestAttentionSchools();
			}
		});
		pickerView.show();

	}

	private void requestClassify() {
		JSONObject object = new JSONObject();
		try {
			object.put("tag", chosenClassify);
			object.put("siteId", city);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams(ApiUrls.SCHOOL_CLASSIFY);
		params.addBodyParameter("params", object.toString());
		HttpRequestManager.request(params, new RequestCallback() {
			@Override
			public void onSuccess(String response) {
				SchoolClassify schoolClassify = gson.fromJson(response, SchoolClassify.class);
				// Status 1 means success; any other value shows the server's error message and no
				// school request is made.
				if (schoolClassify.getStatus() == 1) {
					classifyInfo = schoolClassify.getSuccess_response();
					tvChosenSchool.setText(classifyInfo.getChoosedGradeName() + "\t全部分类");
					// The first request uses the server's chosen level with areaId 0, shown with
					// the all-categories label.
					areaName = "全部分类";
					eduId = classifyInfo.getChoosedEduId();
					areaId = 0;
					requestAttentionSchools();
				} else {
					Toast.makeText(AllSchoolActivity.this, schoolClassify.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String message) {
				Toast.makeText(AllSchoolActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 获取年级信息，种类信息，学校信息
	 */
	private void requestSchools() {
		DialogUtils.showLoadingDialog(this);
		JSONObject params = new JSONObject();
		try {
			// Uses the same uid rule as requestAttentionSchools.
			if (isLoading) {
				uid = SharedPrefs.getConfigString(this, "new_uid", "");
				params.put("uid", uid);
			}
			params.put("gradeLevel", gradeId);
			params.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//网络请求
		RequestParams httpRequest = new RequestParams(ApiUrls.SCHOOL_LIST);
		httpRequest.addBodyParameter("params", params.toString());
		HttpRequestManager.request(httpRequest, new RequestCallback() {
			@Override
			public void onSuccess(String json) {
				DialogUtils.dismissLoadingDialog(AllSchoolActivity.this);
				SchoolInfo schoolInfo = gson.fromJson(json, SchoolInfo.class);
				if (schoolInfo.getStatus() == 1) {
					LogUtil.d("schoolInfo=" + json);
					Bundle bundle = null;
					Message message = handler.obtainMessage();
					bundle = new Bundle();
					bundle.putSerializable("Edu", schoolInfo.getSuccess_response().getEdu());
					bundle.putSerializable("Area", schoolInfo.getSuccess_response().getArea());
					bundle.putSerializable("School", schoolInfo.getSuccess_response().getSchool());
					bundle.putString("title", schoolInfo.getSuccess_response().getChoosedGradeName());
					message.setData(bundle);
					handler.sendMessage(message);
					if (loadedCount == 0) {
						loadedCount++;
						message.what = MSG_FIRST_LOAD;
					} else {
						message.what = MSG_REFRESH;
					}
				} else {
					if (schoolInfo.getError_response().getCode() == 901) {
					}
					Toast.makeText(AllSchoolActivity.this, schoolInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String message) {
				DialogUtils.dismissLoadingDialog(AllSchoolActivity.this);
				Toast.makeText(AllSchoolActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Fetches schools for the current eduId, areaId and city and passes them to the handler, with
	 * loadedCount choosing between first load and refresh.
	 */
	private void requestAttentionSchools() {
		JSONObject params = new JSONObject();
		try {
			if (isLoading) {
				uid = SharedPrefs.getConfigString(this, "new_uid", "");
				params.put("uid", uid);
			}
			params.put("eduId", String.valueOf(eduId));
			params.put("areaId", String.valueOf(areaId));
			params.put("siteId", city);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("params=" + params.toString());
		//网络请求
		RequestParams httpRequest = new RequestParams(ApiUrls.SCHOOL_LIST);
		httpRequest.addBodyParameter("params", params.toString());
		HttpRequestManager.request(httpRequest, new RequestCallback() {
			@Override
			public void onSuccess(String json) {
				AttentionInfo attentionInfo = gson.fromJson(json, AttentionInfo.class);
				// A missing body or success_response ends the callback with no message to the
				// user.
				if (attentionInfo == null || attentionInfo.getSuccess_response() == null) {
					return;
				}
				Bundle bundle;
				Message message = handler.obtainMessage();
				// After the first load, also rewrites the header with the chosen level's name and
				// areaName, found by matching eduId against the filter tree.
				if (loadedCount != 0) {
					bundle = new Bundle();
					bundle.putSerializable("School", attentionInfo.getSuccess_response());
					message.setData(bundle);
					message.what = MSG_REFRESH;
					handler.sendMessage(message);
					for (FilterCondition condition : classifyInfo.getFilter_condition()) {
						if (condition.getEduId() == eduId) {
							tvChosenSchool.setText(condition.getEduName() + "\t" + areaName);
							break;
						}
					}

				} else {
					// Incremented before the message is sent, so a later response takes the
					// refresh path.
					loadedCount++;

					bundle = new Bundle();
					bundle.putSerializable("School", attentionInfo.getSuccess_response());
					message.what = MSG_FIRST_LOAD;
					message.setData(bundle);
					handler.sendMessage(message);

				}
			}

			@Override
			public void onError(String message) {
				Toast.makeText(AllSchoolActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Marks schools already in compareList, then builds a new adapter bound to this handler and
	 * replaces the ListView's adapter.
	 */
	private void showSchools(ArrayList<School> school, int type) {
		//标记已加入对比的学校
		for (School s : school) {
			for (String ids : compareList) {
				if (ids.split(":")[0].equals(String.valueOf(s.getSchoolId()))) {
					s.setCompared(true);
				}
			}
		}
		adapter = new SchoolAdapter(school, AllSchoolActivity.this, type, handler);
		lvAtt.setAdapter(adapter);

	}

	private void setItemClickListener() {
		lvAtt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//老版学校
				Intent intent;
				// Reads the tapped school from the adapter's current data. Version 0 schools open
				// the older detail screen with every display field passed as an extra; others open
				// the newer screen with only the id. Both return here through REQUEST_SCHOOL_INFO.
				if (((School) adapter.getSchools().get(position)).getVersion() == 0) {
					intent = new Intent(AllSchoolActivity.this, SchoolInfoActivity.class);
					intent.putExtra("schoolId", ((School) adapter.getSchools().get(position)).getSchoolId());
					intent.putExtra("schoolName", ((School) adapter.getSchools().get(position)).getSchoolName());
					intent.putExtra("schoolIcon", ((School) adapter.getSchools().get(position)).getIcon());
					intent.putExtra("schoolThreads", ((School) adapter.getSchools().get(position)).getThreads());
					intent.putExtra("followStatus", ((School) adapter.getSchools().get(position)).getFollow_status());
					intent.putExtra("followNum", ((School) adapter.getSchools().get(position)).getFollow_num());
					intent.putExtra("description", ((School) adapter.getSchools().get(position)).getDescription());
					intent.putExtra("schoolType", "" + ((School) adapter.getSchools().get(position)).getSchool_season());
				}
				//新版学校
				else {
					intent = new Intent(AllSchoolActivity.this, NewSchoolInfoActivity.class);
					intent.putExtra("schoolId", ((School) adapter.getSchools().get(position)).getSchoolId());
				}


				startActivityForResult(intent, REQUEST_SCHOOL_INFO);
			}
		});
	}

	private void openCompare() {
		// Rereads the saved entries instead of using compareList; fewer than two entries keeps the
		// compare screen from opening.
		compareSchool = SharedPrefs.getConfigString(this, "compare_school", "");
		if (SharedPrefs.splitToList(compareSchool).size() < 2) {
			Toast.makeText(AllSchoolActivity.this, "请至少选择两所学校进行对比", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(AllSchoolActivity.this, SchoolCompareActivity.class);
		startActivityForResult(intent, REQUEST_COMPARE);
	}

	private void updateCompare(int position, String schoolId, int status, String schoolName, int schoolType
	) {
		// Builds the same format stored in compareList: for example, ("12", "A", 2) gives
		// "12:A%2".
		String compareSchool = schoolId + ":" + schoolName + "%" + String.valueOf(schoolType);
		// Status 0 adds the school; any other status removes it.
		if (status == 0) {
			// Ten entries is the overall cap; at that size the add is refused, though the saved
			// string is still rewritten below.
			if (compareList.size() >= 10) {
				Toast.makeText(AllSchoolActivity.this, "最多只能添加十所学校加入对比", Toast.LENGTH_SHORT).show();
			} else {
				//已经添加五所同类型的学校，则不允许再添加
				int temp = 0;
				// Counts entries whose type (the text after '%' in the part after ':') equals
				// schoolType; five matches refuse the add and return before saving.
				for (String ids : compareList) {
					if (ids.split(":")[1].split("%")[1].equals(String.valueOf(schoolType
					))) {
						temp++;
					}
				}
				if (temp >= 5) {
					Toast.makeText(AllSchoolActivity.this, "同一类型最多只能添加五所学校加入对比", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(AllSchoolActivity.this, "加入对比成功", Toast.LENGTH_SHORT).show();
				adapter.schools.get(position).setCompared(true);
				// The contains check keeps a repeated add from creating a duplicate entry.
				if (!compareList.contains(compareSchool)) {
					compareList.add(compareSchool);
				}
			}
		} else {
			Toast.makeText(AllSchoolActivity.this, "取消对比成功", Toast.LENGTH_SHORT).show();
			adapter.schools.get(position).setCompared(false);
			for (int i = 0; i < compareList.size(); i++) {
				if (compareList.get(i).equals(compareSchool)) {
					compareList.remove(i);
					// Stepping back after a removal means the element that shifted into index i
					// also gets checked.
					i--;
				}
			}
		}
		// Every change is persisted, so the compare check in openCompare and later reloads read
		// the same set.
		this.compareSchool = SharedPrefs.joinToString(compareList);
		SharedPrefs.putConfigString(AllSchoolActivity.this, "compare_school", this.compareSchool);
		//若无对比学校则隐藏对比数量
		if (compareList.size() == 0) {
			compareSchoolCount.setVisibility(View.GONE);
		} else {
			compareSchoolCount.setVisibility(View.VISIBLE);
			compareSchoolCount.setText(String.valueOf(compareList.size()));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resets each loaded school's compared flag from compareList, matching on the id before ':';
	 * does nothing until an adapter exists.
	 */
	private void refreshCompareState() {
		List<String> compare = new ArrayList<>();
		for (String ids : compareList) {
			compare.add(ids.split(":")[0]);
		}
		if (adapter != null) {
			//将所有的学校的对比状态设置为未对比
			if (compareList.size() == 0) {
				for (int i = 0; i < adapter.schools.size(); i++) {
					adapter.schools.get(i).setCompared(false);
				}
				adapter.notifyDataSetChanged();
			} else {
				//更新列表中的对比状态
				for (int i = 0; i < adapter.schools.size(); i++) {
					if (compare.contains(String.valueOf(adapter.schools.get(i).getSchoolId()))) {
						adapter.schools.get(i).setCompared(true);
					} else {
						adapter.schools.get(i).setCompared(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_SCHOOL_INFO:
				// There is no break here, so after the list reload the compare refresh below also
				// runs for this request.
				requestAttentionSchools();
			case REQUEST_COMPARE:
				//刷新对比学校列表
				compareSchool = SharedPrefs.getConfigString(this, "compare_school", "");
				compareList = SharedPrefs.splitToList(compareSchool);
				if (compareList.get(0).equals("")) {
					compareList.remove(0);
				}
				//若无对比学校则隐藏对比数量
				if (compareList.size() == 0) {
					compareSchoolCount.setVisibility(View.GONE);
				} else {
					compareSchoolCount.setVisibility(View.VISIBLE);
					compareSchoolCount.setText(String.valueOf(compareList.size()));
				}
				refreshCompareState();
				break;
			case REQUEST_LOGIN:
				// Rereads the login flag, so the reload includes uid when the flag is now set.
				isLoading = SharedPrefs.getConfigBoolean(this, "isLoading", false);
				requestAttentionSchools();
				break;
		}
	}

}
