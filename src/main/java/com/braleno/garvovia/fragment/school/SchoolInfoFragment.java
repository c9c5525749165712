/*
 * Fetches one school's basic information and shows it as a flat list of section headers and
 * labelled rows. onCreateView reads schoolId from the "schoolId" argument, connects the
 * RecyclerView to an adapter built over infoList, and starts the single request in loadSchoolInfo.
 * The response has two parts: sch_cbase, an array of name groups, and schoolinfo, a flat array of
 * content entries. onSuccess parses both, and buildInfoList joins them into infoList. A status
 * other than 1 swaps the list for the empty layout, while a network error only shows a toast.
 */
package com.braleno.garvovia.fragment.school;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.SchoolInfoAdapter;
import com.braleno.garvovia.entity.BasicInfoSchoolContent;
import com.braleno.garvovia.entity.BasicInfoSchoolName;
import com.braleno.garvovia.entity.SchoolInfoBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolInfoFragment extends Fragment{
    private int schoolId;

    /**
     * Filled only by buildInfoList, which clears it and then appends. The adapter holds this same list.
     */
    private ArrayList<SchoolInfoBean> infoList = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private View placeholderView;
    private SchoolInfoAdapter adapter;
    private Gson gson;

    public SchoolInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schooldetailinforecycleview, container, false);
        gson = new Gson();
        Bundle bundle = getArguments();
        if (bundle != null) {
            schoolId = bundle.getInt("schoolId");
        }
        emptyLayout = (LinearLayout) view.findViewById(R.id.no_content_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.scroll);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(false);
        // The adapter receives infoList and a blank View created from the activity. buildInfoList
        // later refills infoList and notifies this adapter.
        adapter = new SchoolInfoAdapter(context, infoList, new View(getActivity()));
        recyclerView.setAdapter(adapter);
        loadSchoolInfo();
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 0, 1, context.getResources().getColor(R.color.new_school_divider)));
        return view;
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void loadSchoolInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("schoolId", schoolId);
            // "ajax" is sent as the string "1". If put throws a JSONException, it is only printed.
            json.put("ajax", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://th7.jz100.com/index.php/Port_v2/School/SchoolBaseH5");
        request.addBodyParameter("params", json.toString());

        HttpRequestManager.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Any status other than 1 shows the empty layout. A missing key or a wrong
                    // type throws a JSONException, which is caught below and leaves infoList and
                    // the views unchanged.
                    if (object.getInt("status") == 1) {
                        ArrayList<ArrayList<BasicInfoSchoolName>> nameList = new ArrayList<>();
                        JSONObject response = object.getJSONObject("success_response");
                        // Each element of sch_cbase is itself an array. Its objects become one
                        // inner list of nameList, in the order the server sent them.
                        JSONArray catesArray = response.getJSONArray("sch_cbase");
                        for (int i = 0; i < catesArray.length(); i++) {
                            JSONArray subArray = catesArray.getJSONArray(i);
                            ArrayList<BasicInfoSchoolName> subNameList = new ArrayList<>();
                            for (int k = 0; k < subArray.length(); k++) {
                                JSONObject subObject = subArray.getJSONObject(k);
                                BasicInfoSchoolName schoolname = new BasicInfoSchoolName(subObject);
                                subNameList.add(schoolname);
                            }
                            nameList.add(subNameList);
                        }
                        ArrayList<BasicInfoSchoolContent> contentList = new ArrayList<>();
                        // schoolinfo is a flat array. Its entries are matched to names later by
                        // fid, not by position.
                        JSONArray contentArray = response.getJSONArray("schoolinfo");
                        for (int j = 0; j < contentArray.length(); j++) {
                            JSONObject contentObject = contentArray.getJSONObject(j);
                            BasicInfoSchoolContent content = new BasicInfoSchoolContent(contentObject);
                            contentList.add(content);
                        }
                        buildInfoList(nameList, contentList);
                    } else {
                        showEmpty();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // Only a fixed toast is shown here; the list and the empty layout keep their
                // current state.
                Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Rebuilds infoList from scratch. In each group, the first name becomes a header bean with
     * empty content and flag true. Each later name becomes a row bean with flag false, holding the
     * content of the first contentList entry whose fid equals that name's id. Names with no
     * matching content are dropped. Example: group [A id 1, B id 5, C id 7] with contents [fid 5
     * "x", fid 5 "y"] yields header A, row B "x", and nothing for C. The work grows as names times
     * contents.
     */
    private void buildInfoList(ArrayList<ArrayList<BasicInfoSchoolName>> nameList, ArrayList<BasicInfoSchoolContent> contentList) {
        int i;
        int j;
        int k;
        // Clearing first stops a repeated response from doubling the rows.
        infoList.clear();
        for (i = 0; i < nameList.size(); i++) {
            ArrayList<BasicInfoSchoolName> nameSubList = nameList.get(i);
            SchoolInfoBean bean;
            for (j = 0; j < nameSubList.size(); j++) {
                // the first name of each group is its section header
                if (j == 0) {
                    bean = new SchoolInfoBean(nameSubList.get(j).getName(), "", true);
                    infoList.add(bean);
                } else {
                    for (k = 0; k < contentList.size(); k++) {
                        if (contentList.get(k).getFid().equals(nameSubList.get(j).getId())) {
                            bean = new SchoolInfoBean(nameSubList.get(j).getName(), contentList.get(k).getContent(), false);
                            infoList.add(bean);
                            // The break keeps only the first match, so duplicate fids never
                            // produce duplicate rows for one name.
                            break;
                        }
                    }
                }
            }
        }
        // One full notify runs after the loop. An empty sch_cbase leaves the list blank without
        // showing emptyLayout.
        adapter.notifyDataSetChanged();
    }


}
