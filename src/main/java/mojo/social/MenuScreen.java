/*
 * Displays a title, lines of body text and a list of labelled links read by readItems, and opens a
 * link's address when its row is chosen. populate builds the rows, and which rows appear depends
 * on AppContext flag 14 and a per-item bit mask. Only rows with a non-empty link, with flag 14
 * set, get an icon and a listener. Each row's tag packs its item index above action code 2, which
 * onItemChosen splits to find the link.
 */
package mojo.social;

import mojo.AppContext;
import mojo.BinaryReader;
import mojo.Font;
import mojo.Game;
import mojo.Sprite;
import mojo.Strings;
import mojo.codec.StringUtil;
import mojo.widget.Container;
import mojo.widget.FlexLayout;
import mojo.widget.ImageView;
import mojo.widget.LayoutParams;
import mojo.widget.Panel;

/**
 * A menu with a title, lines of text and a list of labelled links.
 */
public class MenuScreen extends MenuScreen2 {
    private String[] names;
    private String[] labels;
    private String[] links;
    /**
     * When bit i is set, link row i is shown even with AppContext flag 14 off.
     */
    private int flags4;
    /**
     * Title text; when null, populate falls back to MenuFactory.headerText.
     */
    protected String title2;
    public static MenuScreen instance;

    @Override
    public void citrus() {
    }

    @Override
    public void load(BinaryReader loader) {
        instance = this;
        fullScreen = true;
        readItems(loader);
    }

    @Override
    protected final void populate(Container root) {
        addBox(root, MenuFactory.menuPaddingVert, percentOfWidth(MenuFactory.menuPaddingSidePercent));
        root.layout = new FlexLayout(MenuFactory.menuGap, 2);
        LayoutParams params = new LayoutParams();
        params.alignX = 1;
        params.setMargin(4);
        LayoutParams iconParams = getCachedStyle(1, 3);
        LayoutParams iconItemParams = getCachedStyle(1, 4);
        Font linkFont = MenuFactory.textFont;
        Font labelFont = MenuFactory.dimFont;

        if (this.title2 == null) {
            this.title2 = MenuFactory.headerText;
        }
        addText(root, this.title2, labelFont, MenuFactory.titleColor, params);
        for (int i = 0; i < this.names.length; i++) {
            String text = this.names[i];
            if (!StringUtil.isBlank(text)) {
                addWrappedText(root, text, linkFont, MenuFactory.bodyColor, params);
            }
        }

        // One row per link: its label, plus an icon when the link is set
        boolean isTabletDevice = AppContext.isFlagSet(3);
        boolean isTouchSource = AppContext.isFlagSet(14);
        Sprite linkIcon = Sprite.getImage(MenuFactory.linkIconId);
        for (int i = 0; i < this.links.length; i++) {
            // With flag 14 set every row is shown. Otherwise only rows whose bit in flags4 is set
            // appear, and those get no icon or listener.
            boolean isRequired =
                    isTouchSource || ((this.flags4 & (1 << i)) != 0);
            if (!isRequired) {
                continue;
            }

            Panel column = new Panel();
            column.layout = new FlexLayout(8, 1);
            column.setStyle(params);
            // Tag (i << 8) | 2: row 3 gives 0x302, which onItemChosen reads as action 2 with link
            // index 3.
            column.setTag((i << 8) | 2);
            root.add(column);

            addText(column, this.labels[i], linkFont, MenuFactory.linkColor,
                    iconItemParams);
            if (isTouchSource) {
                String cell = this.links[i];
                boolean isSelectable = cell != null && cell.length() != 0;
                if (isSelectable) {
                    ImageView icon = new ImageView();
                    icon.image = linkIcon;
                    icon.tint = MenuFactory.linkColor;
                    icon.setStyle(iconParams);
                    column.add(icon);
                    column.addListener(this);
                    // Rows become focusable only when AppContext flag 3 is also set.
                    if (isTabletDevice) {
                        addFocusable(column);
                    }
                }
            }
        }
    }

    protected final void readItems(BinaryReader loader) {
        // Stream order: an array of body lines (translated), the item count, then a localized
        // label and a raw link per item, then one bit per item for flags4.
        this.names = translateAll(loader.readAsciiArray());

        int itemCount = loader.readShort();
        this.labels = new String[itemCount];
        this.links = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            this.labels[i] = Strings.localize(loader.readAscii());
            this.links[i] = loader.readAscii();
        }
        this.flags4 = loader.readBits(itemCount);
    }

    @Override
    protected void populateAlt(Container actions) {
        addBackButton(actions);
    }

    @Override
    protected void onItemChosen(int index) {
        switch (index & 0xff) {
            case 1:
                returnToParent();
                break;
            case 2:
                int indexHi = index >> 8;
                String url = this.links[indexHi];
                Game.instance.playClick();
                AppContext.openUrl(url);
                break;
            default:
                break;
        }
    }
}
