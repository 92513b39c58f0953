/*
 * Android activity that puts a new Game in the static AppContext.game field, then runs the
 * inherited creation.
 */
package net.brinevio.radiant.hd;

import app.game.Game;

import android.os.Bundle;

import mojo.AppContext;
import mojo.GameActivity;

public class MainActivity extends GameActivity {

	// Intentionally left empty.
	@Override
	public void citrus() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, so the game already exists when the inherited creation
		// runs.
		AppContext.game = new Game();
		
		super.onCreate(savedInstanceState);			
		
	}
}
