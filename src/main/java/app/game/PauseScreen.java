package app.game;

import mojo.widget.Container;
import mojo.widget.FlexLayout;
import mojo.widget.LayoutParams;
import mojo.widget.Widget;

public final class PauseScreen extends mojo.social.MenuScreen2 {
  String firstLabel;
  String secondLabel;
  private mojo.Sprite cursorSprite;

  public PauseScreen() {
    fullScreen = true;
  }

  @Override
  public void citrus() {
  }

  /**
   * Reached from both the tag 1 button and key 7.
   */
  private static void signIn() {
    Game.instance.playClick();
    MenuScreen.instance.signIn();
  }

  @Override
  public final void onShow() {
    // The cursor sprite is loaded here, before the root is built, and released in onHide, so
    // reopening the screen loads it again.
    if (cursorSprite == null) {
      cursorSprite = mojo.codec.TypeRegistry.loadImage(82);
    }

    super.onShow();
  }

  @Override
  public final void populate(Container layout) {
    addBox(layout, 0, percentOfWidth(GameApp.dialogPaddingSidePercent), GameApp.dialogPaddingBottom);
    layout.getStyle().alignY = 0;
    layout.layout = new FlexLayout(8, 2);
    LayoutParams lp = new LayoutParams();
    lp.alignX = 5;
    lp.paddingBottom = 8;
    lp.paddingTop = 8;
    // firstLabel is optional, but secondLabel is always added.
    if (firstLabel != null) {
      addText(layout, firstLabel, GameApp.buttonFont, GameApp.titleColor, lp).alignFlags = 16;
    }
    addWrappedText(layout, secondLabel, GameApp.pressedFont, GameApp.dialogTextColor, lp).alignFlags = 16;
  }

  @Override
  public final void onEvent(int eventType, Object arg1, Object arg2) {
    // The tags match the ids given in populateAlt: 2 returns to the parent and 1 calls
    // signIn. Other tags are ignored, and arg1 must be a Widget.
    final int tag = ((Widget) arg1).getTag();
    if (tag == 2) {
      returnToParent();
    } else if (tag == 1) {
      signIn();
    }
  }

  @Override
  public final void populateAlt(Container layout) {
    addButton(layout, 2, mojo.Strings.localize("CANCEL"), null, -1);
    addOptionButton(layout, 1, null, cursorSprite, -1);
  }

  @Override
  public final void onHide() {
    if (cursorSprite != null) {
      cursorSprite.release();
      cursorSprite = null;
    }
    super.onHide();
  }

  @Override
  public final void onKey(int key) {
    switch (key) {
    case 7:
      signIn();
      return;
    default:
      super.onKey(key);
    }
  }
}
