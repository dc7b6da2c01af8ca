package com.alrotra.birdpuzzle;

import java.io.Serializable;

/**
 * Game Status save file will store the minimum need for the game
 * to resume properly.
 */
public class GameState implements Serializable
{
    /**
     * A new state starts as an unfinished game until this is set.
     */
    boolean completed = false;
    int gridWidth;
    int gridHeight;
    int startX;
    int startY;
    int moveCount;
    int bestMoves;
    float zoomScale;
    float panX;
    float panY;
    float minScaleSaved;
}
