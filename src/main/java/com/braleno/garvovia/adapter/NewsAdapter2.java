/*
 * Binds news items into item_new_news_layout rows: title, category, description, an optional
 * classify label, a square thumbnail and a logo. Titles whose tid appears in the local history
 * file get a different color, and that file is read again for every row bound. The thumbnail side
 * is worked out from the current display width. A divider is shown or hidden on every row
 * according to the flag set at construction.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.NewsInfos;
import com.braleno.garvovia.util.FileUtils;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.ViewUtils;

import java.util.Arrays;
import java.util.List;

public class NewsAdapter2 extends BaseQuickAdapter<NewsInfos, BaseViewHolder> {

    /**
     * Set only by the two constructors that take a Context. The layout-id constructor leaves it
     * null, yet readHistory, convert and getItemImageSize all read it.
     */
    private Context context;
    /**
     * Set by the three-argument constructor; false otherwise.
     */
    private boolean showDivider = false;
    private List<String> historyIds;


    public NewsAdapter2(int layoutResId, List<NewsInfos> data) {
        super(layoutResId, data);
    }

    public NewsAdapter2(Context context, List<NewsInfos> data) {
        super(R.layout.item_new_news_layout, data);
        this.context = context;
    }

    public NewsAdapter2(Context context, List<NewsInfos> data, boolean showDivider) {
        super(R.layout.item_new_news_layout, data);
        this.context = context;
        this.showDivider = showDivider;
    }

    /**
     * Returns null when history.txt does not exist. Otherwise it returns the file text split on
     * ':', for example "12:34" gives ["12", "34"]. The list comes from Arrays.asList, so it is
     * fixed-size.
     */
    public List<String> readHistory() {
        List<String> data = null;
        if (FileUtils.fileExists(context, "history.txt")) {
            String str = FileUtils.readFile(context, "history.txt");
            data = Arrays.asList(str.split(":"));
        }

        return data;
    }


    @Override
    protected void convert(BaseViewHolder helper, NewsInfos item) {

        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_category, item.getCategory())
                .setText(R.id.tv_message, item.getDescription());
        TextView textView = (TextView) helper.getView(R.id.tv_title);
        // When data is null there is no history file, and the title keeps whatever color the
        // recycled view already had.
        List<String> data = readHistory();
        if (data != null) {
            // Both branches set a color because rows are recycled: ids found in history get
            // news_content_text, and all others get news_title_text.
            if (data.contains(item.getTid())) {
                textView.setTextColor(context.getResources().getColor(R.color.news_content_text));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.news_title_text));
            }
        }

        // An empty classify hides the whole middle layout. A non-empty one shows both the layout
        // and the classify label.
        if (TextUtils.isEmpty(item.getClassify())) {
            ViewUtils.setViewVisible(helper, R.id.middle_layout, false);
        } else {
            ViewUtils.setViewVisible(helper, R.id.middle_layout, true);
            ViewUtils.setViewVisible(helper, R.id.tv_classify, true);
            helper.setText(R.id.tv_classify, item.getClassify());
        }


        ImageView imageView = helper.getView(R.id.iv_message);
        ImageView imageView1 = helper.getView(R.id.iv_title);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // On a display 1080 pixels wide, the side is 1080 / 4.5 = 240 pixels, cast to int. The
        // size is computed twice, once for each dimension.
        lp.width = (int) getItemImageSize();
        lp.height = (int) getItemImageSize();
        imageView.setLayoutParams(lp);
        if (TextUtils.isEmpty(item.getImg())) {
            ViewUtils.setViewVisible(helper, R.id.iv_message, false);
        } else {
            ViewUtils.setViewVisible(helper, R.id.iv_message, true);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The loader is still called when the image string is empty; the view is only hidden
        // above.
        ImageLoader2.load(context, item.getImg(), imageView);
        ImageLoader2.load(context, item.getLogo(), imageView1);
        // Visibility is set in both branches, so a recycled row never keeps the previous setting.
        if (showDivider) {
            ViewUtils.setViewVisible(helper, R.id.divider_line, true);
        } else {
            ViewUtils.setViewVisible(helper, R.id.divider_line, false);
        }


    }

    /**
     * Only the display width affects the result, which is the width divided by 4.5; the height is
     * read but not used.
     */
    private double getItemImageSize() {
        WindowManager my_manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = my_manager.getDefaultDisplay().getWidth();
        int height = my_manager.getDefaultDisplay().getHeight();

        return width / 4.5;

    }


}
