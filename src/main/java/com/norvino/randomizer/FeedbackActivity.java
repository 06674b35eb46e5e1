/*
 * Collects a feedback form (type, message, optional email, and whether to attach device details),
 * checks it, and posts it as JSON on a background task. onCreate wires the views, preselects the
 * type from an incoming extra, fills in the last saved email and reads the app version. Both the
 * Send button and the keyboard Send action go through checkSendFeedback. That method checks the
 * input and the connection, then starts SendingFeedback with six string arguments whose order
 * doInBackground relies on. The task shows a progress dialog, builds the payload, turns the server
 * reply or failure into a numeric code and, back on the UI thread, either returns to the dashboard
 * or shows a matching error toast.
 */
package com.norvino.randomizer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.randomizer.utils.ConnectionDetector;
import com.norvino.randomizer.utils.HttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	// Connection detector class
	private ConnectionDetector cd;
	
	// SendingFeedback
	private SendingFeedback sendingFeedback;
	
	// JSON Response node names
	private static String KEY_STATEMENT = "statement";
	/**
	 * A server reply counts as a success only when its statement field equals this exact value;
	 * any other statement becomes result code 0.
	 */
	private static String KEY_STATEMENT_SUCCESS = "ok";
    /**
     * Intent extra key that callers can set to preselect a spinner entry; its value is matched
     * case-insensitively against feedbackTypeValues.
     */
    public static String FEEDBACK_TYPE = "FEEDBACK_TYPE";
    
    // Progress Dialog
    protected ProgressDialog progressSending;
                
    // Resources
    private Resources res;
    
    private SharedPreferences pref;
    
    protected String appVersionName;
    protected int appVersionCode;
    
    private Spinner spinnerFeedbackType;
    private EditText editTextFeedbackMessage;
    private CheckBox chkbxIncludeDataSystem;
    private CheckBox chkbxSendAnonymously;
    private EditText editTextEmail;
    
    
	final Pattern pEmail = Pattern.compile(".+@.+\\.[a-zA-Z]+");
	
    private Button btnSendFeedBack;
    
	@Override 
    public void onCreate(Bundle savedInstanceState)  {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
       
        // getting application ressources
        res = getResources();
        
        // creating connection detector class instance
        cd = new ConnectionDetector(getApplicationContext());
        
        pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        spinnerFeedbackType = (Spinner) findViewById(R.id.spinnerFeedbackType);
        editTextFeedbackMessage = (EditText) findViewById(R.id.editTextFeedbackMessage);
        chkbxIncludeDataSystem = (CheckBox) findViewById(R.id.chkbxIncludeSystemData);
        chkbxSendAnonymously = (CheckBox) findViewById(R.id.chkbxSendAsAnonymous);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        btnSendFeedBack = (Button) findViewById(R.id.btnSendFeedback);
		        
        // set checkBox title
        String titleIncludeDatasystem = res.getString(R.string.checkbox_include_system_data);
        String sumIncludeDataSystem = res.getString(R.string.checkbox_sum_include_system_data);
        
        // Title and summary share one label split by a newline. Both spans run from 0 to the title
        // length, so only the title is black and 1.15 times larger. With a 7-character title,
        // characters 0 to 6 are styled and the summary keeps the default look.
        Spannable span = new SpannableString(titleIncludeDatasystem + '\n' + sumIncludeDataSystem);
        span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleIncludeDatasystem.length(), 0);
        span.setSpan(new RelativeSizeSpan(1.15f), 0, titleIncludeDatasystem.length(), 0);
        
        chkbxIncludeDataSystem.setText(span);
        
        String titleSendAsAnonymous = res.getString(R.string.checkbox_send_as_anonymous);
        String sumSendAsAnonymous = res.getString(R.string.checkbox_sum_send_as_anonymous);
        
        Spannable span2 = new SpannableString(titleSendAsAnonymous + '\n' + sumSendAsAnonymous);
        span2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleSendAsAnonymous.length(), 0);
        span2.setSpan(new RelativeSizeSpan(1.15f), 0, titleSendAsAnonymous.length(), 0);
        
        chkbxSendAnonymously.setText(span2);
 
        Intent intent = getIntent();
		if (intent.hasExtra(FEEDBACK_TYPE)) {
			String feedbackType = intent.getStringExtra(FEEDBACK_TYPE);
			
			String feedbackTypes[] = getResources().getStringArray(R.array.feedbackTypeValues);
			
			for (int i = 0; i < feedbackTypes.length; i++) { 
				// The identity test is a shortcut before the case-insensitive comparison, and the
				// first matching index wins. A null extra matches nothing because equalsIgnoreCase
				// returns false for null; with no match the spinner keeps its default selection.
				if (feedbackTypes[i] == feedbackType || feedbackTypes[i].equalsIgnoreCase(feedbackType)) {
					spinnerFeedbackType.setSelection(i); 
					break;
				}
			}    
		}
		
		//set send feedback callback on the keyboard send action
		editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEND) {
		        	checkSendFeedback();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		//get email user
		editTextEmail.setText(pref.getString("user_email", ""));
		
	   // If the package lookup fails, appVersionName stays null and appVersionCode stays 0, and
	   // those values are still passed on to the sending task.
	   try {
		    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
		    this.appVersionName = pinfo.versionName;
		    this.appVersionCode = pinfo.versionCode;
		    
	   } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	   }
        		
	   btnSendFeedBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {            	
            	 checkSendFeedback();                
            }
        });
	       
	    chkbxSendAnonymously.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				
				// Hiding the field only changes the view. checkSendFeedback reads the checkbox and
				// sends an empty email when it is checked, whatever the field holds.
				if(isChecked){
					editTextEmail.setVisibility(View.GONE);
				}else{
					editTextEmail.setVisibility(View.VISIBLE);
				}
			}	    	
	    });
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) { 
       super.onConfigurationChanged(newConfig);
    }
	
	// Method checking data from input and launch send feedback
	private void checkSendFeedback(){		
		String feedbackMessage = editTextFeedbackMessage.getText().toString();
		String[] feedbackTypeArray = res.getStringArray(R.array.feedbackTypeValues);
		// The spinner position indexes feedbackTypeValues directly, so the spinner's entries must
		// be listed in the same order as that array.
		String feedbackType = feedbackTypeArray[spinnerFeedbackType.getSelectedItemPosition()];
		Boolean includeSystemData = chkbxIncludeDataSystem.isChecked();
		Boolean sendAnonymously = chkbxSendAnonymously.isChecked();
		String email;
		if(!sendAnonymously){
			email = editTextEmail.getText().toString();
		}else{
			email = "";
		}
		
		Boolean canSend = true;
		
		// Checks run in order and stop at the first failure, giving one toast: empty message, then
		// (only when not anonymous) empty email, then email format. The connection is tested only
		// after these pass.
		if (feedbackMessage.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.e_feedback_message, Toast.LENGTH_SHORT).show();
			canSend = false;
		}  
		else if(!sendAnonymously){
			if (email.equals("")){   
				Toast.makeText(getApplicationContext(), R.string.e_feedback_email, Toast.LENGTH_SHORT).show();
				canSend = false;
			}			
			else {
				Matcher matcherEmail = pEmail.matcher(email);			
				if (!matcherEmail.matches()) {
					Toast.makeText(getBaseContext(), R.string.e_feedback_valid_email, Toast.LENGTH_SHORT).show();
					canSend = false;
				}
			}
		}
		if (canSend && !cd.isConnectingToInternet()) {
			// nothing can be sent without an Internet connection
			Toast.makeText(getBaseContext(), R.string.e_internet_connection, Toast.LENGTH_SHORT).show();
			canSend = false;
		}
		
		if(canSend){	
			sendingFeedback = new SendingFeedback();

			// doInBackground reads these arguments back by position 0 to 5. The boolean and the
			// version code travel as text ("true"/"false", decimal digits) and are parsed back
			// there.
			sendingFeedback.execute(feedbackType, feedbackMessage, email, String.valueOf(includeSystemData), this.appVersionName, String.valueOf(this.appVersionCode));
			
			if(!sendAnonymously){
				// The address is stored as soon as the task starts, whether or not the send later
				// succeeds; commit writes synchronously.
				pref.edit().putString("user_email", email).commit();
			}
		}
		
	}
	
    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // getActionBar exists only from Honeycomb on, so older devices skip the up-button setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
    		ActionBar actionBar = getActionBar();
    		actionBar.setDisplayHomeAsUpEnabled(true);
    	}
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// The up button behaves like Back rather than opening a fixed parent screen.
	    	onBackPressed();
	        return true;    
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
    
    // AsyncTask class to sending feedback
  	private class SendingFeedback extends AsyncTask<String, Integer, Long> {
  		/**
  		 * Starts null and is assigned in every branch of the request's try and catch blocks below.
  		 */
  		Long result = null;
  		
  		@Override
  		protected void onPreExecute()  {  
  			super.onPreExecute();
  			// The dialog is indeterminate and cancelable, and it is kept in the activity field so
  			// onPostExecute can dismiss it.
  			progressSending = ProgressDialog.show(FeedbackActivity.this, "", res.getString(R.string.sending_in_progress), true, true);
  		}  
  		
  	    @SuppressLint("DefaultLocale") @Override
  		protected Long doInBackground(String... arrayStrings) {
  	    	  	    	
  	    	String feedbackType = arrayStrings[0];
  	    	String feedbackMessage = arrayStrings[1];
  	    	String email = arrayStrings[2];
  	    	Boolean includeSystemData = Boolean.parseBoolean(arrayStrings[3]);
  	    	String appVersionName = arrayStrings[4];
  	    	int appVersionCode = Integer.parseInt(arrayStrings[5]);
  	    	
  	    	// Building Parameters
  	    	JSONObject jsonFeedback = new JSONObject();
		    
  	    	try {
				jsonFeedback.put("type", feedbackType);
				jsonFeedback.put("message", feedbackMessage);
				jsonFeedback.put("email", email);
				jsonFeedback.put("app_version_name", appVersionName);
				jsonFeedback.put("app_version_code", appVersionCode);
				
				if(includeSystemData){
					JSONObject systemData = new JSONObject();
					systemData.put("android_version", Build.VERSION.RELEASE);
					systemData.put("sdk_version", Build.VERSION.SDK_INT);
					// Lowercased so the language code is always sent in one case.
					systemData.put("device_language", Locale.getDefault().getLanguage().toLowerCase());
					systemData.put("device_name", Build.DEVICE);
					systemData.put("device_product", Build.PRODUCT);
					systemData.put("device_model", Build.MODEL);
					systemData.put("device_board", Build.BOARD);
					systemData.put("device_manufacturer", Build.MANUFACTURER);
					systemData.put("device_brand", Build.BRAND);
					systemData.put("device_hardware", Build.HARDWARE);
					
					JSONObject displayData = new JSONObject();
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					String deviceScreen = "";
					// Only the listed density constants get a bucket name. Any other densityDpi,
					// such as 420, is reported as "unknow", while the raw value is still sent in
					// device_density_dpi.
					switch (metrics.densityDpi) {
					    case DisplayMetrics.DENSITY_LOW:
					    		deviceScreen = "ldpi";
					        break;
					    case DisplayMetrics.DENSITY_MEDIUM:
					    		deviceScreen = "mdpi";
					        break;
					    case DisplayMetrics.DENSITY_HIGH:
					    		deviceScreen = "hdpi";
					        break;
					    case DisplayMetrics.DENSITY_XHIGH:
					    		deviceScreen = "xhdpi";
					        break;
					    case DisplayMetrics.DENSITY_XXHIGH:
					    		deviceScreen = "xxhdpi";
					        break;
					    case DisplayMetrics.DENSITY_TV:
				    		deviceScreen = "tvdpi";
					        break;
					    case DisplayMetrics.DENSITY_XXXHIGH:
					    		deviceScreen = "xxxhdpi";
					        break;
					    default:
					    	deviceScreen = "unknow";
					}
					displayData.put("device_screen", deviceScreen);
					displayData.put("device_density_dpi", metrics.densityDpi);
					displayData.put("device_density", metrics.density);
					displayData.put("device_heightPixels", metrics.heightPixels);
					displayData.put("device_widthPixels", metrics.widthPixels);
					displayData.put("device_XDPI", metrics.xdpi);
					displayData.put("device_YDPI", metrics.ydpi);
					systemData.put("device_display", displayData);
					

					jsonFeedback.put("system_data", systemData);
				}
				
				// Logs the payload indented by two spaces. If a put above throws, the exception is
				// only printed and the partly built object is still posted.
				Log.i("feedback", jsonFeedback.toString(2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        try {
	        	// Posting feedback and reading the JSON response
		        JSONObject jsonObjRecv = HttpClient.sendHttpPost("https://feedback.example/api/feedbacks/", jsonFeedback);
		        if(jsonObjRecv != null){
		        	// get throws JSONException when the reply has no statement field, which gives
		        	// code 4.
		        	if(jsonObjRecv.get(KEY_STATEMENT).equals(KEY_STATEMENT_SUCCESS) ) 
		        		result = 1L; else result = 0L;
		        }else{
		        	result = 5L;
		        }
            } catch (IllegalStateException e) {
            	result = 5L;
				e.printStackTrace();
			}  catch (ConnectTimeoutException e) { 
				result = 2L;
				e.printStackTrace();
			}catch (SocketTimeoutException e) {
				result = 3L;
				e.printStackTrace();
			} catch (JSONException e) {
				result = 4L;
				e.printStackTrace();
			}  catch (IOException e) {
				result = 5L;
				e.printStackTrace();
			}       		
	        return result;
  	    }
  		
  		@Override
  		protected void onPostExecute(Long result) {
  			progressSending.dismiss();
  			
  			// Success opens the dashboard and finishes this screen; the toast uses the application
  			// context, so it still appears after finish. Codes 2 and 3 give the same message, and
  			// a value outside 0 to 5 shows no toast.
  			if(result.equals(1L)){
				Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
				startActivity(dashboard);
				finish();
				Toast.makeText(getApplicationContext(), R.string.feedback_sending_success, Toast.LENGTH_LONG).show();
			}else{
				String infoMessage;
				if(result.equals(0L)){
					infoMessage = res.getString(R.string.e_feedback_save) + ", " + res.getString(R.string.e_feedback_serveur_return) + "\n" + res.getString(R.string.try_later);
					Toast.makeText(getApplicationContext(), infoMessage, Toast.LENGTH_LONG).show();
				}else if(result.equals(2L)){
					infoMessage = res.getString(R.string.e_feedback_send) + ", " + res.getString(R.string.e_feedback_serveur_unreachable) + "\n" + res.getString(R.string.try_later);
					Toast.makeText(getApplicationContext(), infoMessage, Toast.LENGTH_LONG).show();
				}else if(result.equals(3L)){
					infoMessage = res.getString(R.string.e_feedback_send) + ", " + res.getString(R.string.e_feedback_serveur_unreachable) + "\n" + res.getString(R.string.try_later);
					Toast.makeText(getApplicationContext(), infoMessage, Toast.LENGTH_LONG).show();
				}else if(result.equals(4L)){
					infoMessage = res.getString(R.string.e_feedback_send) + ", " + res.getString(R.string.e_feedback_serveur_return) + "\n" + res.getString(R.string.try_later);
					Toast.makeText(getApplicationContext(), infoMessage, Toast.LENGTH_LONG).show();
				}else if(result.equals(5L)){
					infoMessage = res.getString(R.string.e_feedback_send) + ", " + res.getString(R.string.e_unknow_error) + "\n" + res.getString(R.string.try_later);
					Toast.makeText(getApplicationContext(), infoMessage, Toast.LENGTH_LONG).show();
				}
			}
  		}
  	}
}
