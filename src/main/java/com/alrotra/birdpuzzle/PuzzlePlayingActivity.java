/*
 * Runs one puzzle game screen, built in code around a PuzzleView. onCreate starts loading two ad
 * views, then builds the play layout, then builds the quit dialog; the two builders insert those
 * ad instances, so this order is required. The play layout stores the puzzle's index, resource
 * name and piece count from the intent extras through PuzzleStorage, and adds back, hint and mute
 * controls that act on the shared puzzleView. Back, from the button or the key, hides the bottom
 * banner and opens the quit dialog. Its no button returns to play, and its yes button saves state,
 * stops music and finishes. onPause and onResume switch the view's running flag and the music
 * player.
 */
package com.alrotra.birdpuzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PuzzlePlayingActivity extends Activity
{
	/**
	 * Smart banner, requested in onCreate before buildPlayLayout positions it; it is hidden
	 * whenever the quit dialog opens.
	 */
	AdView bottomAdView;
	/**
	 * Medium-rectangle ad put at the top of the quit dialog only if a network was connected when
	 * the dialog was built.
	 */
	AdView dialogAdView;
	TextView progressText;
	PuzzleView puzzleView;

	Dialog quitDialog;

	/**
	 * Set by the yes button after the music player is released, so onPause, which runs as the
	 * activity finishes, leaves the player alone.
	 */
	boolean isQuitting = false;

	// Build puzzle activity layout
	private void buildPlayLayout()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		RelativeLayout playLayout = new RelativeLayout(this);
		playLayout.setBackgroundColor(getResources().getColor(R.color.cloud));
		LayoutParams playLayoutLParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		playLayout.setLayoutParams(playLayoutLParams);

		Intent intent = getIntent();
		// Missing extras default to -1; puzzleID feeds getResourceName below, which throws
		// Resources.NotFoundException for an id that is not a real resource.
		int puzzleIndex = intent.getIntExtra("puzzleIndex", -1);
		int puzzleID = intent.getIntExtra("puzzleID", -1);
		int pieceCount = intent.getIntExtra("pieceCount", -1);

		// Save puzzle index info
		PuzzleStorage.save(getBaseContext(), "puzzleIndex.dat", puzzleIndex);
		// Save puzzle resource name info
		String puzzleResName = getResources().getResourceName(puzzleID);
		// Stores the full resource name (package:type/entry) of the puzzle image rather than its
		// numeric id.
		PuzzleStorage.save(getBaseContext(), "puzzleResName.dat",
				puzzleResName);
		// Save piece count info
		PuzzleStorage.save(getBaseContext(), "pieceCount.dat", pieceCount);

		// Create "progress text"
		progressText = new TextView(this);
		progressText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		progressText.setTypeface(RateActivity.typeface);
		progressText.setTextColor(getResources().getColor(R.color.black));
		progressText.setText("0 %");
		progressText.setGravity(Gravity.CENTER);
		float scale = getResources().getDisplayMetrics().density;
		// Converts 25dp to pixels, rounded to nearest: at density 1.5, 25*1.5+0.5 = 38 px of right
		// padding.
		progressText.setPadding(0, 0, (int) (25 * scale + 0.5f), 0);
		progressText.setTextSize(32);

		// Create puzzle view
		puzzleView = new PuzzleView(this, puzzleIndex, puzzleID, pieceCount);
		// Added first, so the buttons and banner added later draw on top of it in the
		// RelativeLayout.
		playLayout.addView(puzzleView);

		// Create back button
		Button backButton = new Button(this);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setMinWidth(0);
		backButton.setMinimumWidth(0);
		LayoutParams backBtnLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backBtnLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(backBtnLP);
		backButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Same effect as onBackPressed: the banner hides while the dialog shows, and the
				// no button may show it again.
				bottomAdView.setVisibility(View.GONE);
				quitDialog.show();
			}
		});
		playLayout.addView(backButton);

		// Create "progress text"-hintButton-muteButton layout
		LinearLayout mhLayout = new LinearLayout(this);
		LayoutParams mhLayoutLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mhLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mhLayout.setLayoutParams(mhLayoutLP);
		// Add progress text
		mhLayout.addView(progressText);
		// Create hint button
		final ToggleButton hintButton = new ToggleButton(this);
		hintButton.setBackgroundResource(R.drawable.hint_toggle_selector);
		hintButton.setText("");
		hintButton.setTextOn("");
		hintButton.setTextOff("");
		hintButton.setMinWidth(0);
		hintButton.setMinimumWidth(0);
		LinearLayout.LayoutParams hbtnLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		hbtnLP.setMargins(0, 0, (int) (10 * scale + 0.5f), 0);
		hintButton.setLayoutParams(hbtnLP);
		hintButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Flips the hint flag on the shared view; a redraw is only requested while the
				// puzzle is unsolved.
				puzzleView.hintVisible = !puzzleView.hintVisible;
				if (!puzzleView.solved)
					puzzleView.invalidate();
			}
		});
		mhLayout.addView(hintButton);
		// Create mute button
		final ToggleButton muteButton = new ToggleButton(this);
		muteButton.setBackgroundResource(R.drawable.mute_toggle_selector);
		muteButton.setText("");
		muteButton.setTextOn("");
		muteButton.setTextOff("");
		muteButton.setMinWidth(0);
		muteButton.setMinimumWidth(0);
		LinearLayout.LayoutParams mbtnLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		muteButton.setLayoutParams(mbtnLP);
		muteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				float volume;
				// Checked means muted, giving volume 0 on both channels; unchecked sets 0.7 on
				// each.
				if (muteButton.isChecked())
					volume = 0;
				else
					volume = 0.7f;
				puzzleView.musicPlayer.setVolume(volume, volume);
			}
		});
		mhLayout.addView(muteButton);
		playLayout.addView(mhLayout);

		// Create bottom AdMob view
		LayoutParams abLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		abLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// AdMob view will display 60dp higher
		abLP.bottomMargin = (int) (60 * scale + 0.5f);
		bottomAdView.setLayoutParams(abLP);
		playLayout.addView(bottomAdView);
		// Starts hidden; the no button is the only place that makes it visible, and only when
		// puzzleView.shouldShowAd() is true.
		bottomAdView.setVisibility(View.GONE);

		setContentView(playLayout);
	}

	// Build quit dialog
	private void buildQuitDialog()
	{
		quitDialog = new Dialog(this);

		quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside touches do not close it; the no and yes buttons dismiss it explicitly.
		quitDialog.setCanceledOnTouchOutside(false);
		LinearLayout dLayout = new LinearLayout(this);
		dLayout.setOrientation(LinearLayout.VERTICAL);

		// Add AdMob view for dialog
		if (isNetworkConnected()) {
			dLayout.addView(dialogAdView);
		}

		// Create quit text
		TextView qtext = new TextView(this);
		qtext.setTypeface(RateActivity.typeface);
		qtext.setText(getString(R.string.quit_game));
		qtext.setGravity(Gravity.CENTER);
		qtext.setTextSize(20);
		qtext.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dLayout.addView(qtext);

		// Create button layout
		LinearLayout btnLayout = new LinearLayout(this);
		btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Create 'share' button
		Button shareButton = new Button(this);
		shareButton.setTypeface(RateActivity.typeface);
		shareButton.setText(getString(R.string.share));
		LinearLayout.LayoutParams sbLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Equal weights of 1 split the row into three buttons of equal width.
		sbLP.weight = 1;
		shareButton.setLayoutParams(sbLP);
		btnLayout.addView(shareButton);

		// Create 'no' button
		Button noButton = new Button(this);
		noButton.setTypeface(RateActivity.typeface);
		noButton.setText(getString(R.string.no));
		LinearLayout.LayoutParams nbLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nbLP.weight = 1;
		noButton.setLayoutParams(nbLP);
		btnLayout.addView(noButton);

		// Create 'yes' button
		Button yesButton = new Button(this);
		yesButton.setTypeface(RateActivity.typeface);
		yesButton.setText(getString(R.string.yes));
		LinearLayout.LayoutParams ybLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ybLP.weight = 1;
		yesButton.setLayoutParams(ybLP);
		btnLayout.addView(yesButton);

		dLayout.addView(btnLayout);
		quitDialog.setContentView(dLayout);
		// Dialog width is match_parent
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the window's current attributes so only the width changes when they are set back.
		lp.copyFrom(quitDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		quitDialog.getWindow().setAttributes(lp);

		shareButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_SEND);
				it.addCategory(Intent.CATEGORY_DEFAULT);
				// Shares a Play Store link built from this app's package name, as plain text
				// through a chooser.
				it.putExtra(Intent.EXTRA_TEXT,
						"http://play.google.com/store/apps/details?id="
								+ getPackageName());
				it.setType("text/plain");
				startActivity(Intent.createChooser(it, ""));
			}
		});

		noButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (puzzleView.shouldShowAd())
					bottomAdView.setVisibility(View.VISIBLE);
				quitDialog.dismiss();
			}
		});

		yesButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Set before the player is released so onPause, triggered by finish(), skips the
				// player.
				isQuitting = true;
				if (puzzleView != null) {
					// Saves the puzzle, releases the music player and clears the view's running
					// flag, in that order.
					puzzleView.saveState();
					puzzleView.musicPlayer.release();
					puzzleView.running = false;
				}
				quitDialog.dismiss();
				// Updates static views of PuzzleSelectionActivity directly: continue shows only if
				// pieceArray.dat exists after saveState.
				PuzzleSelectionActivity.continueButton.setVisibility(
						(PuzzleStorage.exists(getBaseContext(),
								"pieceArray.dat")) ? Button.VISIBLE
								: Button.GONE);
				PuzzleSelectionActivity.puzzleGrid.invalidateViews();
				// The rate prompt shows only if it exists, puzzleView.hasMoved is set and the
				// puzzle is unsolved.
				if (RateActivity.ratePrompt != null)
					if ((puzzleView.hasMoved) && (!puzzleView.solved))
						RateActivity.ratePrompt.show();
				finish();
			}
		});
	}

	// Check network connection
	private boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// False when there is no active network; true only if that network reports connected.
		return ((ni != null) && (ni.isConnected()));
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so the back key never finishes the activity directly; only the
		// dialog's yes button does.
		bottomAdView.setVisibility(View.GONE);
		quitDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Remove window title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Remove notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Create AdMob views
		dialogAdView = new AdView(this);
		dialogAdView.setAdUnitId(getString(R.string.banner_id));
		dialogAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		dialogAdView.loadAd(adRequest1);
		bottomAdView = new AdView(this);
		bottomAdView.setAdUnitId(getString(R.string.banner_id));
		bottomAdView.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest2 = new AdRequest.Builder().build();
		bottomAdView.loadAd(adRequest2);

		// Build puzzle activity layout
		buildPlayLayout();
		// Build quit dialog
		buildQuitDialog();
	}

	@Override
	protected void onDestroy()
	{
		// Releases both ad views before the activity itself is torn down.
		dialogAdView.destroy();
		bottomAdView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// When quitting, the player was already released, so it is skipped; otherwise it is paused
		// only if playing.
		if (!isQuitting)
			if ((puzzleView != null) && (puzzleView.musicPlayer.isPlaying()))
				puzzleView.musicPlayer.pause();
		puzzleView.running = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Also runs right after onCreate, so music starts when the screen first appears and
		// resumes after each pause.
		if (puzzleView != null)
			if (!puzzleView.musicPlayer.isPlaying())
				puzzleView.musicPlayer.start();
		puzzleView.running = true;
	}
}
