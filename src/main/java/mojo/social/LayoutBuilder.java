/*
 * Builds one options row: an optional title label plus a block of option labels, sized from the
 * label font and appended to the caller's container. Each option label is made interactive and
 * reports to this builder. onEvent unpacks the label's tag and dispatches it again to the
 * builder's own listeners. settings must be assigned before buildRow runs, since the font,
 * colours, title and options all come from it.
 */
package mojo.social;

import mojo.EventSource;
import mojo.Font;
import mojo.widget.Container;
import mojo.widget.FillLayout;
import mojo.widget.FlexLayout;
import mojo.widget.LayoutParams;
import mojo.widget.Screen;
import mojo.widget.ScrollPane;
import mojo.widget.TextLabel;
import mojo.widget.Widget;

/**
 * Builds a row of option labels from its Settings2 and listens to them, turning each
 * label event into a dispatch of the event id and option id packed in its tag.
 */
final class LayoutBuilder extends EventSource {
    LayoutParams listParams;

    FlexLayout rowLayout;

    LayoutParams rowParams;

    LayoutParams rankParams;

    LayoutParams nameBoxParams;

    LayoutParams scoreParams;

    FlexLayout nameLayout;

    /**
     * Read afresh on each buildRow call, so changes take effect the next time a row is built.
     */
    Settings2 settings;

    ScrollPane scrollPane;

    /**
     * Returns the row after adding it to parent; the title is drawn only when settings.title is
     * non-null, and the option block only when optionIds is non-empty.
     */
    final Container buildRow(MenuScreen2 screen,
                              Container parent) {
        Font labelFont = settings.labelFont;
        Container row = new Container();
        row.layout = new FillLayout();
        FlexLayout reusableRowLayout = new FlexLayout(20, 1);
        int selectedId = settings.selectedId;
        int highlightColor = settings.highlightColor;
        int normalColor = settings.normalColor;
        LayoutParams titleAlign;
        if (settings.title != null) {
            titleAlign = LayoutParams.withAlignment(1, 0);
            addLabel(row, settings.title, labelFont, highlightColor, titleAlign);
        }

        // A null optionIds means no options; optionLabels is indexed in step with it and must be
        // at least as long.
        int optionCount = this.settings.optionIds == null ? 0 : this.settings.optionIds.length;
        Widget selectedLabel = null;
        if (optionCount > 0) {
            Container optionContainer = new Container();
            for (int i = 0; i < optionCount; ++i) {
                int id = this.settings.optionIds[i];
                String optionText = this.settings.optionLabels[i];

                // The option whose id equals selectedId uses highlightColor; the others use
                // normalColor.
                int optionColor = selectedId == id ? highlightColor : normalColor;
                TextLabel opt = addLabel(optionContainer, optionText, labelFont, optionColor, LayoutParams.FILL);
                opt.alignFlags = 48;
                // The tag carries the event id in the low byte and the option id above it.
                opt.setTag(1 | id << 8);
                opt.makeInteractive();
                opt.addListener(this);
                // With a single option, nothing is added to the screen's focus list or chosen for
                // focus.
                if (optionCount > 1) {
                    screen.addFocusable(opt);
                    if (selectedId == id) {
                        selectedLabel = opt;
                    }
                }
            }

            optionContainer.layout = reusableRowLayout;
            optionContainer.setStyle(LayoutParams.withAlignment(1, 5));
            row.add(optionContainer);
        }

        // Row height is fixed at the font's line height plus 28, e.g. a line height of 20 gives
        // 48.
        LayoutParams c = new LayoutParams();
        c.alignY = 5;
        c.alignX = 5;
        c.heightMode = 0;
        c.height = labelFont.getLineHeight() + 28;
        row.setStyle(c);
        parent.add(row);

        // Focus is set only after the row is added to parent, so getRoot can reach the Screen; if
        // the root is not a Screen, no focus is set.
        if (selectedLabel != null) {
            Widget w = selectedLabel.getRoot();
            if (w instanceof Screen) {
                Screen screen2 = (Screen) w;
                screen2.setFocus(selectedLabel);
            }
        }

        return row;
    }

    /**
     * Applies the style, text and tint colour, then appends the label to parent and returns it so
     * callers can add tags and listeners.
     */
    static TextLabel addLabel(Container parent,
                           String text,
                           Font font,
                           int color,
                           LayoutParams style) {
        TextLabel label = new TextLabel();
        label.setStyle(style);
        label.setTextWithFont(text, font);
        label.tint = color;
        parent.add(label);
        return label;
    }

    @Override
    public void citrus() {
    }

    @Override
    public final void onEvent(int type,
                               Object source,
                               Object payload) {
        Widget widget = (Widget) source;
        int tag = widget.getTag();

        // Reverses the packing in buildRow: option id 3 gives tag 769, whose low byte 1 is the
        // event id and whose upper bits, 3, become the Integer payload.
        int id = tag & 255;
        int param = tag >> 8;
        dispatch(id, Integer.valueOf(param));
    }
}
