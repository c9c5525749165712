/*
 * Shows the schools picked for comparison, read from the "compare_school" preference string and
 * split into five sections by each school's season code, with one adapter per section. onCreate
 * must run its steps in order: load the preference into selectedSchools, fill the five section
 * lists from it, then bind the adapters and click handlers. A row's delete icon posts a message to
 * messageHandler, which calls removeSchool to drop the row from its section and the school from
 * selectedSchools, then writes the rebuilt string back to the same preference. Each section's
 * compare button checks how many schools it holds and opens TakePassWord with a comparison URL
 * built from that section's school ids.
 */
package com.melsalio.jiazhan100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.School;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.ListViewForScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_school_compare)
public class SchoolCompareActivity extends BaseActivity {

    @ViewInject(R.id.back)
    private ImageView backView;
    @ViewInject(R.id.primary_school_layout)
    private LinearLayout primarySchoolLayout;
    @ViewInject(R.id.junior_school_layout)
    private LinearLayout juniorSchoolLayout;
    @ViewInject(R.id.senior_school_layout)
    private LinearLayout seniorSchoolLayout;
    @ViewInject(R.id.international_senior_school_layout)
    private LinearLayout internationalSeniorSchoolLayout;
    @ViewInject(R.id.college_school_layout)
    private LinearLayout collegeSchoolLayout;

    @ViewInject(R.id.primary_school_list)
    private ListViewForScrollView primarySchoolList;
    @ViewInject(R.id.junior_school_list)
    private ListViewForScrollView juniorSchoolList;
    @ViewInject(R.id.senior_school_list)
    private ListViewForScrollView seniorSchoolList;
    @ViewInject(R.id.international_senior_school_list)
    private ListViewForScrollView internationalSeniorSchoolList;
    @ViewInject(R.id.college_school_list)
    private ListViewForScrollView collegeSchoolList;

    @ViewInject(R.id.primary_school_compare)
    private TextView primarySchoolCompareView;
    @ViewInject(R.id.junior_school_compare)
    private TextView juniorSchoolCompareView;
    @ViewInject(R.id.senior_school_compare)
    private TextView seniorSchoolCompareView;
    @ViewInject(R.id.international_senior_school_compare)
    private TextView internationalSeniorSchoolCompareView;
    @ViewInject(R.id.college_school_compare)
    private TextView collegeSchoolCompareView;

    /**
     * An adapter is created only for a section that has schools, so any left null belongs to a
     * hidden section whose rows can never post a removal.
     */
    private CompareSchoolAdapter primaryAdapter;
    private CompareSchoolAdapter juniorAdapter;
    private CompareSchoolAdapter seniorAdapter;
    private CompareSchoolAdapter collegeAdapter;
    private CompareSchoolAdapter internationalSeniorAdapter;

    /**
     * Every school parsed from the preference, in stored order; removeSchool rebuilds the saved
     * preference from this list, so it must stay in step with the five section lists.
     */
    private ArrayList<School> selectedSchools = new ArrayList<School>();
    /**
     * The section lists are keyed by season codes 0 to 4, and each one is handed by reference to
     * its adapter, so removing an item here changes what that adapter shows.
     */
    private ArrayList<School> primarySchools = new ArrayList<School>();
    private ArrayList<School> juniorSchools = new ArrayList<School>();
    private ArrayList<School> seniorSchools = new ArrayList<School>();
    private ArrayList<School> collegeSchools = new ArrayList<School>();
    private ArrayList<School> internationalSeniorSchools = new ArrayList<School>();

    /**
     * Value of Message.what that adapter rows use to ask messageHandler for a removal.
     */
    private static final int MSG_REMOVE_SCHOOL = 1;

