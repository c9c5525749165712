/*
 * Binds the home screen's sectioned list, where each IndexMultiItem becomes one titled section
 * whose body is a nested list or a training panel. The constructor maps item types 1 to 5 to
 * section layouts. convert first fills the shared header: one title or two title tabs, the "more"
 * link and the ask-question button. It then passes the section's data to one bind method, which
 * builds a fresh child adapter on the nested RecyclerView. Clicks from those child lists, the more
 * link and the training buttons go through openIndexItem, handleImgClick and openTraining, which
 * turn numeric jump codes into activity starts or Navigator calls.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.ChosenCampaignClassifyActivity;
import com.melsalio.jiazhan100.CommitmentActivity;
import com.melsalio.jiazhan100.ExcellentTrainingActivity;
import com.melsalio.jiazhan100.HallOfFameActivity;
import com.melsalio.jiazhan100.MainFragmentActivity;
import com.melsalio.jiazhan100.NewExcellentTrainingActivity;
import com.melsalio.jiazhan100.OrgIndexActivity;
import com.melsalio.jiazhan100.PersonInfoActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TodayEssenceActivity;
import com.melsalio.jiazhan100.TodayViewActivity;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.CampaignInfo;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.IndexImgListInfo;
import com.braleno.garvovia.entity.IndexMultiItem;
import com.braleno.garvovia.entity.IndexPersonInfo;
import com.braleno.garvovia.entity.IndexThreadInfo;
import com.braleno.garvovia.entity.IndexTrainingInfo;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.ViewUtils;

import java.util.List;

public class IndexAdapter extends BaseMultiItemQuickAdapter<IndexMultiItem, BaseViewHolder> {

    /**
     * Set once from the constructor. Every resource lookup, image load and activity start in this
     * class uses it.
     */
    private Context mContext;

    /**
     * Each code passed to addItemType must match a value returned by IndexMultiItem.getItemType()
     * and a case in the switch in convert: 1 is threads, 2 is image list, 3 is people, 4 is
     * questions, 5 is training.
     */
    public IndexAdapter(Context context, List<IndexMultiItem> data) {
        super(data);
        mContext = context;
        addItemType(1, R.layout.item_index_multi_thread);
        addItemType(3, R.layout.item_index_multi_person);
        addItemType(4, R.layout.item_index_multi_question);
        addItemType(2, R.layout.item_index_multi_img_list);
        addItemType(5, R.layout.item_index_multi_training);
    }

    @Override
    protected void convert(BaseViewHolder helper, final IndexMultiItem item) {

        // Only title counts of 1 and 2 are handled. With 0 titles or more than 2, neither branch
        // runs, and the header keeps whatever text and listeners the recycled holder already had.
        if (item.getTitleArray().size() == 1) {
            ViewUtils.setViewVisible(helper, R.id.index_item_title2, false);
            // The click listener on the first title is cleared because this holder may be reused
            // from a two-title row that installed a tab listener.
            helper.setText(R.id.index_item_title1, item.getTitleArray().get(0)).setOnClickListener(R.id.index_item_title1, (View.OnClickListener) null);
        } else if (item.getTitleArray().size() == 2) {
            // Two titles act as tabs: each one rebinds its thread list and takes the underline
            ViewUtils.setViewVisible(helper, R.id.index_item_title2, true);
            final TextView title1 = (TextView) helper.getView(R.id.index_item_title1);
            final TextView title2 = (TextView) helper.getView(R.id.index_item_title2);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to the drawable's own minimum size first.
            Drawable drawable_under = mContext.getResources().getDrawable(R.drawable.blue_bottom_flag);
            drawable_under.setBounds(0, 0, drawable_under.getMinimumWidth(), drawable_under.getMinimumHeight());
            // Each bind starts with the first tab underlined. This matches type 1 rows, which bind
            // the first thread list in the switch below.
            title1.setCompoundDrawables(null, null, null, drawable_under);
            title2.setCompoundDrawables(null, null, null, null);
            // Both tab listeners capture this one Drawable instance, so the underline moves
            // between the two titles instead of being copied.
            final Drawable finalDrawable_under = drawable_under;

            helper.setText(R.id.index_item_title1, item.getTitleArray().get(0))
                    .setText(R.id.index_item_title2, item.getTitleArray().get(1))
                    .setOnClickListener(R.id.index_item_title1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tab click builds a new thread adapter from that tab's list. The
                            // item's big thread list array must hold index 0 for this tab and
                            // index 1 for the second tab.
                            bindThreadList(helper, item.getBigThreadListArray().get(0));
                            title1.setCompoundDrawables(null, null, null, finalDrawable_under);
                            title2.setCompoundDrawables(null, null, null, null);

                        }
                    })
                    .setOnClickListener(R.id.index_item_title2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindThreadList(helper, item.getBigThreadListArray().get(1));
                            title1.setCompoundDrawables(null, null, null, null);
                            title2.setCompoundDrawables(null, null, null, finalDrawable_under);
                        }
                    });

        }

        // Type 5 (training) sections skip the more link. Every other type opens openIndexItem with
        // the item's more type, and its hasMore string serves as the parameter.
        if (item.getItemType() != 5) {
            LinearLayout moreLayout = (LinearLayout) helper.getView(R.id.more_layout);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIndexItem(item.getMoreType(), item.getHasMore());
                }
            });
        }

        // The ask-question listener is attached on every row, but the switch below makes the
        // button visible only for type 4.
        TextView tvAskQuestion = (TextView) helper.getView(R.id.tv_ask_question);
        tvAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty "new_uid" config string counts as logged out and leads to the
                // login screen instead of the comment screen.
                if (TextUtils.isEmpty(SharedPrefs.getConfigString(mContext, "new_uid", ""))) {
                    Navigator.startLogin(mContext);
                } else {
                    Navigator.openComment(mContext);
                }
            }
        });

        // Each case sets the ask-question button's visibility explicitly because holders are
        // reused. An item type outside 1 to 5 gets only the header binding.
        switch (item.getItemType()) {
            case 1: {
                tvAskQuestion.setVisibility(View.GONE);

                // Only the first thread list is bound at first; the second list is shown only when
                // the second title tab is clicked.
                bindThreadList(helper, item.getBigThreadListArray().get(0));
                break;
            }
            case 3: {
                tvAskQuestion.setVisibility(View.GONE);
                bindPersonList(helper, item.getPersonInfoList());
                break;
            }
            case 4: {
                tvAskQuestion.setVisibility(View.VISIBLE);
                bindQuestionList(helper, item.getQuestionInfoList());
                break;
            }
            case 2: {
                tvAskQuestion.setVisibility(View.GONE);
                bindImgList(helper, item.getImgListInfoList());
                break;
            }
            case 5: {
                tvAskQuestion.setVisibility(View.GONE);
                bindTrainingList(helper, item.getPeiYouList());
                break;
            }
        }
    }


    /**
     * Maps a section's more type (10 to 18) to a screen and passes param along as the grade id,
     * fid or number that the target needs. Any other type does nothing. Types 13 and 16 ignore
     * param.
     */
    private void openIndexItem(int type, String param) {
        Intent mainIntent = new Intent();
        switch (type) {
            case 10:
                mainIntent.setClass(mContext, TodayViewActivity.class);
                mainIntent.putExtra("gradeId", param);
                mContext.startActivity(mainIntent);
                break;
            case 11:
                mainIntent.setClass(mContext, TodayEssenceActivity.class);
                mainIntent.putExtra("gradeId", param);
                mainIntent.putExtra("type", 2);
                mContext.startActivity(mainIntent);
                break;
            case 12:
                // Types 12, 14 and 18 parse param with Integer.valueOf. A non-numeric or null
                // string throws NumberFormatException here.
                Navigator.openLiveReplayList(mContext, 2, Integer.valueOf(param));
                break;
            case 13:
                mainIntent.setClass(mContext, ExcellentTrainingActivity.class);
                mContext.startActivity(mainIntent);
                break;
            case 14:
                Navigator.openAllSchool(mContext, Integer.valueOf(param));
                break;
            case 15:
                mainIntent.setClass(mContext, HallOfFameActivity.class);
                mainIntent.putExtra("gradeId", param);
                mContext.startActivity(mainIntent);
                break;
            case 16:
                mainIntent.setClass(mContext, MainFragmentActivity.class);
                mContext.startActivity(mainIntent);
                break;
            // Type 17 opens the same activity as type 16 but also passes param as "fid".
            case 17:
                mainIntent.setClass(mContext, MainFragmentActivity.class);
                mainIntent.putExtra("fid", param);
                mContext.startActivity(mainIntent);
                break;
            case 18:
                mainIntent.setClass(mContext, ChosenCampaignClassifyActivity.class);
                mainIntent.putExtra("fromIndex", true);
                // Converts a one-based param to a zero-based start position; for example, "3"
                // gives initPos 2.
                mainIntent.putExtra("initPos", Integer.valueOf(param) - 1);
                mContext.startActivity(mainIntent);
                break;
        }
    }

    /**
     * Handles a tap in the image list using the image's jump type (10 to 13). Other jump types are
     * ignored.
     */
    private void handleImgClick(IndexImgListInfo info) {
        Intent mainIntent = new Intent();
        switch (info.getJumpType()) {
            case 10:
                mainIntent.setClass(mContext, VideoReplayActivity.class);
                mainIntent.putExtra("replayId", info.getParam());
                mContext.startActivity(mainIntent);
                break;
            case 11:
                mainIntent.setClass(mContext, OrgIndexActivity.class);
                // The id is parsed from the string param, so it must be numeric, and the city is
                // sent as an empty string.
                mainIntent.putExtra("id", Integer.valueOf(info.getParam()));
                mainIntent.putExtra("city", "");
                mContext.startActivity(mainIntent);
                break;
            case 12:
                Navigator.openSchool(mContext,info.getParam());
                break;
            case 13:
                // Type 13 reads its data from the nested getParam1() object: its param becomes the
                // campaign param, its param1 becomes the title, and its type is copied.
                CampaignInfo bean = new CampaignInfo();
                bean.setParam(info.getParam1().getParam());
                bean.setTitle(info.getParam1().getParam1());
                bean.setType(info.getParam1().getType());
                Navigator.openCampaign(mContext, bean);
                break;
        }
    }

    /**
     * A null list leaves the RecyclerView unchanged, so a recycled holder keeps its previous rows.
     * The same method serves the initial bind and both tab clicks.
     */
    private void bindThreadList(BaseViewHolder helper, final List<IndexThreadInfo> threadList) {
        if (threadList != null) {
            // A new adapter and layout manager are created on every call. Switching tabs replaces
            // the whole list rather than updating it. Passing true keeps the divider on the last
            // row.
            IndexThreadAdapter mAdapter = new IndexThreadAdapter(threadList, true);
            RecyclerView recyclerView = helper.getView(R.id.recycle_view_news);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The listener reads from the list captured at bind time, so position indexes
                    // the list currently shown.
                    Navigator.openIndexThread(mContext, threadList.get(position));

                }
            });
        }
    }

    /**
     * Shows the people as a horizontal strip. Tapping a card opens the person page with that
     * person's eid.
     */
    private void bindPersonList(BaseViewHolder helper, final List<IndexPersonInfo> personList) {
        if (personList != null) {
            IndexPersonAdapter personAdapter = new IndexPersonAdapter(mContext, personList);
            RecyclerView recyclerView = helper.getView(R.id.recycler_view_person);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(personAdapter);
            personAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(mContext, PersonInfoActivity.class);
                    intent.putExtra("eid", personList.get(position).getEid());
                    mContext.startActivity(intent);
                }
            });

        }
    }

    /**
     * Shows the image list as a horizontal strip and forwards each tap to handleImgClick with the
     * tapped entry.
     */
    private void bindImgList(BaseViewHolder helper, final List<IndexImgListInfo> imgList) {
        if (imgList != null) {
            IndexImgAdapter imgAdapter = new IndexImgAdapter(mContext, imgList);
            RecyclerView recyclerView = helper.getView(R.id.recycler_view_img_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(imgAdapter);
            imgAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    handleImgClick(imgList.get(position));
                }
            });
        }
    }

    /**
     * Shows the questions as a horizontal strip. Tapping one opens its detail page with the
     * question's tid and pid.
     */
    private void bindQuestionList(BaseViewHolder helper, final List<ExpertQuestionInfo> questionList) {
        if (questionList != null) {
            // Uses the two-argument constructor, so showBottom keeps its default of true.
            IndexQuestionAdapter questionAdapter = new IndexQuestionAdapter(mContext, questionList);
            RecyclerView recyclerView = helper.getView(R.id.recycler_view_question);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(questionAdapter);
            questionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(mContext, QuestionDetailActivity.class);
                    intent.putExtra("tid", questionList.get(position).getTid());
                    intent.putExtra("pid", questionList.get(position).getPid());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    private void bindTrainingList(BaseViewHolder helper, final List<IndexTrainingInfo> trainingList) {
        if (trainingList != null) {
            // Only the first training entry is used. A non-null but empty list throws
            // IndexOutOfBoundsException here.
            IndexTrainingInfo trainingInfo = trainingList.get(0);
            final List<IndexTrainingInfo.TrainingButtonInfo> buttonArray = trainingInfo.getButtonArray();
            // The panel needs at least three buttons; indices 0, 1 and 2 are read here, and again
            // for images and clicks.
            helper.setText(R.id.tv_trainging_des, trainingInfo.getDesc()).setText(R.id.tv_training_btn1, buttonArray.get(0).getTitle()).setText(R.id.tv_training_btn2, buttonArray.get(1).getTitle()).setText(R.id.tv_training_btn3, buttonArray.get(2).getTitle());

            ImageView imgTop = (ImageView)helper.getView(R.id.iv_training_logo);
            // The logo is sized to the screen width minus 44 dp, at a 2:1 ratio. If the screen is
            // 1080 px wide and dpToPx returns 132 for 44, the image is 948 by 474.
            int screenWidth = AppConstants.getScreenWidth(mContext);
            int imgWidth = screenWidth - ScreenUtil.dpToPx(mContext,44);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth,imgWidth/2);
            // Horizontal margins of 10 dp on each side are set together with the size, so these
            // params replace any margins from the layout.
            params.setMargins(ScreenUtil.dpToPx(mContext,10),0,ScreenUtil.dpToPx(mContext,10),0);
            imgTop.setLayoutParams(params);
            ImageLoader2.load(mContext, trainingInfo.getImg(), imgTop);

            final ImageView img1 = (ImageView)helper.getView(R.id.iv_training_img1);
            final ImageView img2 = (ImageView)helper.getView(R.id.iv_training_img2);
            final ImageView img3 = (ImageView)helper.getView(R.id.iv_training_img3);
            ImageLoader2.load(mContext, buttonArray.get(0).getImage(), img1);
            ImageLoader2.load(mContext, buttonArray.get(1).getImage(), img2);
            ImageLoader2.load(mContext, buttonArray.get(2).getImage(), img3);

            // Each of the three panels sends its own button's type and param to openTraining.
            helper.setOnClickListener(R.id.layout_training1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTraining(buttonArray.get(0).getType(), buttonArray.get(0).getParam());
                }
            }).setOnClickListener(R.id.layout_training2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTraining(buttonArray.get(1).getType(), buttonArray.get(1).getParam());
                }
            }).setOnClickListener(R.id.layout_training3, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTraining(buttonArray.get(2).getType(), buttonArray.get(2).getParam());
                }
            });

        }
    }

    /**
     * Requires login (a non-empty "new_uid") before doing anything else. If the
     * "commitmentNotShow" flag is set, it opens the training screen directly; otherwise it opens
     * the commitment screen first. Both get the same extras.
     */
    private void openTraining(int type, int classifyId) {
        if (TextUtils.isEmpty(SharedPrefs.getConfigString(mContext, "new_uid", ""))) {
            Navigator.startLogin(mContext);
        } else {
            if (SharedPrefs.getTipClicked(mContext, "commitmentNotShow", false)) {
                Intent mainIntent = new Intent(mContext, NewExcellentTrainingActivity.class);
                // Button types 1, 2 and 3 become initPage 0, 1 and 2; for example, type 2 opens
                // page 1. Any other type adds no initPage extra.
                switch (type) {
                    case 1:
                        mainIntent.putExtra("initPage", 0);
                        break;
                    case 2:
                        mainIntent.putExtra("initPage", 1);
                        break;
                    case 3:
                        mainIntent.putExtra("initPage", 2);
                        break;
                }
                // classifyId is passed on every path, whatever the type.
                mainIntent.putExtra("classifyId", classifyId);
                mContext.startActivity(mainIntent);
            } else {
                Intent mainIntent = new Intent(mContext, CommitmentActivity.class);
                switch (type) {
                    case 1:
                        mainIntent.putExtra("initPage", 0);
                        break;
                    case 2:
                        mainIntent.putExtra("initPage", 1);
                        break;
                    case 3:
                        mainIntent.putExtra("initPage", 2);
                        break;
                }
                mainIntent.putExtra("classifyId", classifyId);
                mContext.startActivity(mainIntent);
            }
        }

    }
}
