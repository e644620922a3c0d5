/*
 * Shows a window of at most four menu items from the menu handler's item list down the screen
 * centre, with a scrollbar when more items exist. moveSelection and setSelected change selected,
 * then call updateRange, which slides the firstVisible..lastVisible window so the selection stays
 * inside it. paint draws the window, and itemAt maps a touch point back to an item index. The item
 * images must already be loaded on the game object when the pager is built.
 */
package calvirio;

import javax.microedition.lcdui.Graphics;

public final class LevelPager {

    private GameMidlet game;

    /**
     * Centre of the X-axis.
     */
    private int centerX;

    /**
     * Type of anchor to position item.
     */
    private int anchor;

    /**
     * Width of a single item image.
     */
    private int itemWidth;

    /**
     * Height of a single item image.
     */
    private int itemHeight;

    /**
     * Vertical distance between two items.
     */
    private int rowSpacing;

    /**
     * Index of currently selected item.
     */
    private int selected;

    /**
     * Index of the first visible item in the list.
     */
    private int firstVisible;

    /**
     * Index after the last visible item in the list.
     */
    private int lastVisible;

    /**
     * Y position of the first visible item.
     */
    private int top;

    /**
     * Number of visible items in the list.
     */
    private int visibleCount;

    /**
     * Total count of the items.
     */
    private int count;

    /**
     * Used in iterating.
     */
    private int index;

    /**
     * Width of the scrollbar.
     */
    private int barWidth;

    /**
     * Height of the scrollbar.
     */
    private int barHeight;

    /**
     * Y-offset of the scrollbar.
     */
    private int barY;

    /**
     * X-offset of the scrollbar.
     */
    private int barX;

    /**
     * Creates the pager and computes its layout.
     *
     * @param game The game's canvas.
     * @param itemCount Number of items.
     */
    public LevelPager(GameMidlet game, int itemCount) {
        this.game = game;
        count = itemCount;
        centerX = game.screenWidth / 2;
        top = 120;
        rowSpacing = 40;
        barWidth = 10;
        // Fewer items than four shrink the window, so it never runs past the list.
        visibleCount = 4;
        itemWidth = game.itemImage.getWidth();
        itemHeight = game.itemImage.getHeight();
        // Items are anchored by their top centre at centerX.
        this.anchor = Graphics.HCENTER | Graphics.TOP;

        index = 0;
        selected = 0;
        if (count < visibleCount) {
            visibleCount = count;
        }
        // The bar sits a quarter of a screen width from the right edge: a 240 px screen puts it at
        // x 180.
        barX = game.screenWidth - centerX/2;
        barY = top;
        barHeight = (visibleCount - 1) * rowSpacing + itemHeight;

        // Rounding down to a multiple of count gives each item an equal whole-pixel slice. Four
        // rows of 40 with 30 px items give 150, and seven items trim that to 147, or 21 px per
        // item.
        barHeight = ((barHeight / count) * count);
        updateRange();
    }

    /**
     * Update first & last visible items.
     */
    private void updateRange() {
        // The slide branches expect a one-step move. With count 7 and window 0..4, moving to 4
        // equals lastVisible, so the window becomes 1..5; moving to firstVisible - 1 shifts it
        // back by one. Selecting the last item pins the window to the end, which also covers
        // wrapping up from item 0.
        if (visibleCount == count || selected == 0) {
            firstVisible = 0;
            lastVisible = visibleCount;
        } else {
            if (selected == count - 1) {
                firstVisible = count - visibleCount;
                lastVisible = count;
            } else if (selected == lastVisible) {
                lastVisible = selected + 1;
                firstVisible = lastVisible - visibleCount;
            } else if (selected == firstVisible - 1) {
                firstVisible = selected;
                lastVisible = firstVisible + visibleCount;
            } else if (lastVisible >= count) {
                lastVisible = count;
                firstVisible = lastVisible - visibleCount;
            } else {
                lastVisible = firstVisible + visibleCount;
            }

        }
    }

    /**
     * Paints all the visible items. Also, paints scrollbar if there are more items.
     *
     * @param gb Reference to graphics.
     */
    public final void paint(Graphics gb) {
        // Rows sit rowSpacing apart, counted from the window start, and the text is centred
        // vertically on the item image.
        for (index = firstVisible; index < lastVisible; index++) {
            if (index == selected) {
                // On touch devices the selected item is lit only while itemPressed is set; with
                // keys it is always lit.
                if (game.touchEnabled) {
                    if (game.menuHandler.itemPressed) {
                        gb.drawImage(game.itemImage, centerX, top + ((index - firstVisible) * rowSpacing), anchor);
                        FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                        FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                        FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                        FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                    } else {
                        gb.drawImage(game.itemOffImage, centerX, top + ((index - firstVisible) * rowSpacing), anchor);
                        FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                        FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                        FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                        FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                    }
                } else {
                    gb.drawImage(game.itemImage, centerX, top + ((index - firstVisible) * rowSpacing), anchor);
                    FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                    FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                    FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                    FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                }
            } else {
                gb.drawImage(game.itemOffImage, centerX, top + ((index - firstVisible) * rowSpacing), anchor);
                FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
                FontRenderer.drawString(gb, game.menuHandler.menuItems[index], centerX, top + (itemHeight - FontRenderer.lineHeight) / 2 + ((index - firstVisible) * rowSpacing), anchor, FontRenderer.lineHeight, 5);
            }
        }
        // The thumb is one count-th of the bar, placed by selected: a 147 px bar over seven items
        // with item 3 selected puts a 21 px thumb 63 px below barY.
        if (count > visibleCount) {
            gb.setColor(0, 0, 0);
            gb.fillRect(barX, barY, barWidth, barHeight);
            gb.setColor(255, 255, 255);
            gb.drawRect(barX, barY, barWidth, barHeight);
            gb.fillRect(barX, (barY + (((barHeight / count) * selected))), barWidth, (barHeight / count));
        }
    }

    /**
     * Moves selection up/down according to provided code. Also, keeps scrollbar updated.
     *
     * @param code Action code.
     */
    public final void moveSelection(int code) {
        switch (code) {
            case -1: // up
                // Both directions wrap around the list ends. Other codes change nothing, so
                // callers can pass every key here.
                if (selected == 0) {
                    selected = count - 1;
                } else {
                    selected--;
                }
                updateRange();
                break;

            case -2: // down
                if (selected == count - 1) {
                    selected = 0;
                } else {
                    selected++;
                }
                updateRange();
                break;
        }
    }

    /**
     * Returns the visible item under a point, or -1. Since y is at least top, the index is (y -
     * top + rowSpacing/5) / rowSpacing, so each hit band starts a fifth of a row early. With top
     * 120 and spacing 40, y 151 gives item 0 and y 152 gives item 1. The bottom fifth of the last
     * row returns -1.
     */
    public final int itemAt(int x, int y) {
        if (x < centerX - (itemWidth / 2)
                || x > centerX + (itemWidth / 2)
                || y < top
                || y >= top + ((lastVisible - firstVisible) * rowSpacing) - (rowSpacing / 5)) {
            return -1;
        } else {
            return firstVisible + Math.abs(top - (rowSpacing / 5) - y) / rowSpacing;
        }
    }

    public final int getSelected() {
        return selected;
    }

    public final void setSelected(int id) {
        // Ids at or above count are ignored and leave the window unchanged.
        if (id < count) {
            selected = id;
            updateRange();
        }
    }
}
