/*
 * One step of a Timeline, a set of widgets that are all drawn at the same alpha.
 */
package app.game;

final class Row {

    Widget[] widgets;

    public final void draw(int alpha) {
        for (int i = 0; i < widgets.length; i++) {
            Widget widget = widgets[i];
            widget.draw(alpha);
        }
    }

    public void citrus() {}
}
