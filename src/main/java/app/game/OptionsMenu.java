package app.game;

import mojo.Font;
import mojo.Game;
import mojo.Image;
import mojo.Settings;
import mojo.Strings;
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
    public final void buildContent(Container c) {
        addHeader(c, 40, spacing(4));
        c.layout = new FlexLayout(0, 2);
        // The sliders use steps 0 to 10 and the stored volume is step * 10. A stored 75 shows as
        // 7, so touching the slider saves 70.
        int d = Settings.getVolume(0);
        int d2 = Settings.getVolume(1);
        Font font = AppFont.regular;
        Image submenuSliderThumb = Image.get(28);
        Image submenuSliderTrackEnabled = submenuSliderThumb.copy();
        submenuSliderTrackEnabled.setTint(-2139062144);
        Image toggleOn = Image.get(26);
        Image toggleOff = Image.get(25);
        LayoutParams gVar = new LayoutParams();
        gVar.padLeft = 0;
        gVar.padRight = 0;
        FlexLayout verticalLayout = new FlexLayout(0, 2);
        LayoutParams menuItemLayout = new LayoutParams();
        menuItemLayout.padLeft = 8;
        menuItemLayout.padRight = 8;
        menuItemLayout.align = 5;
        Container row = new Container();
        row.layout = verticalLayout;
        row.setLayoutParams(menuItemLayout);
        TextLabel label = new TextLabel();
        label.setText(Strings.get("MUSIC"), font);
        label.setLayoutParams(gVar);
        row.add(label);
        this.musicSlider = new Slider();
        this.musicSlider.setId(6);
        this.musicSlider.prepare();
        this.musicSlider.maxValue = 10;
        this.musicSlider.setValue(d / 10);
        this.musicSlider.setImages(submenuSliderTrackEnabled, submenuSliderThumb);
        this.musicSlider.setListener(this);
        // Arrow ids 9 and 10 map to setting the music slider to 10 and 0 in onAction.
        row.add((Widget) buildSlider(this.musicSlider, 9, 10));
        c.add((Widget) row);
        addFocusable(this.musicSlider);
        row = new Container();
        row.layout = verticalLayout;
        row.setLayoutParams(menuItemLayout);
        label = new TextLabel();
        label.setText(Strings.get("SOUNDS"), font);
        label.setLayoutParams(gVar);
        row.add(label);
        this.soundSlider = new Slider();
        this.soundSlider.setId(5);
        this.soundSlider.prepare();
        this.soundSlider.maxValue = 10;
        this.soundSlider.setValue(d2 / 10);
        this.soundSlider.setImages(submenuSliderTrackEnabled, submenuSliderThumb);
        this.soundSlider.setListener(this);
        // Arrow ids 7 and 8 map to setting the sound slider to 10 and 0 in onAction.
        row.add((Widget) buildSlider(this.soundSlider, 7, 8));
        c.add((Widget) row);
        addFocusable(this.soundSlider);
        row = new Container();
        // Both toggles share this row, which is added only if at least one is supported.
        row.layout = new FlexLayout(32, 1);
        row.setLayoutParams(LayoutParams.fill());
        LayoutParams toggleLabelLayout = new LayoutParams();
        toggleLabelLayout.padRight = 8;
        if (Settings.isSupported(7)) {
            Container menuItem = new Container();
            menuItem.layout = verticalLayout;
            menuItem.setLayoutParams(menuItemLayout);
            label = new TextLabel();
            label.setText(Strings.get("VIBRATIONS"), font);
            label.setLayoutParams(toggleLabelLayout);
            menuItem.add(label);
            ToggleButton toggle = new ToggleButton();
            toggle.setId(3);
            toggle.setChecked(Game.instance.isOptionSet(1));
            toggle.setImages(toggleOn, toggleOff);
            toggle.setListener(this);
            menuItem.add(toggle);
            row.add((Widget) menuItem);
            addFocusable(toggle);
        }
        if (Settings.isSupported(12)) {
            Container overscanItem = new Container();
            overscanItem.layout = verticalLayout;
            overscanItem.setLayoutParams(menuItemLayout);
            row.add((Widget) overscanItem);
            String text = Strings.get("OVERSCAN");
            label = new TextLabel();
            label.setText(text, font);
            label.maxWidth = -1;
            label.setLayoutParams(toggleLabelLayout);
            overscanItem.add(label);
            LayoutParams layoutParams = LayoutParams.trailing;
            boolean f = Game.instance.isOptionSet(128);
            ToggleButton toggle = new ToggleButton();
            toggle.setId(13);
            toggle.setChecked(f);
            toggle.setImages(toggleOn, toggleOff);
            toggle.setListener(this);
            toggle.setLayoutParams(layoutParams);
            overscanItem.add(toggle);
            addFocusable(toggle);
        }
        if (!row.isEmpty()) {
            c.add((Widget) row);
        }
    }

    @Override
    public void citrus() {
    }

    @Override
    public final void buildFooter(Container c) {
        addDefaultButtons(c);
        // Footer id 2 opens the profile screen in onAction; id 1 closes the menu there.
        addFooterButton(c, 2, Strings.get("PROFILE"), null, -1);
    }

    @Override
    public final void onAction(int i, Object o, Object obj) {
        // Actions from anything other than a widget are ignored.
        if (o instanceof Widget) {
            switch (((Widget) o).getId()) {
                case 1:
                    close();
                    return;
                case 2:
                    Game.instance.playClick();
                    ProfileScreen profileScreen = ProfileScreen.INSTANCE;
                    Game.instance.openScreen(profileScreen);
                    return;
                case 3:
                    Game.instance.playClick();
                    // A nonzero action value means the toggle is checked.
                    Game.instance.setOption(1, i != 0);
                    return;
                case 4:
                    Game.instance.playClick();
                    Game.instance.setOption(2, i != 0);
                    return;
                case 5:
                    Game.instance.playSlide();
                    // Slider ids 5 and 6 write volume channels 1 and 0, the same channels their
                    // sliders were read from.
                    Settings.setVolume(1, i * 10);
                    return;
                case 6:
                    Game.instance.playSlide();
                    Settings.setVolume(0, i * 10);
                    return;
                case 7:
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
                    Settings.setOverscan(i != 0);
                    // Overscan is written to both Settings and option 128, and the toggle is read
                    // back from option 128. The two must change together.
                    Game.instance.setOption(128, i != 0);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void close() {
        // Saves settings on every close so changes persist after leaving the menu.
        ScreenManager.instance.saveSettings();
        super.close();
    }

    // Wraps the slider between two arrow buttons that jump to its maximum and minimum.
    private Container buildSlider(Slider widget, int i, int i2) {
        Image arrowLeft = Image.get(30);
        Image arrowRight = Image.get(29);
        Container layout = new Container();
        layout.layout = new FlexLayout(0, 1);
        ImageView imageView = new ImageView();
        imageView.setId(i2);
        imageView.image = arrowLeft;
        imageView.pack();
        imageView.setListener(this);
        ImageView imageView2 = new ImageView();
        imageView2.setId(i);
        imageView2.image = arrowRight;
        imageView2.pack();
        imageView2.setListener(this);
        layout.add(imageView2);
        layout.add(widget);
        layout.add(imageView);
        return layout;
    }

    public OptionsMenu() {
        // Each construction replaces the static instance that MainMenu pushes.
        instance = this;
    }
}
