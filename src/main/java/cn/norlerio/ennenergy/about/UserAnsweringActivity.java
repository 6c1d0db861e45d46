/*
 * Collects a message and a contact detail from the user and sends them to the server. initView
 * builds the success dialog, inflates the form, wires the toolbar (left closes, right opens
 * MyAnsweringActivity) and calls submit to attach the send handler. On tap both fields must be
 * non-blank, then API.addAnswering sends them with the stored user id. The JSON reply's code
 * decides between showing the dialog, whose button closes the screen, and toasting the server's
 * message.
 */
package cn.norlerio.ennenergy.about;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.widget.AnnounceDialog;

import com.android.volley.VolleyError;
import com.norlerio.net.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *设置用户留言界面，主要实现将用户的留言内容提交到服务器,
 *需要调用API中addAnswering方法.
 */
public class UserAnsweringActivity extends BaseActivity {
private DBHelper dbHelper;
  private EditText answering_content_et;
  private EditText answering_contact_et;	
  /**
   * Built once in initView and shown only after a successful submission; its action button
   * finishes this activity.
   */
  private AnnounceDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		 dbHelper = DBHelper.getInstance();
		 dialog = new AnnounceDialog(this);
		 dialog.setMessage("留言成功，我们会尽快给您回复!");
		 dialog.setAction("返回", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserAnsweringActivity.this.finish();
				
			}
		});
		View view = LayoutInflater.from(UserAnsweringActivity.this).inflate(R.layout.activity_user_answering, null);
		setDetaileView(view);
		answering_content_et = (EditText) findViewById(R.id.answering_content_et);
		answering_contact_et = (EditText) findViewById(R.id.answering_contact_et);
		setTitleView(R.string.user_answering);
		setRightTv(R.string.record);

		getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserAnsweringActivity.this.finish();
				
			}
		});
		getRightTv().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  startActivity(new Intent(UserAnsweringActivity.this, MyAnsweringActivity.class));
			}
		});
		if(TextUtils.isEmpty( dbHelper.getCardId(this))){
		}
		// submit only attaches the click listener; nothing is sent until the button is tapped.
		submit();
	}

	private void submit() {
		
		findViewById(R.id.user_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields holding only spaces are rejected here, but the request below sends the
				// untrimmed text.
				if(TextUtils.isEmpty(answering_content_et.getText().toString().trim())){
					Toast.makeText(UserAnsweringActivity.this, "请输入留言内容", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(TextUtils.isEmpty(answering_contact_et.getText().toString().trim())){
					Toast.makeText(UserAnsweringActivity.this, "请输入联系方式", Toast.LENGTH_SHORT).show();
					return ;
				}
				// 提交留言内容 ,调用了API中 的方法.
			API.addAnswering(dbHelper.getUserId(UserAnsweringActivity.this),
					 answering_content_et.getText().toString(), answering_contact_et.getText().toString(), new ResponseHandler() {
				
				@Override
				public void onResponse(String responseString) {
				
				try {
					JSONObject object = new JSONObject(responseString);
					int code = object.getInt("code");
					// Only code 201 opens the success dialog; any other code toasts the reply's
					// "message" field. A reply that is not JSON, or lacks these keys, lands in the
					// catch below, which only prints the trace.
					if(code ==201){
						dialog.show();
					
					}
					else{
					String message = object.getString("message");
					Toast.makeText(UserAnsweringActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or transport failures show the error's string form as a short toast.
					Toast.makeText(UserAnsweringActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
				}
			});
				
			}
		});
		
	}
}
