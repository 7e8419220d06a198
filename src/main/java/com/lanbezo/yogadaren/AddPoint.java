/*
 * Adds one dot ImageView per page to the given LinearLayout and later marks one as current by
 * swapping its image. The constructor must run first, since setCurrentPage treats the layout's
 * first mPageNum children as these dots.
 */
package com.lanbezo.yogadaren;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AddPoint {

	private LinearLayout mLayout;//就是我的线性布局，小圆点们就存在其中
	private int mPageNum;//页数
	public AddPoint(Context context, LinearLayout layout, int pointNum){
		mLayout = layout;
		mPageNum = pointNum;
		
		for(int i=1; i<=pointNum; i++){//添加一些小圆点到layout中
			ImageView point = new ImageView(context);
			point.setImageResource(R.drawable.point);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
           
			lp.setMargins(5, 0, 5, 0);
            point.setLayoutParams(lp);
			mLayout.addView(point);
		}
	}
	
	public void setCurrentPage(int current){
		
		for(int i=0; i<mPageNum; i++){//将所有的小圆点设为普通状态
			ImageView point = (ImageView)mLayout.getChildAt(i);
			point.setImageResource(R.drawable.point);
		}
		// getChildAt returns null past the last dot, so with three pages a current of 3 leaves
		// every dot plain.
		ImageView point = (ImageView) mLayout.getChildAt(current);//当前页的小圆点设为选中状态
		
		if(point != null){
		 point.setImageResource(R.drawable.point2);
		}
	}
}
