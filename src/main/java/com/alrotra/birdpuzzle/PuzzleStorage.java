package com.alrotra.birdpuzzle;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the game's saves as serialized objects in the app's private files.
 */
public class PuzzleStorage
{
	static void save(Context context, String fileName, Serializable value)
	{
		try (ObjectOutputStream out = new ObjectOutputStream(
				context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
			out.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Gives null when the file is missing or can't be read
	static Object load(Context context, String fileName)
	{
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	static boolean exists(Context context, String fileName)
	{
		return context.getFileStreamPath(fileName).exists();
	}
}
