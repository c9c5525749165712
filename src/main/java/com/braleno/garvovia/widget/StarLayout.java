/*
 * Shows a row of five tappable stars inflated from layout_star. Tapping the star at index i sets
 * the level to i + 1, and setStarLevel paints the first level stars yellow and the rest white
 * while storing the level. setClickable gates both the stars' own clickability and the click
 * handler through clickEnabled.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsalio.jiazhan100.R;

/**
 * 五角星view
 */
public class StarLayout extends FrameLayout implements View.OnClickListener {
    /**
     * The stars are filled in by the two-argument constructor, which the one-argument
     * constructor delegates to; setStarLevel/setClickable need the array filled.
     */
    private ImageView[] stars=new ImageView[5];
    /**
     * Last level set; it starts at 5, and no star image changes until setStarLevel runs.
     */
    private int level = 5;
    private boolean clickEnabled = true;
    public StarLayout(Context context) {
        this(context, null);
    }

    public StarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_star,this);

        stars[0] = (ImageView) findViewById(R.id.star0);
        stars[1] = (ImageView) findViewById(R.id.star1);
        stars[2] = (ImageView) findViewById(R.id.star2);
        stars[3] = (ImageView) findViewById(R.id.star3);
        stars[4] = (ImageView) findViewById(R.id.star4);

        // Every star routes its clicks to this view's onClick, which maps the clicked id to a
        // level.
        for(ImageView starImage : stars){
            starImage.setOnClickListener(this);
        }

    }

    /**
     * Any int is accepted and stored as given. Level 3 makes stars 0 to 2 yellow and 3 to 4 white;
     * level 0 or below makes all white, and 5 or more makes all yellow.
     */
    public void setStarLevel(int level){
        for(int i=0;i<5;i++){
            if(i<level){//1星对应0
                stars[i].setImageResource(R.mipmap.ic_star_yellow);
            }else{
                stars[i].setImageResource(R.mipmap.ic_star_white);
            }
        }
        this.level = level;
        invalidate();
    }

    public int getLevel(){
       return  this.level;
    }

    @Override
    public void setClickable(boolean clickable) {
        // super.setClickable is not called, so only the flag and the five stars change; the
        // layout's own clickable state stays as it was.
        clickEnabled = clickable;
        if(clickEnabled){
            for(ImageView starImage : stars){
                starImage.setClickable(true);
            }
        }else{
            for(ImageView starImage : stars){
                starImage.setClickable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Checking the flag here as well means a disabled row ignores clicks even if a star was
        // made clickable by other code.
        if(clickEnabled){
            switch (v.getId()){
                case R.id.star0:
                    setStarLevel(1);
                    break;
                case R.id.star1:
                    setStarLevel(2);
                    break;
                case R.id.star2:
                    setStarLevel(3);
                    break;
                case R.id.star3:
                    setStarLevel(4);
                    break;
                case R.id.star4:
                    setStarLevel(5);
                    break;
            }
        }
    }
}
