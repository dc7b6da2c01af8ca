package com.alrotra.birdpuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.Random;

/**
 * The board: the picture cut into a square grid of pieces, where a tap selects a piece and a
 * tap on another cell swaps the two. Zoom and pan come from ZoomPanView.
 */
public class PuzzleView extends ZoomPanView
{
	boolean hintVisible = false;
	boolean solved = false;
	/** Moves are taken only while running; the activity sets it on resume and clears it on pause. */
	boolean running = false;
	boolean hasMoved = false;
	MediaPlayer musicPlayer;

	private int puzzleIndex;
	private Bitmap picture;
	GameState state;
	/** The piece that stands in each cell; piece i belongs in cell i. */
	int[] cells;
	private int selected = -1;
	private Paint hintPaint = new Paint();
	private Paint selectPaint = new Paint();

	public PuzzleView(Context context, int puzzleIndex, int puzzleID, int pieceCount)
	{
		super(context);
		this.puzzleIndex = puzzleIndex;
		picture = BitmapFactory.decodeResource(getResources(), puzzleID);
		state = (GameState) PuzzleStorage.load(context, stateFile(puzzleIndex));
		if (state == null)
			state = new GameState();
		cells = (int[]) PuzzleStorage.load(context, "pieceArray.dat");
		if (cells != null) {
			// Continue: the saved game's pieces, moves, zoom and pan
			scale = state.zoomScale;
			translation.set(state.panX, state.panY);
			updateMatrix();
		} else {
			// A new game keeps completed and bestMoves from earlier solves
			state.gridWidth = state.gridHeight = (int) Math.sqrt(pieceCount);
			state.moveCount = 0;
			cells = new int[state.gridWidth * state.gridHeight];
			for (int i = 0; i < cells.length; i++)
				cells[i] = i;
			Random random = new Random();
			do {
				for (int i = cells.length - 1; i > 0; i--)
					swap(i, random.nextInt(i + 1));
			} while (placed() == cells.length);
		}
		hintPaint.setAlpha(80);
		selectPaint.setStyle(Paint.Style.STROKE);
		selectPaint.setStrokeWidth(4);
		selectPaint.setColor(Color.RED);
		musicPlayer = MediaPlayer.create(context, R.raw.music);
		musicPlayer.setLooping(true);
		musicPlayer.setVolume(0.7f, 0.7f);
		showProgress();
	}

	static String stateFile(int puzzleIndex)
	{
		return "gameState" + puzzleIndex + ".dat";
	}

	private void swap(int a, int b)
	{
		int piece = cells[a];
		cells[a] = cells[b];
		cells[b] = piece;
	}

	private int placed()
	{
		int count = 0;
		for (int i = 0; i < cells.length; i++)
			if (cells[i] == i)
				count++;
		return count;
	}

	private void showProgress()
	{
		((PuzzlePlayingActivity) getContext()).progressText
				.setText(placed() * 100 / cells.length + " %");
	}

	// The picture fitted and centred in the view, before zoom and pan
	RectF board()
	{
		float fit = Math.min((float) getWidth() / picture.getWidth(),
				(float) getHeight() / picture.getHeight());
		float left = (getWidth() - picture.getWidth() * fit) / 2;
		float top = (getHeight() - picture.getHeight() * fit) / 2;
		return new RectF(left, top, getWidth() - left, getHeight() - top);
	}

	// The part of area that cell holds
	private RectF cellRect(RectF area, int cell)
	{
		float w = area.width() / state.gridWidth;
		float h = area.height() / state.gridHeight;
		float x = area.left + cell % state.gridWidth * w;
		float y = area.top + cell / state.gridWidth * h;
		return new RectF(x, y, x + w, y + h);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		applyToCanvas(canvas);
		RectF board = board();
		if (solved) {
			canvas.drawBitmap(picture, null, board, null);
			return;
		}
		RectF whole = new RectF(0, 0, picture.getWidth(), picture.getHeight());
		Rect piece = new Rect();
		for (int i = 0; i < cells.length; i++) {
			cellRect(whole, cells[i]).round(piece);
			canvas.drawBitmap(picture, piece, cellRect(board, i), null);
		}
		if (selected >= 0)
			canvas.drawRect(cellRect(board, selected), selectPaint);
		if (hintVisible)
			canvas.drawBitmap(picture, null, board, hintPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch that ends within 10 pixels of its touch-down is a tap, not a drag
		if ((event.getActionMasked() == MotionEvent.ACTION_UP) && (distanceFromStart(event) <= 10)
				&& running && !solved)
			tap(event.getX(), event.getY());
		return super.onTouchEvent(event);
	}

	private void tap(float x, float y)
	{
		float[] point = { x, y };
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		inverse.mapPoints(point);
		RectF board = board();
		if (!board.contains(point[0], point[1]))
			return;
		int cell = (int) ((point[1] - board.top) / board.height() * state.gridHeight)
				* state.gridWidth + (int) ((point[0] - board.left) / board.width() * state.gridWidth);
		if (selected < 0) {
			selected = cell;
		} else {
			if (cell != selected) {
				swap(selected, cell);
				state.moveCount++;
				hasMoved = true;
				if (placed() == cells.length) {
					solved = true;
					if (!state.completed || (state.moveCount < state.bestMoves))
						state.bestMoves = state.moveCount;
					state.completed = true;
					saveState();
				}
			}
			selected = -1;
		}
		showProgress();
		invalidate();
	}

	// Saves the puzzle's state, and the pieces while it is unsolved so that it can be continued
	void saveState()
	{
		state.zoomScale = scale;
		state.panX = translation.x;
		state.panY = translation.y;
		PuzzleStorage.save(getContext(), stateFile(puzzleIndex), state);
		if (solved)
			getContext().deleteFile("pieceArray.dat");
		else
			PuzzleStorage.save(getContext(), "pieceArray.dat", cells);
	}

	boolean shouldShowAd()
	{
		return !solved;
	}
}
