/*
 * Binds a phone number to the logged-in account, or unbinds it. The mode depends on whether the
 * session's user info already holds a mobile when the screen opens. Each of the two buttons starts
 * a raw thread that does a gzip GET with HttpURLConnection: the code button asks for an SMS code,
 * and the login button sends the phone and code to the bind or unbind URL. Each worker posts its
 * outcome as a Message to the handler built in the constructor, which runs on the main thread.
 * what 0 toasts plain text, 11 toasts the server's msg, and 12 applies the result to UserSession,
 * sets a result code and finishes.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.install.MyApplication;
import app.install.ApiUrls;
import com.jaldevex.install.data.LoginInfo;
import user.UserSession;
import widget.SmsCodeTimer;
import com.xiawaninstall.tool.R;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBindPhoneActivity extends Activity
{
	/**
	 * Built with the no-arg Handler constructor, so it binds to the looper of the thread that
	 * creates the activity, which is the main thread. That is what lets the worker threads update
	 * the UI by sending it messages.
	 */
	public Handler handler;
	/**
	 * Created in onCreate and started on each accepted code request. It is cancelled in
	 * onBackPressed, which therefore depends on onCreate having run.
	 */
	public SmsCodeTimer countdownTimer;
	/**
	 * URL-encoded phone from the last submit. It is written on the main thread before the worker
	 * starts, so Thread.start makes the value visible to that worker.
	 */
	public String encodedPhone = "";
	/**
	 * Session phone captured in onCreate: empty means bind mode, anything else means unbind mode.
	 * It is only assigned there, so the mode holds for the whole life of the screen.
	 */
	public String mobile;
	
	public AppBindPhoneActivity()
    {    
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 0 carries ready-made text, 11 the SMS-code response JSON, and 12 the
                // bind/unbind response JSON. Any other value only reaches the base handleMessage.
                switch (msg.what) {
                    case 0: 
                    {
                    	String json2 = msg.getData().getString("json");
                    	Toast.makeText(AppBindPhoneActivity.this, json2, Toast.LENGTH_SHORT).show();           
                        break;
                    }
                    case 11:
                    {
                        String json = msg.getData().getString("json");
                        // Only the JSON's msg field is shown; see showServerMessage for the cases
                        // that show nothing.
                        showError(AppBindPhoneActivity.this,json);                         
                        break;
                    }
                    case 12:
                         Bundle data = msg.getData();
                          String json3 = data.getString("json");
                          // JSON errors are swallowed. A reply that isn't JSON, or lacks status or
                          // msg, gives no toast and no session change, and the screen stays open.
                          try {
                              JSONObject reply = new JSONObject(json3);
                              // Status 0 only gets a toast, and the screen stays open for another
                              // try. Any other status takes the path below, which updates the
                              // session and finishes.
                              int status = reply.getInt("status");
                              String msg1 = reply.getString("msg");
                              if (status==0){
                                  Toast.makeText(AppBindPhoneActivity.this,msg1, Toast.LENGTH_SHORT).show();
                              }else {
                                  Toast.makeText(AppBindPhoneActivity.this,msg1, Toast.LENGTH_SHORT).show();
                                  // An empty stored mobile means this was a bind: the new phone is
                                  // stored in the session. Result code 1 carries the response
                                  // bundle; the "coins" bundle is filled but never attached.
                                  if(getMobile(AppBindPhoneActivity.this).equals("")){
                                      // Only the mobile value changes. LoginInfo and UserInfo are
                                      // rebuilt via copy, with every other value taken from the
                                      // current session.
                                      LoginInfo bound = UserSession.INSTANCE.getLoginInfo();
                                      // The phone is read from the input field when the response
                                      // arrives, as plain text, not as the encoded value that was
                                      // sent.
                                      String phone = ((EditText) findViewById(R.id.appUserName)).getText().toString();
                                      UserSession.INSTANCE.saveLoginInfo(AppBindPhoneActivity.this, bound.copy(bound.getScript(), bound.getToken(),
                                              bound.getUserInfo().copy(bound.getUserInfo().getUsername(), bound.getUserInfo().getNickname(), bound.getUserInfo().getUid(),
                                                      bound.getUserInfo().getAvatar(), phone, bound.getUserInfo().getBirth(), bound.getUserInfo().getSex(),
                                                      bound.getUserInfo().getCouldRename())));
                                      Intent intent = new Intent();
                                      Bundle bundle = new Bundle();
                                      if (reply.has("coin")) {
                                          String coin = reply.getString("coin");
                                          bundle.putString("coins", coin);
                                      }
                                      intent.putExtras(data);
                                      setResult(1, intent);
                                  }
                                  // The branch above leaves the mobile field unchanged, so exactly
                                  // one of these two blocks runs per response.
                                  if(!getMobile(AppBindPhoneActivity.this).equals("")){
                                      UserSession userSession = UserSession.INSTANCE;
                                      LoginInfo loginInfo = userSession.getLoginInfo();
                                      LoginInfo.UserInfo userInfo = loginInfo.getUserInfo();
                                      // Unbinding stores an empty mobile, so the next visit to
                                      // this screen opens in bind mode.
                                      LoginInfo info = loginInfo.copy(loginInfo.getScript(), loginInfo.getToken(),
                                              userInfo.copy(userInfo.getUsername(), userInfo.getNickname(), userInfo.getUid(),
                                                      userInfo.getAvatar(), "", userInfo.getBirth(), userInfo.getSex(),
                                                      userInfo.getCouldRename()));
                                      userSession.saveLoginInfo(AppBindPhoneActivity.this, info);
                                      // Result code 2, with no intent, marks the unbind branch;
                                      // the bind branch uses 1.
                                      setResult(2);
                                  }
                                  AppBindPhoneActivity.this.finish();
                              }
                          } catch (JSONException e1) {
                          }
                         break;
                }
                super.handleMessage(msg);
            }
        };
    }	

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving by back also cancels the code timer; the super call runs first.
		this.countdownTimer.cancel();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_bindphone_layout);		
        // This snapshot decides bind or unbind for the whole screen, starting with the title
        // chosen just below.
        mobile = UserSession.INSTANCE.getLoginInfo().getUserInfo().getMobile();
        TextView titleinfo = findViewById(R.id.titleinfo);
        if(mobile.equals("")) {
            titleinfo.setText("手机绑定");
        }else{
            titleinfo.setText("解绑手机号");
        }

        final MyApplication app = (MyApplication)getApplication();      
		ImageView left=findViewById(R.id.left);  
        left.setOnClickListener(new View.OnClickListener() {								 
			@Override
			public void onClick(View arg0) {
                // Goes through onBackPressed so the timer is cancelled too, then finishes.
                onBackPressed();
				finish();
			}
		});
        
        final TextView codeButton=findViewById(R.id.iv_actioncode);
       
        countdownTimer = new SmsCodeTimer(codeButton, 60000, 1000);
        
        codeButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				final EditText user=findViewById(R.id.appUserName);
				String mobile=user.getText().toString();
				// Input is accepted only if it is non-empty and exactly 11 characters after
				// trimming, e.g. "12345678901"; a 10-character entry is rejected with a toast. The
				// untrimmed text is what gets sent.
				if (mobile !=null && !"".equals(mobile)){
					if (mobile.trim().length()!=11)
					{
					    Toast.makeText(AppBindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(AppBindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
                // The countdown starts and the button's colour changes before the request goes
                // out, whatever the request's outcome.
                getCountdownTimer(AppBindPhoneActivity.this).start();
				codeButton.setTextColor(getResources().getColor(R.color.bg_color));
                new Thread(new Runnable() {

                    @Override
					public void run() {
                        String path;
                        // Bind mode requests the code with type 3 and unbind mode with type 6. The
                        // local mobile here shadows the field and holds the typed number.
                        if(getMobile(AppBindPhoneActivity.this).equals("")){
                            path = ApiUrls.getSmsCodeUrl(UserSession.INSTANCE.getLoginInfo().getToken(), mobile, 3);
                        }else{
                            path = ApiUrls.getSmsCodeUrl(UserSession.INSTANCE.getLoginInfo().getToken(), mobile, 6);
                        }
						HttpURLConnection conn = null;
						try {		
							URL url = new URL(path);
							conn = (HttpURLConnection) url.openConnection();	
							// gzip is requested, and the 200 branch always unwraps the body with
							// GZIPInputStream. A body without gzip framing throws, which ends in
							// the catch and the network-error toast.
							conn.addRequestProperty("Accept-Encoding", "gzip");
							conn.setConnectTimeout(5000);
							conn.setRequestMethod("GET");
							conn.connect();
							// Any status other than 200 gives the same network-error text as an
							// exception, sent as what 0.
							if (conn.getResponseCode() == 200)
							{
				                GZIPInputStream gis = new GZIPInputStream(conn.getInputStream());	        
				                ByteArrayOutputStream baos = new ByteArrayOutputStream();    
				                byte[] buffer = new byte[1024];  
				                int len = -1; 
				                while((len=gis.read(buffer)) != -1){  
				                	baos.write(buffer, 0, len);  
				                }  
				                gis.close();  
				                baos.close();  
				                // Decoded as UTF-8 and sent as what 11, so the handler toasts the
				                // server's msg field.
				                String json = new String(baos.toByteArray(), "utf-8");												
								Message m = new Message();						
								Bundle data = new Bundle();
								data.putString ( "json" , json);
			                    data.putInt("type",1);
			                    m.setData(data);   
			                    m.what = 11; 
			                    handler.sendMessage(m);   
							}
							else
							{
								Message m = new Message();						
								Bundle data = new Bundle();
								data.putString ( "json" , "网络不给力，请检查网络环境");
			                    m.setData(data);   
			                    m.what = 0; 
			                    handler.sendMessage(m);
							}
						} catch (Exception e) {
							Message m = new Message();						
							Bundle data = new Bundle();
							data.putString ( "json" , "网络不给力，请检查网络环境");
		                    m.setData(data);   
		                    m.what = 0; 
		                    handler.sendMessage(m);
						} finally{
							if (conn != null)
							{
								conn.disconnect();//用完记得关闭
							}
						}														
					}
				}).start();
			}
        });
        
        
        
        Button regsubmit=this.findViewById(R.id.appLogin);  
		regsubmit.setOnClickListener(new View.OnClickListener() {								 
			@Override
			public void onClick(View arg0) {

				EditText mobile_e=findViewById(R.id.appUserName);
				EditText code_e=findViewById(R.id.actionCode);
				final String mobile=mobile_e.getText().toString();
				final String code=code_e.getText().toString();
				// Only the phone is checked for emptiness here. There is no length check like the
				// one in the code request, and the code is sent as typed, even if empty.
				if (mobile !=null && !"".equals(mobile)){
					
				} else {
					Toast.makeText(AppBindPhoneActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				try {
				  // UTF-8 is a required charset, so the ignored exception does not arise. The
				  // encoded phone reaches the worker through the field.
				  setEncodedPhone(AppBindPhoneActivity.this,URLEncoder.encode(mobile,"utf-8"));
				} catch (UnsupportedEncodingException e2) {
				}		 
		        new Thread(new Runnable() {  					
		            @Override
					public void run() {
						String path;
                        // This test is the reverse of the code request's: a stored mobile selects
                        // the unbind URL, and no stored mobile selects the bind URL.
                        if(!getMobile(AppBindPhoneActivity.this).equals("")){
                            path = ApiUrls.getUnbindPhoneUrl(UserSession.INSTANCE.getLoginInfo().getToken(), getEncodedPhone(AppBindPhoneActivity.this), code);
                        }else{
                            path = ApiUrls.getBindPhoneUrl(UserSession.INSTANCE.getLoginInfo().getToken(), getEncodedPhone(AppBindPhoneActivity.this), code);
                        }
		                HttpURLConnection conn = null;
						try {			
							URL url = new URL(path);
							conn = (HttpURLConnection) url.openConnection();	
							conn.addRequestProperty("Accept-Encoding", "gzip");
							conn.setConnectTimeout(5000);
							conn.setRequestMethod("GET");
							conn.connect();
							if (conn.getResponseCode() == 200)
							{
								// Same gzip read as the code request, but the result goes out as
								// what 12 for the bind/unbind handling.
								GZIPInputStream gis = new GZIPInputStream(conn.getInputStream());	        
								ByteArrayOutputStream baos = new ByteArrayOutputStream();    
								byte[] buffer = new byte[1024];  
								int len = -1; 
								while((len=gis.read(buffer)) != -1){  
									baos.write(buffer, 0, len);  
								}  
								gis.close();  
								baos.close();  
								String json = new String(baos.toByteArray(), "utf-8");	
								Message m = new Message();						
								Bundle data = new Bundle();
								data.putString ( "json" , json);
                                data.putInt("type",1);
                                m.setData(data);
                                m.what = 12;
                                handler.sendMessage(m);
							}
							else
							{
								Message m = new Message();						
								Bundle data = new Bundle();
								data.putString ( "json" , "网络不给力，请检查网络环境");
		                        m.setData(data);   
		                        m.what = 0; 
		                        handler.sendMessage(m);
							}
						} catch (Exception e) {
							Message m = new Message();						
							Bundle data = new Bundle();
							data.putString ( "json" , "网络不给力，请检查网络环境");
	                        m.setData(data);   
	                        m.what = 0; 
	                        handler.sendMessage(m);
						} finally{
							if (conn != null)
							{
								conn.disconnect();//用完记得关闭
							}
						}														
					}
				}).start();
			}
        });
	}
    

       
	 @Override   
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {   
		  // Only delegates; no request codes are handled here.
		  super.onActivityResult(requestCode, resultCode, data);   
     }
        
        @Override
        public final boolean onOptionsItemSelected(MenuItem menuitem){
            return super.onOptionsItemSelected(menuitem);
        }  
        
        /**
         * super is not called, so no view state, such as the typed phone or code, is put in
         * outState for recreation.
         */
        @Override
		public void onSaveInstanceState(Bundle outState) {
		}
        
		/**
		 * Static route from the handler to the instance method showServerMessage.
		 */
		public static void showError(AppBindPhoneActivity appBindPhoneActivity,String json){
			appBindPhoneActivity.showServerMessage(json);
		}

		public final void showServerMessage(String json){
			// Both status and msg must be present; if the text isn't JSON or either key is
			// missing, the getter throws and nothing is shown. Otherwise msg is toasted whatever
			// the status value.
			try {
            	JSONObject jsons = new JSONObject(json);
            	int status = jsons.getInt("status");
                String msg = jsons.getString("msg");
            	Toast.makeText(AppBindPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
            } 
		}

    /**
     * The handler and the worker Runnables read these fields through the static accessors.
     * getMobile returns the value captured in onCreate.
     */
    public static String getMobile(AppBindPhoneActivity app) {
        return app.mobile;
    }

    public static SmsCodeTimer getCountdownTimer(AppBindPhoneActivity appBindPhoneActivity) {
        return appBindPhoneActivity.countdownTimer;
    }

    public static String getEncodedPhone(AppBindPhoneActivity appBindPhoneActivity) {
        return appBindPhoneActivity.encodedPhone;
    }

    /**
     * Assigns the field and returns the same value.
     */
    public static String setEncodedPhone(AppBindPhoneActivity appBindPhoneActivity, String phone) {
        return appBindPhoneActivity.encodedPhone=phone;
    }
}
