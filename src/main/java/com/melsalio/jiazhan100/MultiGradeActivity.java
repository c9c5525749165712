/*
 * Lets the user pick one to three grades from a list fetched from the server, then saves the
 * picked ids as one comma-separated config string under "grade_id". onCreate reads the changeGrade
 * extra and, in that mode, the ids already stored. loadGrades posts the request, and on success
 * showGrades marks the stored ids as clicked before handing the list to the adapter.
 * collectSelectedIds later reads the isclick flags on those same GradeClassify objects. In
 * changeGrade mode the grade names go back to the caller as a result; otherwise MainActivity is
 * started.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.braleno.garvovia.adapter.GradeListAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.GradeClassify;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_multigrade)
public class MultiGradeActivity extends Activity {
	private GradeListAdapter adapter;
	private Gson gson;
	/**
	 * Replaced by the server's list on success; if loading fails it stays empty, so btn_next then
	 * finds no selection and shows the "choose" toast.
	 */
	private List<GradeClassify> gradeClassifies = new ArrayList<GradeClassify>();
	@ViewInject(R.id.grade_list)
	private ListView gradeList;
	/**
	 * Rebuilt from the isclick flags on every press of btn_next.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();
	/**
	 * True when a caller is waiting for a result to change grades, rather than this screen coming
	 * before MainActivity.
	 */
	private boolean changeGrade = false;
	/**
	 * Set only in changeGrade mode; for example a stored "2,5" splits to {"2","5"}, and an empty
	 * stored string gives {""}, which matches no sid.
	 */
	private String[] gradeIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Intent intent  = getIntent();
		changeGrade = intent.getBooleanExtra("changeGrade", false);
		
		if(changeGrade){
			gradeIds = SharedPrefs.getConfigString(this, "grade_id", "").split(",");
		}

		gson = new Gson();
		loadGrades();
	}

	private void loadGrades() {
		RequestParams request = new RequestParams(
				"https://service.example/index.php/Port_v2/Recommend/getMoreGrade");
		HttpRequestManager.post(request, new RequestCallback() {


			@Override
			public void onSuccess(String result) {
				// The cast below is unchecked and relies on the parser having built GradeClassify
				// items.
				ResponseInfo repInfo = JsonUtil.parseResponseList(result,
						GradeClassify.class);
				gradeClassifies = (List<GradeClassify>) repInfo
						.getSuccess_response();
				showGrades(gradeClassifies);

			}

			@Override
			public void onError(String result) {
				Toast.makeText(MultiGradeActivity.this, "链接失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}

		});
	}

	private void showGrades(List<GradeClassify> classifies) {
		
		// Pre-ticks the grades stored earlier so the list opens showing the current choice,
		// comparing every stored id with the sid of every entry in every classify.
		if(changeGrade){
			for(String gradeStr: gradeIds){
				for (GradeClassify classify: classifies){
					for(int i = 0; i < classify.getContent().size(); i++){
						if(gradeStr.equals(classify.getContent().get(i).getSid())){
							classify.getContent().get(i).setIsclick(true);
						}
					}
				}
			}
		}
		
		adapter = new GradeListAdapter(classifies, this);
		gradeList.setAdapter(adapter);
	}

	@Event({ R.id.back, R.id.btn_next })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_next:
			selectedIds = collectSelectedIds();
			// A selection must hold one to three ids; with zero or more than three a toast is
			// shown and the screen stays open.
			if (selectedIds.size() == 0) {
				Toast.makeText(MultiGradeActivity.this, "请选择年级",
						Toast.LENGTH_SHORT).show();
			} else if (selectedIds.size() > 3) {
				Toast.makeText(MultiGradeActivity.this, "最多只能选择三个年级",
						Toast.LENGTH_SHORT).show();
			} else {
				// For example ["2","5"] becomes "2,5", which replaces the earlier stored value.
				String ids = joinIds(selectedIds);
				SharedPrefs.putConfigString(MultiGradeActivity.this,
						"grade_id", ids);
				if(changeGrade){
					String gradeName = buildGradeNames(selectedIds);
					Intent intent = new Intent();    
					intent.putExtra("gradeName", gradeName);
					setResult(Activity.RESULT_OK,intent);
					finish();
				}else{
					Intent intent = new Intent(MultiGradeActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
				
				
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; returning true stops the default back
		// handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(changeGrade){
				Intent intent = new Intent();    
				// An empty gradeName with RESULT_OK lets the caller tell a cancelled change from a
				// real one.
				intent.putExtra("gradeName", "");
				setResult(Activity.RESULT_OK,intent);
				finish();
			}else{
				finish();
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Prefixes each id with a comma and then drops the first character, so ["2","5"] gives ",2,5"
	 * and then "2,5"; on an empty list deleteCharAt(0) throws, and onClick only calls this with
	 * one to three ids.
	 */
	private String joinIds(ArrayList<String> ids) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			sBuilder.append(",").append(ids.get(i));
		}
		sBuilder.deleteCharAt(0);
		return sBuilder.toString();

	}

	/**
	 * Walks the classifies and their content in list order, so ids come back in display order, not
	 * in click order.
	 */
	private ArrayList<String> collectSelectedIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (GradeClassify classify : gradeClassifies) {
			for (int i = 0; i < classify.getContent().size(); i++) {
				if (classify.getContent().get(i).isclick()) {
					ids.add(classify.getContent().get(i).getSid());
				}
			}
		}
		return ids;
	}
	
	/**
	 * Each name is followed by a space, so the result ends with a space; an id with no name adds
	 * just the space.
	 */
	private String buildGradeNames(ArrayList<String> ids){
		StringBuilder sb = new StringBuilder();
		for(String gradeId : ids){
			String grade = gradeNameOf(gradeId);
			sb.append(grade + " ");
		}
		return sb.toString();
		
	}

	/**
	 * Only "1" to "15" have labels; any other id gives "".
	 */
	private String gradeNameOf(String gradeId) {
		String gradeName = "";
		switch(gradeId){
		case "1":
			gradeName = "幼儿园";
			break;
		case "2":
			gradeName = "一年级";
			break;
		case "3":
			gradeName = "二年级";
			break;
		case "4":
			gradeName = "三年级";
			break;
		case "5":
			gradeName = "四年级";
			break;
		case "6":
			gradeName = "五年级";
			break;
		case "7":
			gradeName = "六年级";
			break;
		case "8":
			gradeName = "初一";
			break;
		case "9":
			gradeName = "初二";
			break;
		case "10":
			gradeName = "初三";
			break;
		case "11":
			gradeName = "高一";
			break;
		case "12":
			gradeName = "高二";
			break;
		case "13":
			gradeName = "高三";
			break;
		case "14":
			gradeName = "大学";
			break;
		case "15":
			gradeName = "已工作";
			break;
		}
		
		return gradeName;
		
	}
	
	@Override
	protected void onResume() {

	    super.onResume();
	    // The analytics calls are paired with onPause so each visible period is recorded.
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
