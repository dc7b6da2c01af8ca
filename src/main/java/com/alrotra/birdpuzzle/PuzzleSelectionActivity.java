package com.alrotra.birdpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Lists the puzzles; picking one and a piece count starts a new game, and Continue reopens the
 * saved one.
 */
public class PuzzleSelectionActivity extends Activity
{
	/**
	 * The pictures in grid order; a puzzle's index is its position here.
	 */
	static final int[] puzzles = { R.drawable.bird1, R.drawable.bird2, R.drawable.bird3,
			R.drawable.bird4 };
	/**
	 * Static so that PuzzlePlayingActivity's quit can update them.
	 */
	static Button continueButton;
	static GridView puzzleGrid;

	// Open the game with the extras PuzzlePlayingActivity reads
	private void play(int puzzleIndex, int puzzleID, int pieceCount)
	{
		Intent it = new Intent(this, PuzzlePlayingActivity.class);
		it.putExtra("puzzleIndex", puzzleIndex);
		it.putExtra("puzzleID", puzzleID);
		it.putExtra("pieceCount", pieceCount);
		startActivity(it);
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
		setContentView(R.layout.selection_activity);

		continueButton = findViewById(R.id.continue_button);
		continueButton.setTypeface(RateActivity.typeface);
		continueButton.setVisibility((PuzzleStorage.exists(this, "pieceArray.dat")) ? Button.VISIBLE
				: Button.GONE);
		continueButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Saved by PuzzlePlayingActivity; the picture by name, as ids change between builds
				String puzzleResName = (String) PuzzleStorage.load(getBaseContext(),
						"puzzleResName.dat");
				play((Integer) PuzzleStorage.load(getBaseContext(), "puzzleIndex.dat"),
						getResources().getIdentifier(puzzleResName, null, null),
						(Integer) PuzzleStorage.load(getBaseContext(), "pieceCount.dat"));
			}
		});

		puzzleGrid = findViewById(R.id.puzzle_grid);
		puzzleGrid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return puzzles.length;
			}

			public Object getItem(int position) {
				return puzzles[position];
			}

			public long getItemId(int position) {
				return position;
			}

			// The picture, and the best move count once the puzzle is completed
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = new TextView(PuzzleSelectionActivity.this);
				item.setTypeface(RateActivity.typeface);
				item.setGravity(Gravity.CENTER);
				item.setCompoundDrawablesWithIntrinsicBounds(0, puzzles[position], 0, 0);
				GameState state = (GameState) PuzzleStorage.load(getBaseContext(),
						PuzzleView.stateFile(position));
				if ((state != null) && (state.completed))
					item.setText(getString(R.string.best_moves, state.bestMoves));
				return item;
			}
		});
		puzzleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(PuzzleSelectionActivity.this)
						.setTitle(R.string.piece_count)
						.setItems(R.array.piece_counts, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// A new game: PuzzleView restores instead of shuffling while
								// pieceArray.dat exists
								deleteFile("pieceArray.dat");
								play(position, puzzles[position], Integer.parseInt(getResources()
										.getStringArray(R.array.piece_counts)[which]));
							}
						}).show();
			}
		});
	}
}
