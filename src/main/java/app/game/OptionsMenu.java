/*
 * An options screen whose widgets report back to onEvent through tags. Music and sound sliders sit
 * between arrow buttons, and vibration and overscan toggles appear only when the matching
 * AppContext flags are set. Slider moves write stream volumes and toggles write game flags right
 * away. Closing the menu through returnToParent syncs and saves these settings. The back and
 * profile buttons come from populateAlt, with tags 1 and 2 handled in the same switch.
 */
package app.game;

import mojo.AppContext;
import mojo.Font;
import mojo.Game;
import mojo.Sprite;
import mojo.Strings;
import mojo.social.MenuFactory;
import mojo.social.MenuScreen2;
import mojo.social.ProfileScreen;
import mojo.widget.Container;
import mojo.widget.FlexLayout;
import mojo.widget.ImageView;
import mojo.widget.LayoutParams;
import mojo.widget.Slider;
import mojo.widget.TextLabel;
import mojo.widget.ToggleButton;
import mojo.widget.Widget;

public final class OptionsMenu extends MenuScreen2 {
    static OptionsMenu instance;
    private Slider musicSlider;
    private Slider soundSlider;

    @Override
    public final void populate(Container c) {
        // The content container gets a vertical FlexLayout; each setting row below builds its own
        // layout inside it.
        addBox(c, 40, percentOfWidth(4));
        c.layout = new FlexLayout(0, 2);
        // Channel 0 feeds the music slider and channel 1 the sound slider; onEvent writes back to
        // the same channel numbers.
        int musicVolume = AppContext.getChannelVolume(0);
        int soundVolume = AppContext.getChannelVolume(1);
        Font font = MenuFactory.optionFont;
        Sprite submenuSliderThumb = Sprite.getImage(28);
        Sprite submenuSliderTrackEnabled = submenuSliderThumb.copy();
        // The track is a recoloured copy of the thumb image, so both sliders share one track
        // sprite and one thumb sprite.
        submenuSliderTrackEnabled.setColor(-2139062144);
        Sprite toggleOn = Sprite.getImage(26);
        Sprite toggleOff = Sprite.getImage(25);
        LayoutParams labelLayout = new LayoutParams();
        labelLayout.paddingLeft = 0;
        labelLayout.paddingRight = 0;
        // This one layout object is shared by the music and sound rows and by the toggle items.
        FlexLayout verticalLayout = new FlexLayout(0, 2);
        LayoutParams menuItemLayout = new LayoutParams();
        menuItemLayout.paddingLeft = 8;
        menuItemLayout.paddingRight = 8;
        menuItemLayout.alignX = 5;
        Container row = new Container();
        row.layout = verticalLayout;
        row.setStyle(menuItemLayout);
        TextLabel label = new TextLabel();
        label.setTextWithFont(Strings.localize("MUSIC"), font);
        label.setStyle(labelLayout);
        row.add(label);
        this.musicSlider = new Slider();
        this.musicSlider.setTag(6);
        this.musicSlider.resetInsets();
        this.musicSlider.maxValue = 10;
        // Volumes are kept as 0 to 100 and sliders as 0 to 10, so integer division drops the
        // units: a volume of 75 shows as 7, and moving the slider writes back 7 * 10 = 70.
        this.musicSlider.setValue(musicVolume / 10);
        this.musicSlider.setImages(submenuSliderTrackEnabled, submenuSliderThumb);
        this.musicSlider.addListener(this);
        // Arrow ids 9 and 10 map to setting the music slider to 10 and 0 in onEvent.
        row.add((Widget) buildSlider(this.musicSlider, 9, 10));
        c.add((Widget) row);
        // Only the slider takes focus; its arrow buttons are reachable by pointer alone.
        addFocusable(this.musicSlider);
        row = new Container();
        row.layout = verticalLayout;
        row.setStyle(menuItemLayout);
        label = new TextLabel();
        label.setTextWithFont(Strings.localize("SOUNDS"), font);
        label.setStyle(labelLayout);
        row.add(label);
        this.soundSlider = new Slider();
        // Tag 5 is handled in onEvent by setting stream 1 to ten times the slider value.
        this.soundSlider.setTag(5);
        this.soundSlider.resetInsets();
        this.soundSlider.maxValue = 10;
        this.soundSlider.setValue(soundVolume / 10);
        this.soundSlider.setImages(submenuSliderTrackEnabled, submenuSliderThumb);
        this.soundSlider.addListener(this);
        // Arrow ids 7 and 8 map to setting the sound slider to 10 and 0 in onEvent.
        row.add((Widget) buildSlider(this.soundSlider, 7, 8));
        c.add((Widget) row);
        addFocusable(this.soundSlider);
        row = new Container();
        // The toggle items share one row that is added only if at least one toggle was built.
        row.layout = new FlexLayout(32, 1);
        row.setStyle(LayoutParams.FILL);
        LayoutParams toggleLabelLayout = new LayoutParams();
        toggleLabelLayout.paddingRight = 8;
        // The vibration toggle shows the game's flag 1, and onEvent's case 3 writes its new state
        // back to that flag.
        if (AppContext.isFlagSet(7)) {
            Container menuItem = new Container();
            menuItem.layout = verticalLayout;
            menuItem.setStyle(menuItemLayout);
            label = new TextLabel();
            label.setTextWithFont(Strings.localize("VIBRATIONS"), font);
            label.setStyle(toggleLabelLayout);
            menuItem.add(label);
            ToggleButton toggle = new ToggleButton();
            toggle.setTag(3);
            toggle.setChecked(Game.instance.hasFlag(1));
            toggle.setImages(toggleOn, toggleOff);
            toggle.addListener(this);
            menuItem.add(toggle);
            row.add((Widget) menuItem);
            addFocusable(toggle);
        }
        // The overscan toggle is built only when AppContext flag 12 is set, so case 13 in onEvent
        // can only be reached in that case.
        if (AppContext.isFlagSet(12)) {
            Container overscanItem = new Container();
            overscanItem.layout = verticalLayout;
            overscanItem.setStyle(menuItemLayout);
            row.add((Widget) overscanItem);
            String text = Strings.localize("OVERSCAN");
            label = new TextLabel();
            label.setTextWithFont(text, font);
            label.setStyle(toggleLabelLayout);
            overscanItem.add(label);
            LayoutParams layoutParams = LayoutParams.withAlignment(2, 0);
            boolean overscan = Game.instance.hasFlag(128);
            ToggleButton toggle = new ToggleButton();
            toggle.setTag(13);
            toggle.setChecked(overscan);
            toggle.setImages(toggleOn, toggleOff);
            toggle.addListener(this);
            toggle.setStyle(layoutParams);
            overscanItem.add(toggle);
            addFocusable(toggle);
        }
        // Skips adding an empty row when neither toggle flag is set.
        if (!row.isEmpty()) {
            c.add((Widget) row);
        }
    }

