/*
 * Runs a password-change screen in which a phone number first gets a verification code and then
 * the new password is sent with that code. Each button tap starts a background thread that makes a
 * GET request and reads a gzip body. The result goes back to the UI thread as a Message whose
 * "json" text the shared handler shows. The code request is MD5-signed with secretKey, while the
 * change request carries the session token, and the two replies use different JSON shapes, told
 * apart by the message's what code.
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
import com.xiawaninstall.tool.R;

import app.install.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import user.UserSession;

public class AppModifyPassActivity extends Activity {

	/**
	 * Written on the UI thread by the save button and read by its worker thread, so the worker
	 * sees the values set just before it started.
	 */
	public String encodedUsername = "";
    public String password = "";
    public String timestamp = "";
    
    /**
     * Appended with no separator to the signed string in the code request, so the server must use
     * the same value to check the signature.
     */
    public String secretKey = "YOUR_SIGN_SALT";
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        
    }
    /**
     * Created on the UI thread, so it is bound to the main looper and lets worker threads show
     * Toasts and finish the activity.
     */
    public Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		// Code 0 carries plain text, not JSON, such as the fixed network-failure message, and
    		// shows it unchanged.
    		case 0:
    			String json=msg.getData().getString("json");
    			
    			Toast.makeText(AppModifyPassActivity.this, json, Toast.LENGTH_SHORT).show();
    			break;
    			
    		// Code 11 is the code-request reply, whose "status" is a boolean handled by
    		// showResult.
    		case 11:
    			String result=msg.getData().getString("json");
    			showResult(result);
    			break;
    		// Code 12 is the password-change reply, whose "status" is an int, unlike code 11;
    		// parse errors are ignored, so nothing is shown.
    		case 12:
    	    	String result1=msg.getData().getString("json");
    			 
    	    	try {
    	    		JSONObject jsonObject=new JSONObject(result1);
    	    		int status=jsonObject.getInt("status");
    	    		String msgs=jsonObject.getString("msg");
    	    		
    	    		Toast.makeText(AppModifyPassActivity.this,msgs , Toast.LENGTH_LONG).show();
					// Only status 1 closes the screen; any other value shows the server's msg and
					// keeps the form open for another try.
					if(status==1){
						onBackPressed();
						finish();
					}
					
    			} catch (JSONException e) {
    			}
    			 
    			break;
    		default: break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
    
    
    
    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, always 32 characters, or null if either
     * exception is caught.
     */
    public final String md5Hex(String str) {  
	    String ret = null;  
	    try {  
	      MessageDigest md = MessageDigest.getInstance("MD5");  
	      byte[] b = str.getBytes("UTF-8");  
	      b = md.digest(b);  
	      StringBuilder sb = new StringBuilder(b.length * 2);  
	      for (byte element : b) {  
	        // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString gives
	        // "ff" and not a sign-extended int.
	        int x = element & 0xFF;  
	        // Pads one-digit values, so byte 0x0A becomes "0a" and each byte takes exactly two
	        // characters.
	        if (x < 0x10) {  
	          sb.append("0");  
	        }  
	        sb.append(Integer.toHexString(x));  
	      }  
	      ret = sb.toString();  
	    } catch (NoSuchAlgorithmException e) {  
	      e.printStackTrace();  
	    } catch (UnsupportedEncodingException e) {  
	      e.printStackTrace();  
	    }  
	    return ret;  
	  }
    
    /**
     * A true status shows a fixed sent-successfully text and ignores msg, but getString still
     * requires msg, so a reply without it shows nothing.
     */
    public final void showResult(String json){
    	try {
			JSONObject json2=new JSONObject(json);
			boolean s=json2.getBoolean("status");
			String msg=json2.getString("msg");
			if(s){
				Toast.makeText(AppModifyPassActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(AppModifyPassActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
			
			
		} catch (JSONException e) {
			
		}
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_modifypass_layout);
        MyApplication mApplication = (MyApplication)getApplication();
        
        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();
						finish();
					}
				});
        
        final TextView actionCode=findViewById(R.id.iv_actioncode);
        actionCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText appUserName=findViewById(R.id.appUserName);
				final String phone=appUserName.getText().toString();
				
				
				// Empty input is checked before trimming, so input made only of spaces passes this
				// check and fails the length check below.
				if(phone == null || "".equals(phone)) {
					Toast.makeText(AppModifyPassActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Accepts only 11 characters after trimming, but the untrimmed value is what gets
				// signed and sent.
				if(phone.trim().length() != 11) {
					Toast.makeText(AppModifyPassActivity.this, "错误的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				// Greys the code button as feedback, but it stays clickable, so each tap starts
				// another request.
				actionCode.setTextColor(getResources().getColor(R.color.bg_color));
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						long time2=System.currentTimeMillis()/1000L;
						// Each tap's thread signs and sends its own time.
	    	    		String timestamp=String.valueOf(time2);
						// With seconds T and phone P this gives
						// "way-1-type-1-time-T-operate-create-identity-P-from-feedearn-action-mobileEmailInterface"
						// followed directly by secretKey.
						String raw = "way-"+1 +
								"-type-"+1 +
								"-time-"+timestamp +
								"-operate-create" +
								"-identity-"+phone +
								"-from-feedearn" +
								"-action-mobileEmailInterface" +
								secretKey;
						
						// MD5 signature over the request parameters and the salt
						String sign = md5Hex(raw);
						
						// The same timestamp and phone that were signed are passed here, so the
						// server can rebuild the string and compare signatures.
						String url =ApiUrls.buildCodeUrl(timestamp, phone, 1, "create", "feedearn",1, sign);
						
						HttpURLConnection connection=null;
						try {
							URL url2=new URL(url);
							connection=(HttpURLConnection) url2.openConnection();
							// The body is always read through GZIPInputStream, so an uncompressed
							// 200 reply throws, which the catch below turns into the
							// network-failure message.
							connection.addRequestProperty("Accept-Encoding", "gzip");
				    		// Only the connect timeout is set; reads use the platform default.
				    		connection.setConnectTimeout(5000);
				    		connection.setRequestMethod("GET");
				    		connection.connect();
							int code=connection.getResponseCode();
							// Any status other than 200 is reported with the same network-failure
							// text as a thrown exception.
							if(code==200){
								
								GZIPInputStream inputStream=new GZIPInputStream(connection.getInputStream());
								ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
								int length=-1;
								byte[] buff=new byte[1024];
								while((length=inputStream.read(buff))!=-1){
									outputStream.write(buff, 0, length);
								}
								inputStream.close();
								outputStream.close();
								byte[] p=outputStream.toByteArray();
								String json=new String(p,"utf-8");
								Message msg1=new Message();
								Bundle bundle=new Bundle();
								bundle.putString("json", json);
								bundle.putInt("type", 1);
								msg1.setData(bundle);
								msg1.what=11;
								// The handler queues this on the main thread; what 11 sends it to
								// showResult.
								handler.sendMessage(msg1);
							}else{
								Message msg1=new Message();
								Bundle bundle=new Bundle();
								bundle.putString("json", "网络不给力，请检查网络环境");
								msg1.setData(bundle);
								msg1.what=0;
								handler.sendMessage(msg1);
							}
						} catch (Exception e) {
							Message msg1=new Message();
							Bundle bundle=new Bundle();
							bundle.putString("json", "网络不给力，请检查网络环境");
							msg1.setData(bundle);
							msg1.what=0;
							handler.sendMessage(msg1);
						}finally{
							// Runs on success and failure alike and releases the connection after
							// the body has been read or the request has failed.
							if(connection!=null)
								connection.disconnect();
						}
					}
				}).start();
				
			}
		});
        
        
       Button appLogin=findViewById(R.id.appLogin);
       appLogin.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
			EditText appUserName=findViewById(R.id.appUserName);
			EditText passwordEdit=findViewById(R.id.appPassword);
			EditText codeEdit=findViewById(R.id.actionCode);
			
			String modifyName=appUserName.getText().toString();
			String modifyPassword= passwordEdit.getText().toString();
			final String code=codeEdit.getText().toString();
			
			
			
			// Only the name and password are checked for emptiness; the verification code goes
			// through as typed.
			if(modifyName!=null && !"".equals(modifyName)){
				if(modifyPassword!=null && !"".equals(modifyPassword)){
					
					
					try {
						// Encoding for the URL changes spaces to "+" and CJK characters to
						// percent-escaped UTF-8 bytes.
						encodedUsername = URLEncoder.encode(modifyName, "utf-8");
					} catch (UnsupportedEncodingException e) {
						
					}
		            
		            password = modifyPassword;
					
		            
		            new Thread(new Runnable() {
						
						@Override
						public void run() {
							// getLoginInfo is read on the worker thread at send time, so the token
							// is whichever session is current when the request is made.
							String urlString=ApiUrls.buildModifyPassUrl(password,code, encodedUsername,UserSession.INSTANCE.getLoginInfo().getToken());
							HttpURLConnection connection=null;
							 try {
								URL url=new URL(urlString);
								connection=(HttpURLConnection) url.openConnection();
								connection.addRequestProperty("Accept-Encoding", "gzip");
					    		connection.setConnectTimeout(5000);
					    		connection.setRequestMethod("GET");
					    		connection.connect();
					    		int responseCode=connection.getResponseCode();
					    		if(responseCode==200){
					    			
					    			GZIPInputStream inputStream=new GZIPInputStream(connection.getInputStream());
					    			ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
					    			int length=-1;
					    			byte[] buff=new byte[1024];
					    			while((length=inputStream.read(buff))!=-1){
					    				outputStream.write(buff, 0, length);
					    			}
					    			inputStream.close();
					    			outputStream.close();
					    			byte[] p=outputStream.toByteArray();
					    			String json=new String(p,"utf-8");
					    			Message msg1=new Message();
					    			Bundle bundle=new Bundle();
					    			bundle.putString("json", json);
					    			bundle.putInt("type", 1);
				    				msg1.setData(bundle);
				    				// Sends to case 12, so status 1 in the reply closes the
				    				// screen.
				    				msg1.what=12;
				    				handler.sendMessage(msg1);
					    		}else{
					    			Message msg1=new Message();
					    			Bundle bundle=new Bundle();
					    			bundle.putString("json", "网络不给力，请检查网络环境");
					    			msg1.setData(bundle);
					    			msg1.what=0;
					    			handler.sendMessage(msg1);
					    		}
							} catch (Exception e) {
								Message msg1=new Message();
				    			Bundle bundle=new Bundle();
				    			bundle.putString("json", "网络不给力，请检查网络环境");
				    			msg1.setData(bundle);
				    			msg1.what=0;
				    			handler.sendMessage(msg1);
							}finally{
								if(connection!=null)
									connection.disconnect();
							}
							
							
						}
					}).start();
		            
				}else{
					// The password check is nested inside the name check, so only one error
					// message shows at a time, the name's first.
					Toast.makeText(AppModifyPassActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(AppModifyPassActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	});
 }
    
}
