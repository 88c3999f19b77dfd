/*
 * Shows a score-detail screen: a TagView row of tags and a ListView of comments. onCreate sets the
 * layout, gets the shared image loader and request queue, creates the comment list and a
 * ParkScoreAdapter over it with the image loader, then runs initViews and loadItems. initViews
 * adds the tags, binds the list and back button. loadItems fills the comment list with fixed
 * values and refreshes the adapter.
 */
package com.milevia.tyt.nearby;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.entity.ParkScoreComment;
import com.milevia.tyt.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.TagView;

public class ParkScoreDetailActivity extends BaseActivity {

	private List<ParkScoreComment> items;
	private ParkScoreAdapter adapter;
	
	private ImageLoader imageLoader;
	private RequestQueue requestQueue;
	
	/**
	 * 初始化视图
	 * */
	private void initViews() {
		TagView tagView = (TagView) findViewById(R.id.park_score_detail_tagview);
		// 添加tag
		for(int i = 0; i < 4; i++) {
			me.kaede.tagview.d tag = new me.kaede.tagview.d("好好好好 " + i);
			tag.c = getResources().getColor(R.color.orange2);
			tag.d = 14;
			tag.n = getResources().getDrawable(R.drawable.tag_bg_orange);
			tagView.addTag(tag);
		}
		// A fifth tag is added last with the gray colour and gray drawable resources.
		me.kaede.tagview.d tag = new me.kaede.tagview.d("不好 10");
		tag.c = getResources().getColor(R.color.gray_stroke);
		tag.d = 14;
		tag.n = getResources().getDrawable(R.drawable.tag_bg_gray);
		tagView.addTag(tag);
		
		ListView listView = (ListView) findViewById(R.id.park_score_detail_listview);
		// The adapter already exists, because onCreate creates it before calling initViews;
		// without it the list would get null.
		listView.setAdapter(adapter);
		
		ImageView backButton = (ImageView) findViewById(R.id.park_score_detail_back);
		backButton.setOnClickListener(new ParkScoreBackClickListener(this));
	}
	
	/** 向适配器中添加条目 */
	private void loadItems() {
		// Adds four comments with identical fields, so the list shows four equal rows.
		for(int i = 0; i < 4; i++) {
			ParkScoreComment item = new ParkScoreComment();
			item.setAvatarUrl("http://v1.qzone.cc/avatar/201408/20/17/23/53f468ff9c337550.jpg!200x200.jpg");
			item.setUserName("我家的");
			item.setScore(4);
			item.setDate("2015-11-28");
			item.setContent("\u51e4\u51f0\u4f5b\u6602\u8d35\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2a\u4e2airhvgnvndksfjaflafdcna");
			items.add(item);
		}
		// Called on the main thread from onCreate, so the list shows the four new rows in its
		// first layout.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_score_detail);
		
		imageLoader = RequestHelper.getImageLoader();
		requestQueue = RequestHelper.getRequestQueue();
		items = new ArrayList<ParkScoreComment>();
		// The adapter is built over the items list that loadItems appends to, and it is given the
		// image loader from RequestHelper.
		adapter = new ParkScoreAdapter(this, items, imageLoader);
		initViews();
		loadItems();
	}
}
