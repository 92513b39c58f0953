/*
 * Shows a full-screen text menu built from a string array read in load: the first translated
 * string is the title and the rest are wrapped body paragraphs. Two buttons follow; choosing id 1
 * opens the "trial" target through AppContext.openUrl and leaves, while id 2 just leaves.
 */
package mojo.social;

import mojo.AppContext;
import mojo.BinaryReader;
import mojo.Font;
import mojo.Strings;
import mojo.codec.StringUtil;
import mojo.widget.Container;
import mojo.widget.FlexLayout;
import mojo.widget.LayoutParams;
import mojo.widget.Panel;

public final class TrialLevelScreen extends MenuScreen2 {
    /**
     * Set to the screen that most recently ran load.
     */
    public static TrialLevelScreen instance;

    private static String trialMode = "trial";
    private String[] levels;

    @Override
    public final void onEvent(int event, Object source, Object extra) {
        // Events from the message popup leave the screen and skip the default handling.
        if (source == messagePopup) {
            returnToParentNow();
            return;
        }
        super.onEvent(event, source, extra);
    }

    @Override
    public final void load(BinaryReader input) {
        instance = this;
        fullScreen = true;
        // levels must hold at least one entry, since populate writes levels[0] as the title
        // without a check.
        levels = translateAll(input.readAsciiArray());
    }

    @Override
    protected final void populate(Container container) {
        addBox(container, MenuFactory.menuPaddingVert, percentOfWidth(MenuFactory.menuPaddingSidePercent), 96);
        Panel panel = new Panel();
        panel.setTag(1);
        panel.setStyle(LayoutParams.FILL);
        panel.addListener(this);
        container.add(panel);
        panel.layout = new FlexLayout(MenuFactory.menuGap, 2);
        LayoutParams firstStyle = getCachedStyle(0, 3);
        LayoutParams otherStyle = getCachedStyle(1, 3);
        Font pressedFont = MenuFactory.pressedFont;
        Font buttonFont = MenuFactory.buttonFont;
        addText(panel, levels[0], buttonFont, MenuFactory.titleColor, firstStyle);
        // Blank entries are skipped, so empty strings in the input leave no gap.
        for (int i = 1; i < levels.length; ++i) {
            String item = levels[i];
            if (!StringUtil.isBlank(item)) {
                addWrappedText(panel, item, pressedFont, MenuFactory.bodyColor, otherStyle);
            }
        }
    }

    @Override
    protected final void populateAlt(Container container) {
        addButton(container, 2, Strings.localize("NO"), null, -858993460);
        addOptionButton(container, 1, Strings.localize("YEP!"), null, -1);
    }

    @Override
    public void citrus() {
    }

    @Override
    protected final void onItemChosen(int itemId) {
        // Only the low 8 bits of the id select the action, so ids differing in higher bits act the
        // same; other values do nothing.
        switch (itemId & 0xff) {
            case 1:
                AppContext.openUrl(trialMode);
                super.returnToParent();
                break;
            case 2:
                super.returnToParent();
                break;
        }
    }

}
