/*
 * Collects one short line of text for gameactivity through a soft keyboard over an EditText, and
 * returns it with setResult. Every result carries RETCODE and an InputActivityID extra, which
 * gameactivity uses to recognise it. InputValue holds the text only when an editor action set
 * mInputDone. Otherwise, for example when onPause ends the activity, it is null.
 */
package com.ixvetor.nba2k17android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;

public class inputactivity extends Activity {

	private static final String TAG = "InputActivity";
	
	/**
	 * Used as the result code, not the request code, because gameactivity switches on resultCode.
	 */
	public static final int RETCODE = 2;
	
	private String mFilters;
	private EditText mInput;
	private boolean mInputDone;
	private boolean mKeyboardShown;
	
	/**
	 * Each exit path goes through here, so the caller always receives a result bundle, even when
	 * the value is null.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if(mInputDone)
			bundle.putString("InputValue", mInput.getText().toString() );
		else
			bundle.putString("InputValue", null);
		
		bundle.putString("InputActivityID", "id");
		intent.putExtras( bundle );
		setResult(RETCODE, intent);
		Log.d(TAG, "Input finish.");
		super.finish();
    }
	
	/**
	 * Inflates the input layout into itself. onMeasure sets mKeyboardShown once a pass offers less
	 * height than the view already has, for example 600 offered against a current 1080. The flag
	 * is never set back to false after onCreate.
	 */
	public class InputLayout extends LinearLayout {
		public InputLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.input, this );
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
			int actualHeight = getHeight();
			if (actualHeight > proposedheight){
				mKeyboardShown = true;
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(new InputLayout(this, null));
		
		mInput = (EditText) findViewById(R.id.hidden_input);
		mKeyboardShown = false;
 
		Log.d(TAG, "input activity on create.");
		
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d(TAG, "onEditorAction start.");
				Log.d(TAG, "actionId = " + Integer.toString(actionId));
				// Done, next and previous IME actions, or a key-down of Enter, Back or media
				// rewind, end input with the typed text. False is still returned, so default
				// editor handling continues.
				if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_PREVIOUS
					|| (event != null
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					|| event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND)
					)) {
					Log.d(TAG, "Input done.");
					mInputDone = true;
					finish();
				}
				Log.d(TAG, "onEditorAction return false.");
				return false;
			}
		});
		
		mInputDone = false;
		Intent intent = getIntent();
		String initValue = intent.getStringExtra("InitValue");
		mFilters = intent.getStringExtra("FiltersValue");
		// A change of input type passes the text through the filters again, so it comes first.
		mInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// The initial value goes in before setFilters, so it is not checked against the
		// 12-character limit or the allowed characters.
		mInput.setText( initValue );
		if( initValue != null )
			mInput.setSelection( initValue.length() );
		
		// Returning "" drops the whole insertion and returning null keeps it. A chunk longer than
		// 12 characters is rejected outright, and so is one with any character missing from
		// mFilters. A null mFilters allows every character. With mFilters "abc", typing "d" is
		// dropped and pasting "ab" is kept.
		InputFilter filter = new InputFilter() {
			
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if( source.length() > 12 ) {
					return "";
				}
				for (int i = start; i < end; i++) {
					if( mFilters != null && mFilters.indexOf( source.charAt(i) ) == -1 ) {
						return "";
					}
				}
				return null;
			}
		};
		
		
		mInput.setHint("maximum of 12 characters.");
		mInput.setGravity(Gravity.TOP);
				
		// The custom filter runs first, then LengthFilter trims the total text to 12 characters.
		mInput.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(12) });
		mInput.requestFocus();
		// The keyboard opens 200 ms after focus is requested. The post runs on the UI thread
		// through the view's handler.
		mInput.postDelayed(new Runnable()
		{
		            public void run()
		            {
		                InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                keyboard.showSoftInput(mInput, 0);
		            }
		}, 200);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Adjust.onPause();
		// Any pause, such as switching apps, discards the typed text and finishes, so gameactivity
		// receives a null InputValue.
		mInputDone = false;
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Adjust.onResume();
	}
}
