package sharedata.mobiletransfer.copyfile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One Toast is reused, so a new message replaces the text of the one already showing. It is
 * created with the application context of the first call's context, so it keeps no screen.
 */
public final class ToastUtil {
	
	static Handler handler;
	static Toast toast = null;
	static{
		handler = new Handler(Looper.getMainLooper());
	}
	
	public static void showToast(final Context context,final String message){
		// The work is posted to the main looper, so this may be called from any thread.
		new Thread(new Runnable(){
			public void run(){
				handler.post(new Runnable(){
					public void run(){
						if(toast != null){
							toast.setText(message);
						}else{
							toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM, 0, 100);
						}
						toast.show();
					}
				});
			}
		}).start();
	}
}
