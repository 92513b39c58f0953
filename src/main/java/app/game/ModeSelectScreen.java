/*
 * Mode menu with three labeled buttons. onItemChosen turns their tags into Game modes (CASUAL 1,
 * SURVIVAL 0, HARDCORE 2) and then opens the ResultsScreen level picker.
 */
package app.game;

public final class ModeSelectScreen extends mojo.social.MenuScreen2 {

	@Override
	public final void populate(mojo.widget.Container layoutBuilder) {
		addLabeledButton(layoutBuilder, this, 3, mojo.Strings.localize("CASUAL"));
		addLabeledButton(layoutBuilder, this, 2, mojo.Strings.localize("SURVIVAL"));
		addLabeledButton(layoutBuilder, this, 4, mojo.Strings.localize("HARDCORE"));
		setMenuGroup(layoutBuilder);
	}

	@Override
	public final void populateAlt(mojo.widget.Container layoutBuilder) {
		// The back button carries tag 1, which onItemChosen turns into returnToParent.
		addBackButton(layoutBuilder);
	}

	/**
	 * The picker's parent is set to MenuScreen.instance after the push, not to this screen.
	 */
	private static void startMode(int mode) {
		Game.setMode(mode);
		Game.instance2.pushScreen(ResultsScreen.instance);
		ResultsScreen.instance.parent = MenuScreen.instance;
	}

	@Override
	public void citrus() {
	}

	@Override
	public final void onItemChosen(int item) {
		// The click plays for every tag, including unknown ones.
		mojo.Game.instance.playClick();
		switch (item) {
			case 1: {
				returnToParent();
				break;
			}
			case 2: {
				startMode(0);
				break;
			}
			case 3: {
				startMode(1);
				break;
			}
			case 4: {
				startMode(2);
				break;
			}
		}
	}
}
