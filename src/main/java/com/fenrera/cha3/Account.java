package com.fenrera.cha3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is used to manage the user's account. A dialog is shown
 * to log in or register. Once the user is logged, the name of the
 * user and the token received from the server are stored in the preferences.
 *
 */
public class Account extends Activity {
		
	/** Constants **/
	
	private static String SERVER_NAME = "http://game-server.example/chachacha/";
	private static String MANAGE_ACCOUNT_PAGE = "account.php";
	private static String PLAYER_NAME = "playername";
	private static String PLAYER_PASSWORD = "playerpassword";
	private static String LOGIN_PARAMETER = "&login";
	private static String DO_LOGIN = "login";
	private static String DO_REGISTER = "register";
	
	/** Variables **/
	
	/** The text field where to enter the name. */
	private TextView name_field;
	/** The text field where to enter the password. */
	private TextView pass_field;
	
	/** The text where to show an error messages. **/
	private TextView msg_field;
			
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!isThereConnection(this)) {
			// if no Internet, we can't manage the account
			Dialogs.noInternet(this, true);
		} else {
			// login dialog
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final View layout = inflater.inflate(R.layout.login_online_dialog,
	                                       null);
	        name_field = (TextView) layout.findViewById(R.id.login_name);
	        pass_field = (TextView) layout.findViewById(R.id.login_pass);
	        msg_field = (TextView) layout.findViewById(R.id.login_msg);
	        
			final AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.login_dialog_title))
				.setPositiveButton(getString(R.string.login), null)
				.setNeutralButton(getString(android.R.string.cancel), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
				.setNegativeButton(R.string.register, null)
				.setView(layout)
				.create();
			ad.show();
			
			// login button
			ad.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AccountTask lt = new AccountTask();
		            lt.execute(name_field.getText().toString(),
		                       pass_field.getText().toString(),
		                       DO_LOGIN);
				}
			});
			// register button
			ad.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AccountTask rt = new AccountTask();
		            rt.execute(name_field.getText().toString(), 
		            		   pass_field.getText().toString(),
		            		   DO_REGISTER);
				}
		    });
		    // nothing (ad is dismissed)
			ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
	    }
	}
	
	/**
	 * Checks if there is Internet connection.
	 * 
	 * @param c the Context of the activity that calls this method
	 * @return True if there is Internet connection, false if not
	 */
	public static boolean isThereConnection(Context c)
	{
		ConnectivityManager connMgr = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo == null || !networkInfo.isConnected()) {
			networkInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo == null || !networkInfo.isConnected()) {
				return false;
			}
		}
		return true;
	}
	
	/** 
	 * This class is used to perform the operations (login or register) in a 
	 * background task. After this, the result is shown in the main activity
	 * thread.
	 *
	 */
	private class AccountTask extends AsyncTask
		<String,Boolean,Boolean> {
		
		/** Variables **/
		
		/** The dialog shown while the operation is performed. **/
		private ProgressDialog waitDialog;
		/** The token received from the server. **/
		private String auth_token;
		/** The name of the user. **/
		private String name;
		/** If this runnable was launched for a login. */
		private boolean login;
		
		@Override
		protected void onPreExecute() {
			waitDialog = ProgressDialog.show(Account.this,
					getString(R.string.wait_title),
					getString(R.string.connecting),
					true, true);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		
		/** 
		 * This function is run after running the operation. It gets
		 * the result of the operation.
		 * 
		 * @param result whether the operation was successful (true) or
		 *               not (false)
		 */ 
		protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
            	if (result) {
            		// save the user name in the preferences
            		Preferences.setPlayerName(Account.this,name);
            		Preferences.setIsRegistered(Account.this,true);
            		Preferences.setAuthToken(Account.this,auth_token);
                    finish();
            	} else {
	               // the server rejected the login or the registration
            		if (login) {
            			msg_field.setText(getString(R.string.userpass_wrong));
            		} else {
            			msg_field.setText(getString(R.string.user_exists));
            		}
            	}
            }
            waitDialog.dismiss();
        }

		/**
		 * Perform the operation in background.
		 */
		protected Boolean doInBackground(String... args) {
			
			Vector<NameValuePair> vars = new Vector<NameValuePair>();
			
			login = args[2].equals(DO_LOGIN);
			
			name = args[0];// get user name
			vars.add(new BasicNameValuePair(PLAYER_NAME, args[0]));
			vars.add(new BasicNameValuePair(PLAYER_PASSWORD, args[1]));
			String url = SERVER_NAME + MANAGE_ACCOUNT_PAGE + "?" +
					URLEncodedUtils.format(vars, "UTF-8");
			if (login) {
				url += LOGIN_PARAMETER;
			}
			
			HttpGet request = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			try {
				ResponseHandler<String> responseHandler = 
	                new BasicResponseHandler();
				String responseBody = client.execute(request,
	                                                 responseHandler);
				if (responseBody!=null && responseBody.length()>0) {
					if (responseBody.equals("-1")) {
						return false;
					} else {
						// get the token sent by the server to know the user is
						// registered
						auth_token = responseBody;
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return false;
		}
	}
	
}
