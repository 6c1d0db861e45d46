/*
 * Lists the current user's earlier messages, fetched from the server. initView inflates the
 * layout, sets the title and finds the list, initData sends API.suggest with the user id stored in
 * DBHelper, and a successful response fills the list. initListener makes the toolbar's left button
 * close the screen.
 */
package cn.norlerio.ennenergy.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.MyAnsweringAdapter;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.model.SuggestItem;

import com.norlerio.net.JSONArrayResponseHandler;

import java.util.List;

public class MyAnsweringActivity extends BaseActivity {
	private ListView listview;
	private MyAnsweringAdapter myAnsweringAdapter;
	private DBHelper dbHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// initView must come first, because the response callback uses listview, which is only
		// found there.
		initView();
		initData();
		initListener();
	} 
	
	private void initData() {
		
	dbHelper = DBHelper.getInstance();
	// The user id comes from the DBHelper singleton and is read each time this screen opens.
	API.suggest(dbHelper.getUserId(this), "", new JSONArrayResponseHandler<SuggestItem>(SuggestItem.class) {
		
		@Override
		public void onResponse(int responseCode, String responseMsg,
				List<SuggestItem> items) {
		   // Each successful response builds a fresh adapter around the returned list instead of
		   // updating an existing one.
		   myAnsweringAdapter = new MyAnsweringAdapter(MyAnsweringActivity.this, items);
		   listview.setAdapter(myAnsweringAdapter);
			
		}
		
		@Override
		public void onErrorResponse(int responseCode, String responseMsg,
				Throwable t) {
			
			
		}
	});
	}
	private void initListener() {
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			MyAnsweringActivity.this.finish();
				
			}
		});
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_my_answering, null);
		setDetaileView(view);//相当于setContentView
	setTitleView(R.string.my_answering);
		listview = (ListView) findViewById(R.id.answering_listview);
	}
	
	
}
