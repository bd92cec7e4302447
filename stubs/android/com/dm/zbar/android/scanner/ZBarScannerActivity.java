// Stand-in for the ZBar camera scanner: returns the text typed into it as the SCAN_RESULT extra.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The code goes in android.R.id.text1; the button (android.R.id.button1) finishes with RESULT_OK
 * and SCAN_RESULT. Back leaves with RESULT_CANCELED.
 */
public class ZBarScannerActivity extends Activity
{
	private EditText mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Scan");

		mCode = new EditText(this);
		mCode.setId(android.R.id.text1);
		mCode.setHint("Code");

		Button scan = new Button(this);
		scan.setId(android.R.id.button1);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent result = new Intent();
				result.putExtra("SCAN_RESULT", mCode.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mCode);
		layout.addView(scan);
		setContentView(layout);
	}
}