    private String compareSchoolsData;
    private int schoolCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored value holds entries of the form id:name%season; an absent key yields "".
        compareSchoolsData = SharedPrefs.getConfigString(this, "compare_school", "");
        loadSchools();
        groupSchoolsBySeason();
        setupLists();
    }

    /**
     * Parses each entry "id:name%season" into a School; for example "12:Example%1" gives id 12,
     * name Example and season 1. The id and season go through Integer.valueOf, so a non-numeric
     * part throws NumberFormatException.
     */
    private void loadSchools() {
        ArrayList<String> schoolsList = SharedPrefs.splitToList(compareSchoolsData);
        selectedSchools = new ArrayList<School>();
        // An empty first element from splitToList, such as when nothing is stored, is dropped so
        // it is not parsed as a school.
        if (schoolsList.get(0).equals("")) {
            schoolsList.remove(0);
        }
        for (String schoolString : schoolsList) {
            School school;
            // The entry is split on ":" for the id, then the remainder on "%" for name and season,
            // so index 1 of each array must exist.
            String[] schoolInfo = schoolString.split(":");
            String[] schoolName = schoolInfo[1].split("%");
            school = new School(Integer.valueOf(schoolInfo[0]),
                    schoolName[0],
                    Integer.valueOf(schoolName[1]));
            selectedSchools.add(school);
        }
    }

    /**
     * Season codes map 0 to primary, 1 to junior, 2 to senior, 3 to college and 4 to international
     * senior; a school with any other code stays in selectedSchools but appears in no section.
     */
    private void groupSchoolsBySeason() {
        for (School school : selectedSchools) {
            switch (school.getSchool_season()) {
                case 0:
                    primarySchools.add(school);
                    break;
                case 1:
                    juniorSchools.add(school);
                    break;
                case 2:
                    seniorSchools.add(school);
                    break;
                case 3:
                    collegeSchools.add(school);
                    break;
                case 4:
                    internationalSeniorSchools.add(school);
                    break;
            }
        }
    }

    /**
     * schoolGrade picks the section and position indexes into that section's list; because the
     * adapter shares the same list object, notifyDataSetChanged alone refreshes the rows, and a
     * section left empty is hidden.
     */
    private void removeSchool(int schoolGrade, int position, int schoolId) {
        switch (schoolGrade) {
            case 0:
                primarySchools.remove(position);
                primaryAdapter.notifyDataSetChanged();
                if (primarySchools.size() == 0) {
                    primarySchoolLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                juniorSchools.remove(position);
                juniorAdapter.notifyDataSetChanged();
                if (juniorSchools.size() == 0) {
                    juniorSchoolLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                seniorSchools.remove(position);
                seniorAdapter.notifyDataSetChanged();
                if (seniorSchools.size() == 0) {
                    seniorSchoolLayout.setVisibility(View.GONE);
                }
                break;
            case 3:
                collegeSchools.remove(position);
                collegeAdapter.notifyDataSetChanged();
                if (collegeSchools.size() == 0) {
                    collegeSchoolLayout.setVisibility(View.GONE);
                }
                break;
            case 4:
                internationalSeniorSchools.remove(position);
                internationalSeniorAdapter.notifyDataSetChanged();
                if (internationalSeniorSchools.size() == 0) {
                    internationalSeniorSchoolLayout.setVisibility(View.GONE);
                }
                break;
        }
        // Removes every entry carrying schoolId, not just the first; stepping i back keeps the
        // loop on the element that shifted into the removed slot.
        for (int i = 0; i < selectedSchools.size(); i++) {
            if (selectedSchools.get(i).getSchoolId() == schoolId) {
                selectedSchools.remove(i);
                i--;
            }
        }
        // Re-serialises the remaining schools in the same id:name%season form that loadSchools
        // reads, so id 12, name Example, season 1 becomes "12:Example%1", then joins and saves
        // them so the removal outlasts this screen.
        ArrayList<String> schoolStringList = new ArrayList<String>();
        for (School school : selectedSchools) {
            schoolStringList.add(String.valueOf(school.getSchoolId() + ":" + school.getSchoolName() + "%"
                    + String.valueOf(school.getSchool_season())));
        }
        compareSchoolsData = SharedPrefs.joinToString(schoolStringList);
        SharedPrefs.putConfigString(this, "compare_school", compareSchoolsData);
    }

    /**
     * A section with no schools is hidden and gets no adapter or compare listener, which is why
     * the matching adapter field stays null.
     */
    private void setupLists() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (primarySchools.size() == 0) {
            primarySchoolLayout.setVisibility(View.GONE);
        } else {
            primaryAdapter = new CompareSchoolAdapter(this, primarySchools, messageHandler);
            primarySchoolList.setAdapter(primaryAdapter);
            primarySchoolCompareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is read at click time from the adapter's list, so removals made
                    // since setup are counted; 2 to 5 schools pass, while 1 or 6 only show a
                    // toast.
                    if (primaryAdapter.schools.size() < 2) {
                        Toast.makeText(SchoolCompareActivity.this, "请至少选取两所小学进行对比", Toast.LENGTH_SHORT).show();
                    } else if (primaryAdapter.schools.size() > 5) {
                        Toast.makeText(SchoolCompareActivity.this, "最多只能选择五所学校进行对比", Toast.LENGTH_SHORT).show();
                    }  else {
                        // The section's season code is passed on as the comparison type.
                        startCompare(0, primaryAdapter.schools);
                    }
                }
            });
        }
        if (juniorSchools.size() == 0) {
            juniorSchoolLayout.setVisibility(View.GONE);
        } else {
            juniorAdapter = new CompareSchoolAdapter(this, juniorSchools, messageHandler);
            juniorSchoolList.setAdapter(juniorAdapter);
            juniorSchoolCompareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (juniorAdapter.schools.size() < 2) {
                        Toast.makeText(SchoolCompareActivity.this, "请至少选取两所初中进行对比", Toast.LENGTH_SHORT).show();
                    } else if (juniorAdapter.schools.size() > 5) {
                        Toast.makeText(SchoolCompareActivity.this, "最多只能选择五所学校进行对比", Toast.LENGTH_SHORT).show();
                    } else {
                        startCompare(1, juniorAdapter.schools);
                    }
                }
            });
        }
        if (seniorSchools.size() == 0) {
            seniorSchoolLayout.setVisibility(View.GONE);
        } else {
            seniorAdapter = new CompareSchoolAdapter(this, seniorSchools, messageHandler);
            seniorSchoolList.setAdapter(seniorAdapter);
            seniorSchoolCompareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seniorAdapter.schools.size() < 2) {
                        Toast.makeText(SchoolCompareActivity.this, "请至少选取两所初中进行对比", Toast.LENGTH_SHORT).show();
                    } else if (seniorAdapter.schools.size() > 5) {
                        Toast.makeText(SchoolCompareActivity.this, "最多只能选择五所学校进行对比", Toast.LENGTH_SHORT).show();
                    } else {
                        startCompare(2, seniorAdapter.schools);
                    }
                }
            });
        }
        if (collegeSchools.size() == 0) {
            collegeSchoolLayout.setVisibility(View.GONE);
        } else {
            collegeAdapter = new CompareSchoolAdapter(this, collegeSchools, messageHandler);
            collegeSchoolList.setAdapter(collegeAdapter);
            collegeSchoolCompareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collegeAdapter.schools.size() < 2) {
                        Toast.makeText(SchoolCompareActivity.this, "请至少选取两所初中进行对比", Toast.LENGTH_SHORT).show();
                    } else if (collegeAdapter.schools.size() > 5) {
                        Toast.makeText(SchoolCompareActivity.this, "最多只能选择五所学校进行对比", Toast.LENGTH_SHORT).show();
                    } else {
                        startCompare(3, collegeAdapter.schools);
                    }
                }
            });
        }
        if (internationalSeniorSchools.size() == 0) {
            internationalSeniorSchoolLayout.setVisibility(View.GONE);
        } else {
            internationalSeniorAdapter = new CompareSchoolAdapter(this, internationalSeniorSchools, messageHandler);
            internationalSeniorSchoolList.setAdapter(internationalSeniorAdapter);
            internationalSeniorSchoolCompareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (internationalSeniorAdapter.schools.size() < 2) {
                        Toast.makeText(SchoolCompareActivity.this, "请至少选取两所初中进行对比", Toast.LENGTH_SHORT).show();
                    } else if (internationalSeniorAdapter.schools.size() > 5) {
                        Toast.makeText(SchoolCompareActivity.this, "最多只能选择五所学校进行对比", Toast.LENGTH_SHORT).show();
                    } else {
                        startCompare(4, internationalSeniorAdapter.schools);
                    }
                }
            });
        }
    }

    /**
     * Builds a JSON object such as {"type":"0","schoolid":["3","7"]} for ids 3 and 7, quoting each
     * id as a string and placing commas only between elements, then URL-encodes it as the params
     * query value.
     */
    private void startCompare(int type, ArrayList<School> schools) {
        String url;
        String encodedParams = null;
        StringBuilder idsBuilder = new StringBuilder();
        StringBuilder result = new StringBuilder();
        idsBuilder.append("[");
        for (int i = 0; i < schools.size(); i++) {
            if (schools.size() - 1 == i) {
                idsBuilder.append("\"" + schools.get(i).getSchoolId() + "\"");
            } else {
                idsBuilder.append("\"" + schools.get(i).getSchoolId() + "\",");
            }
        }
        idsBuilder.append("]");
        result.append("{");
        result.append("\"type\":\"" + String.valueOf(type) + "\",");
        result.append("\"schoolid\":" + idsBuilder + "}");
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            encodedParams = URLEncoder.encode(result.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = "https://api.school-service.example/index.php/Port_v2/Compare/schoolCompare?params=" + encodedParams;
        // The finished URL and a page title are passed to TakePassWord as the "url" and "title"
        // extras.
        Intent intent = new Intent(this, TakePassWord.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "学校对比");
        startActivity(intent);
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, and removals run on that thread one message at a time.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REMOVE_SCHOOL:
                    Bundle obj = msg.getData();
                    // Reads back the three ints that the adapter row packed under the same keys.
                    int position = obj.getInt("position");
                    int schoolGrade = obj.getInt("schoolGrade");
                    int schoolId = obj.getInt("schoolId");
                    removeSchool(schoolGrade, position, schoolId);
                    break;
            }
        }
    };

    /**
     * Lists one section's schools; its list is the activity's own section list, and the handler
     * carries delete requests back to the activity.
     */
    class CompareSchoolAdapter extends BaseAdapter {

        private Context context;
        private Handler handler;
        public ArrayList<School> schools;

        public CompareSchoolAdapter(Context context, ArrayList<School> schools, Handler handler) {
            this.context = context;
            this.schools = schools;
            this.handler = handler;
        }

        @Override
        public int getCount() {
            // Reflects the shared list's current size, so removals made by the activity show after
            // notifyDataSetChanged.
            return schools.size();
        }

        @Override
        public Object getItem(int position) {
            return schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SchoolViewHolder holder;
            // Rows are recycled: a view is inflated and its child views cached in a holder only
            // when none is passed in.
            if (convertView == null) {
                holder = new SchoolViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_compare_school, null);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.delete_compare_school);
                holder.nameView = (TextView) convertView.findViewById(R.id.school_name);
                convertView.setTag(holder);
            } else {
                holder = (SchoolViewHolder) convertView.getTag();
            }
            // The listener is replaced on every bind so a recycled row deletes the school now at
            // this position, not the one it showed before.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_REMOVE_SCHOOL;
                    Bundle messageBundle = new Bundle();
                    // Sends the school's own season as schoolGrade so that removeSchool picks the
                    // section list this adapter shows.
                    messageBundle.putInt("schoolGrade", schools.get(position).getSchool_season());
                    messageBundle.putInt("position", position);
                    messageBundle.putInt("schoolId", schools.get(position).getSchoolId());
                    message.setData(messageBundle);
                    handler.sendMessage(message);
                }
            });
            holder.nameView.setText(schools.get(position).getSchoolName());
            return convertView;
        }

        class SchoolViewHolder {
            ImageView deleteView;
            TextView nameView;
        }
    }
}
