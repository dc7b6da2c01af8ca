/*
 * Walks the app with Robolectric as a user would, from home to selection to game, with each test
 * checking one job. The fields home and selection carry the open activities between helpers.
 * toSelection opens both, pick clicks a grid item and then a piece-count entry and returns the
 * intent that the selection started, and play builds the game from that intent. The activities
 * keep continueButton, puzzleGrid and ratePrompt in static fields and keep the game in private
 * files, so a test reads them only after the step that changes them.
 */
package com.alrotra.birdpuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The jobs, run through the screens as a user leads through them: home, selection, game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	RateActivity home;
	PuzzleSelectionActivity selection;

	// Home, then its Play button to the selection
	private Intent toSelection()
	{
		home = Robolectric.buildActivity(RateActivity.class).setup().get();
		home.findViewById(R.id.play).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		selection = Robolectric.buildActivity(PuzzleSelectionActivity.class, intent).setup().get();
		return intent;
	}

	// Picks a puzzle and the piece count at countItem; gives the intent that starts the game
	private Intent pick(int puzzle, int countItem)
	{
		// performItemClick calls the grid's item listener with position puzzle, which opens the
		// piece-count dialog.
		PuzzleSelectionActivity.puzzleGrid.performItemClick(null, puzzle, puzzle);
		// countItem indexes the piece_counts array: item 0 gives 9 pieces and item 1 gives 16.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(countItem);
		return shadowOf(selection).getNextStartedActivity();
	}

	private ActivityController<PuzzlePlayingActivity> play(Intent intent)
	{
		// Every data source gets an empty media info, which the shadow media player needs so that
		// the game's MediaPlayer.create succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		return Robolectric.buildActivity(PuzzlePlayingActivity.class, intent).setup();
	}

	// A new game of puzzle 0 in 9 pieces
	private PuzzlePlayingActivity newGame()
	{
		if (selection == null)
			toSelection();
		return play(pick(0, 0)).get();
	}

	// A dialog's button, by its place in the row
	private static void click(Dialog dialog, int button)
	{
		// The dialog's own layout is the first child of its content frame, and its last child is
		// the button row. So on the rate prompt, button 0 is Rate and button 1 is Later.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content))
				.getChildAt(0);
		((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(button)
				.performClick();
	}

	private static void quit(PuzzlePlayingActivity game)
	{
		game.onBackPressed();
		// Button 2 of the quit dialog quits the game; button 0 shares and button 1 closes the
		// dialog.
		click(game.quitDialog, 2);
	}

	private static void touch(PuzzleView view, long time, int action, float... xy)
	{
		// xy holds x, y pairs, so six floats make three pointers with ids 0, 1 and 2.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, properties, coords, 0, 0,
				1, 1, 0, 0, 0, 0));
	}

	// Taps each cell's middle on an unzoomed board
	private static void tap(PuzzleView view, int... cells)
	{
		RectF board = view.board();
		// One side serves both axes, so the computed middles fall in their cells only when the
		// cells are square. Points are not mapped through the zoom matrix, so the board must be
		// unzoomed.
		float side = board.width() / view.state.gridWidth;
		for (int cell : cells) {
			// With gridWidth 3, cell 5 is column 2 and row 1, so x = left + 2.5 side and y = top +
			// 1.5 side.
			float x = board.left + (cell % view.state.gridWidth + .5f) * side;
			float y = board.top + (cell / view.state.gridWidth + .5f) * side;
			// A down and an up at the same point move 0 pixels, which is within PuzzleView's
			// 10-pixel tap limit.
			touch(view, 0, MotionEvent.ACTION_DOWN, x, y);
			touch(view, 0, MotionEvent.ACTION_UP, x, y);
		}
	}

	@Test
	public void introOpensHomeAfterOneSecondUnlessBackWasPressed()
	{
		// Only created, since showing the window moves the clock on
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().get();
		// 999 ms is just short of the one-second delay, so nothing has started yet; the next
		// millisecond starts home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNull(shadowOf(intro).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(RateActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());

		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Pressing back before the delay ends leaves nothing started, even after a full second.
		intro.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void homeLeadsToTheSelectionAndItsPromptRatesOrWaits()
	{
		assertEquals(PuzzleSelectionActivity.class.getName(),
				toSelection().getComponent().getClassName());
		RateActivity.ratePrompt.show();
		// Button 0 is Rate: it starts the store's view intent and closes the prompt.
		click(RateActivity.ratePrompt, 0);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.alrotra.birdpuzzle", store.getDataString());
		assertFalse(RateActivity.ratePrompt.isShowing());

		RateActivity.ratePrompt.show();
		click(RateActivity.ratePrompt, 1);
		assertFalse(RateActivity.ratePrompt.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void pickingAPuzzleAndACountStartsTheGame()
	{
		toSelection();
		// Puzzle 2 is bird3, and count item 1 gives 16 pieces, a 4 by 4 grid.
		Intent intent = pick(2, 1);
		assertEquals(2, intent.getIntExtra("puzzleIndex", -1));
		assertEquals(R.drawable.bird3, intent.getIntExtra("puzzleID", -1));
		assertEquals(16, intent.getIntExtra("pieceCount", -1));
		PuzzlePlayingActivity game = play(intent).get();
		assertEquals(16, game.puzzleView.cells.length);
		// The shuffle repeats until at least one piece is out of place, so a new game never opens
		// at 100 %.
		assertFalse("100 %".equals(game.progressText.getText().toString()));
	}

	@Test
	public void quitSavesTheGameAndContinueReopensIt()
	{
		toSelection();
		assertEquals(View.GONE, PuzzleSelectionActivity.continueButton.getVisibility());
		// A game quit without a move leaves the rate prompt hidden.
		quit(newGame());
		assertFalse(RateActivity.ratePrompt.isShowing());

		Intent intent = pick(3, 0);
		PuzzlePlayingActivity game = play(intent).get();
		// Neighbouring pairs are swapped and 6, 7, 8 are rotated. Tapping cells 0 and 4 swaps
		// pieces 1 and 5, which is one move and leaves the puzzle unsolved.
		game.puzzleView.cells = new int[] { 1, 0, 3, 2, 5, 4, 7, 8, 6 };
		tap(game.puzzleView, 0, 4);
		// Changes zoom and pan so that the restored scale 2 and pan y of -40 can be checked.
		game.puzzleView.applyScale(2, -30, -40);
		quit(game);
		assertTrue(game.isFinishing());
		assertTrue(RateActivity.ratePrompt.isShowing());
		assertEquals(View.VISIBLE, PuzzleSelectionActivity.continueButton.getVisibility());

		PuzzleSelectionActivity.continueButton.performClick();
		Intent again = shadowOf(selection).getNextStartedActivity();
		// The different defaults, -1 and -2, keep an extra that is missing from both intents from
		// passing.
		for (String extra : new String[] { "puzzleIndex", "puzzleID", "pieceCount" })
			assertEquals(intent.getIntExtra(extra, -1), again.getIntExtra(extra, -2));
		PuzzleView restored = play(again).get().puzzleView;
		assertArrayEquals(game.puzzleView.cells, restored.cells);
		assertEquals(1, restored.state.moveCount);
		assertEquals(2, restored.scale, 0);
		assertEquals(-40, restored.translation.y, 0);

		// Picking again starts a new game, and its dialog handler deletes the saved pieces.
		pick(3, 0);
		assertFalse(PuzzleStorage.exists(selection, "pieceArray.dat"));
	}

	@Test
	public void tapsSelectAndSwapPieces()
	{
		PuzzlePlayingActivity game = newGame();
		PuzzleView view = game.puzzleView;
		view.cells = new int[] { 1, 0, 3, 2, 5, 4, 7, 8, 6 };
		// Cell 2 is selected, then tapped again to deselect it without a move, and then cell 0 is
		// selected.
		tap(view, 2, 2, 0);
		assertEquals(0, view.state.moveCount);
		tap(view, 1);
		assertArrayEquals(new int[] { 0, 1, 3, 2, 5, 4, 7, 8, 6 }, view.cells);
		assertEquals(1, view.state.moveCount);
		// Cells 0 and 1 now hold their own pieces: 2 * 100 / 9 is 22 in integer division.
		assertEquals("22 %", game.progressText.getText().toString());
	}

	@Test
	public void solvingKeepsTheFewestMovesAndTheGridShowsThem()
	{
		PuzzlePlayingActivity game = newGame();
		game.puzzleView.cells = new int[] { 1, 0, 2, 3, 4, 5, 6, 7, 8 };
		// Saving first makes pieceArray.dat exist, so the hidden Continue after the quit shows
		// that solving deleted it.
		game.puzzleView.saveState();
		// Taps 0 and 1 solve it in one move; taps 2 and 3 come after solving and are ignored.
		tap(game.puzzleView, 0, 1, 2, 3);
		assertTrue(game.puzzleView.solved);
		assertEquals(1, game.puzzleView.state.moveCount);
		quit(game);
		assertEquals(View.GONE, PuzzleSelectionActivity.continueButton.getVisibility());
		assertFalse(RateActivity.ratePrompt.isShowing());

		PuzzleView view = newGame().puzzleView;
		view.cells = new int[] { 1, 2, 0, 3, 4, 5, 6, 7, 8 };
		// Swapping cells 0 and 1 gives 2, 1, 0, and then swapping cells 0 and 2 gives 0, 1, 2.
		// That solves it in 2 moves, which doesn't beat the stored best of 1.
		tap(view, 0, 1, 0, 2);
		assertTrue(view.solved);
		TextView item = (TextView) PuzzleSelectionActivity.puzzleGrid.getAdapter().getView(0, null,
				PuzzleSelectionActivity.puzzleGrid);
		assertEquals("Best: 1 moves", item.getText().toString());
	}

	@Test
	public void pinchZoomsAboutTheFocusDragPansWithinTheMarginAndDoubleTapResets()
	{
		PuzzleView view = newGame().puzzleView;
		touch(view, 0, MotionEvent.ACTION_DOWN, 40, 200);
		touch(view, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 40, 200, 280, 200);
		touch(view, 0, MotionEvent.ACTION_MOVE, 20, 200, 300, 200);
		touch(view, 0, MotionEvent.ACTION_MOVE, -20, 200, 340, 200);
		assertEquals(360 / 280f, view.scale, 1e-4);
		// Mapping the focus through the matrix gives it back, so the zoom is about the pinch's
		// midpoint: (-20 + 340) / 2 = 160.
		float[] focus = { 160, 200 };
		view.matrix.mapPoints(focus);
		assertArrayEquals(new float[] { 160, 200 }, focus, 1e-3f);
		// A spread of 4320 pixels goes past the cap, so the scale stops at 5.
		touch(view, 0, MotionEvent.ACTION_MOVE, -2000, 200, 2320, 200);
		assertEquals(5, view.scale, 0);
		touch(view, 0, MotionEvent.ACTION_POINTER_UP | 1 << 8, -2000, 200, 2320, 200);

		touch(view, 0, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, 0, MotionEvent.ACTION_MOVE, 2000, -2000);
		assertEquals(view.getWidth() / 5f * .1f, view.translation.x, 1e-3);
		assertEquals(-view.getHeight() + view.getHeight() / 5f * .9f, view.translation.y, 1e-3);
		touch(view, 0, MotionEvent.ACTION_UP, 2000, -2000);

		// Two touch-downs 100 ms apart, the first of them a short tap, make a double tap that
		// resets zoom and pan.
		touch(view, 100, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, 110, MotionEvent.ACTION_UP, 100, 100);
		touch(view, 200, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(1, view.scale, 0);
		assertEquals(0, view.translation.x, 0);
	}

	@Test
	public void hintAndMuteToggle()
	{
		PuzzlePlayingActivity game = newGame();
		PuzzleView view = game.puzzleView;
		ViewGroup buttons = (ViewGroup) game.progressText.getParent();
		// In the row that holds the progress text, child 1 toggles the hint and child 2 toggles
		// the music.
		buttons.getChildAt(1).performClick();
		assertTrue(view.hintVisible);
		buttons.getChildAt(1).performClick();
		assertFalse(view.hintVisible);

		buttons.getChildAt(2).performClick();
		// Muting sets the volume to 0, and unmuting restores 0.7, the volume PuzzleView gives the
		// player.
		assertEquals(0, shadowOf(view.musicPlayer).getLeftVolume(), 0);
		buttons.getChildAt(2).performClick();
		assertEquals(0.7f, shadowOf(view.musicPlayer).getRightVolume(), 0);
	}

	@Test
	public void backOpensTheQuitDialogWhichSharesOrCloses()
	{
		PuzzlePlayingActivity game = newGame();
		game.onBackPressed();
		click(game.quitDialog, 0);
		// Share sends a chooser wrapping a plain-text intent whose text ends with the package id.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.alrotra.birdpuzzle"));
		click(game.quitDialog, 1);
		assertFalse(game.quitDialog.isShowing());
		assertEquals(View.VISIBLE, game.bottomAdView.getVisibility());

		// The back button; a solved puzzle shows no banner
		game.puzzleView.solved = true;
		((ViewGroup) game.puzzleView.getParent()).getChildAt(1).performClick();
		assertTrue(game.quitDialog.isShowing());
		click(game.quitDialog, 1);
		assertEquals(View.GONE, game.bottomAdView.getVisibility());
	}

	@Test
	public void pauseStopsMusicAndMovesUntilResume()
	{
		toSelection();
		ActivityController<PuzzlePlayingActivity> controller = play(pick(0, 0));
		PuzzleView view = controller.get().puzzleView;
		// Pausing stops the music and clears running, so the taps below make no move.
		controller.pause();
		assertFalse(view.musicPlayer.isPlaying());
		tap(view, 0, 1);
		assertEquals(0, view.state.moveCount);
		controller.resume();
		assertTrue(view.musicPlayer.isPlaying());
		tap(view, 0, 1);
		assertEquals(1, view.state.moveCount);
	}

	@Test
	public void adsAreAddedAndTheDialogsNeedsANetwork()
	{
		PuzzlePlayingActivity game = newGame();
		assertEquals(game.puzzleView.getParent(), game.bottomAdView.getParent());
		assertTrue(game.dialogAdView.getParent() != null);

		// With no active network, the dialog's ad view is not added to any parent.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertNull(newGame().dialogAdView.getParent());
	}
}
