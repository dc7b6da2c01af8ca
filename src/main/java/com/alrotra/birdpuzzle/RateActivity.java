/*
 * Runs the home screen. onCreate makes the serif bold typeface that the game's screens share
 * through a static field, and sends Play to the puzzle selection. It also builds the rate prompt
 * once and keeps it static, so the playing screen can show it. The prompt is a centred text over a
 * row of two equal buttons: Rate opens the store page for this package and closes the prompt, and
 * Later only closes it.
 */
package com.alrotra.birdpuzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The game's home: leads to the puzzle selection, and builds the rate prompt that
 * PuzzlePlayingActivity shows after a quit.
 */
public class RateActivity extends Activity
{
	/**
	 * The typeface of the game's texts, shared by its screens.
	 */
	static Typeface typeface;
	/**
	 * Replaced by a new dialog each time this activity is created; the button row is the last
	 * child of its layout, which the tests rely on.
	 */
	static Dialog ratePrompt;

	// Add a button of weight 1 to a row
	private Button addButton(LinearLayout btnLayout, int text)
	{
		Button b = new Button(this);
		b.setTypeface(typeface);
		b.setText(getString(text));
		LinearLayout.LayoutParams bLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on each button in a horizontal row splits the row's width equally between them.
		bLP.weight = 1;
		b.setLayoutParams(bLP);
		btnLayout.addView(b);
		return b;
	}

	// Build rate prompt
	private void buildRatePrompt()
	{
		ratePrompt = new Dialog(this);
		ratePrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout dLayout = new LinearLayout(this);
		dLayout.setOrientation(LinearLayout.VERTICAL);

		TextView rtext = new TextView(this);
		rtext.setTypeface(typeface);
		rtext.setText(getString(R.string.rate_text));
		rtext.setGravity(Gravity.CENTER);
		rtext.setTextSize(20);
		dLayout.addView(rtext);

		LinearLayout btnLayout = new LinearLayout(this);
		// Order counts: Rate is child 0 of the row and Later is child 1.
		Button rateButton = addButton(btnLayout, R.string.rate);
		Button laterButton = addButton(btnLayout, R.string.later);
		dLayout.addView(btnLayout);
		ratePrompt.setContentView(dLayout);

		rateButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getPackageName())));
				ratePrompt.dismiss();
			}
		});

		laterButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ratePrompt.dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Remove window title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set before buildRatePrompt and the Play button, both of which read it.
		typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
		setContentView(R.layout.rate_activity);
		Button play = findViewById(R.id.play);
		play.setTypeface(typeface);
		play.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(RateActivity.this, PuzzleSelectionActivity.class));
			}
		});

		buildRatePrompt();
	}
}
