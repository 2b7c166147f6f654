/*
 * Checks the text entry round trip: gameactivity.showInput starts inputactivity with a starting
 * text and a second argument that filters entry, and the result inputactivity sets on finishing is
 * fed back through onActivityResult, after which getInputText holds the value or null.
 */
package com.ixvetor.nba2k17android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {
	private gameactivity game;
	private ActivityController<inputactivity> input;

	private EditText open() {
		game = Robolectric.buildActivity(gameactivity.class).setup().get();
		game.showInput("Ann", "ABCabc");
		assertTrue(game.isInputShown());
		// Launches inputactivity with the very intent the game started.
		input = Robolectric.buildActivity(inputactivity.class, shadowOf(game).getNextStartedActivity()).setup();
		return input.get().findViewById(R.id.hidden_input);
	}

	// The system hands the finished screen's result back to the game screen.
	private void handBack() {
		ShadowActivity finished = shadowOf(input.get());
		game.onActivityResult(1, finished.getResultCode(), finished.getResultIntent());
		assertFalse(game.isInputShown());
	}

	@Test
	public void doneHandsTheValueBack() {
		EditText field = open();
		assertEquals("Ann", field.getText().toString());
		field.append("a");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(input.get().isFinishing());
		handBack();
		assertEquals("Anna", game.getInputText());
	}

	@Test
	public void filterRefusesOtherCharactersAndKeepsTwelve() {
		EditText field = open();
		field.append("z");
		field.append("AAAAAAAAAAAAA");
		// 'z' and a run of thirteen As both leave the text unchanged.
		assertEquals("Ann", field.getText().toString());
		field.append("abcabcabcab");
		// Eleven allowed characters after Ann are cut to the first nine, keeping twelve:
		// abcabcabc.
		assertEquals("Annabcabcabc", field.getText().toString());
	}

	@Test
	public void leavingHandsBackNull() {
		open().append("a");
		// Pausing counts as leaving; the test expects no value back.
		input.pause();
		handBack();
		assertNull(game.getInputText());
	}
}