    @Override
    public void citrus() {
    }

    @Override
    public final void populateAlt(Container c) {
        // The back button is expected to report tag 1, which onEvent turns into returnToParent so
        // that settings are saved.
        addBackButton(c);
        // Footer id 2 opens the profile screen in onEvent; id 1 closes the menu there.
        addOptionButton(c, 2, Strings.localize("PROFILE"), null, -1);
    }

    @Override
    public final void onEvent(int value, Object source, Object data) {
        // Only Widget sources are handled; events from any other source are ignored.
        if (source instanceof Widget) {
            switch (((Widget) source).getTag()) {
                case 1:
                    returnToParent();
                    return;
                case 2:
                    Game.instance.playClick();
                    ProfileScreen profileScreen = ProfileScreen.INSTANCE;
                    Game.instance.pushScreen(profileScreen);
                    return;
                case 3:
                    Game.instance.playClick();
                    Game.instance.setFlag(1, value != 0);
                    return;
                case 4:
                    Game.instance.playClick();
                    Game.instance.setFlag(2, value != 0);
                    return;
                case 5:
                    Game.instance.playClick();
                    // value is the slider position 0 to 10, scaled back to the 0 to 100 volume
                    // range.
                    AppContext.setStreamVolume(1, value * 10);
                    return;
                case 6:
                    Game.instance.playClick();
                    AppContext.setStreamVolume(0, value * 10);
                    return;
                case 7:
                    // The arrow buttons only move the slider to an end value; this case itself
                    // writes no volume.
                    this.soundSlider.setValue(10);
                    return;
                case 8:
                    this.soundSlider.setValue(0);
                    return;
                case 9:
                    this.musicSlider.setValue(10);
                    return;
                case 10:
                    this.musicSlider.setValue(0);
                    return;
                case 13:
                    Game.instance.playClick();
                    AppContext.setOverscan(value != 0);
                    // Overscan is written to both AppContext and option 128, and the toggle is read
                    // back from option 128. The two must change together.
                    Game.instance.setFlag(128, value != 0);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void returnToParent() {
        // Saves settings on every close so changes persist after leaving the menu. The volumes are
        // read back first, since the save writes the copies that syncVolumes refreshes.
        app.game.Game.instance2.syncVolumes();
        app.game.Game.instance2.saveProgress();
        super.returnToParent();
    }

    // Wraps the slider between two arrow buttons that jump to its maximum and minimum.
    private Container buildSlider(Slider widget, int maxTag, int minTag) {
        Sprite arrowLeft = Sprite.getImage(30);
        Sprite arrowRight = Sprite.getImage(29);
        Container layout = new Container();
        // A row layout that puts the two arrow buttons on either side of the slider.
        layout.layout = new FlexLayout(0, 1);
        ImageView imageView = new ImageView();
        imageView.setTag(minTag);
        imageView.image = arrowLeft;
        imageView.makeInteractive();
        imageView.addListener(this);
        ImageView imageView2 = new ImageView();
        imageView2.setTag(maxTag);
        imageView2.image = arrowRight;
        imageView2.makeInteractive();
        imageView2.addListener(this);
        // The maxTag button goes first, then the slider, then the minTag button.
        layout.add(imageView2);
        layout.add(widget);
        layout.add(imageView);
        return layout;
    }

    /**
     * Each construction replaces the static instance that MainMenu's options button pushes.
     */
    public OptionsMenu() {
        instance = this;
    }
}
