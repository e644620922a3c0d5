/*
 * Lays out, draws and drives a paged grid of 40 level buttons for the current world. loadImages
 * must run first: it loads the artwork, resets the selection and fits as many columns and rows to
 * the screen as the cell image allows. updatePage turns levelIndex into page bounds and advances
 * any slide held in dragOffset and dragDirection. paintLevels draws one page from those values.
 * handleKey moves levelIndex and calls updatePage; on a select key it frees the images and starts
 * the chosen level.
 */
package calvirio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMenu {

    GameMidlet game;
    private Image levelImage;
    private Image lockImage;
    private Image selectionImage;
    private Image pixelImage;
    int marginX,  startY;
    private int cellX,  cellY;
    int columnCount,  rowCount,  cellGap;
    /**
     * Filled by updatePage: pageLevels is the number of cells per page, and pageFirst (inclusive)
     * and pageLast (exclusive) bound the page holding levelIndex. dragDirection is -1 when idle, 0
     * or 2 while sliding to the next or previous page, and 3 or 1 while easing a positive or
     * negative dragOffset back to zero.
     */
    int rowsPerPage,  columnsPerRow,  pageStart,  scrollOffset,  dragOffset,  dragSpeed,  dragDirection,  pageTotal,  currentPage,  rowLength,  pageLevels,  levelIndex,  pageFirst,  pageLast;
    private int pageRows,  levelTotal;
    int cellWidth,  cellHeight,  spacingX,  spacingY,  state;
    boolean focused = false;
    private boolean unlockedFlag;

    LevelMenu(GameMidlet game) {
        this.game = game;
    }

    public final void loadImages() {
        // Each image loads only once, and a failed load leaves its field null; the drawing code
        // checks every image for null.
        try {
            if (levelImage == null) {
                levelImage = Image.createImage("/lvl.png");
            }
        } catch (Exception e) {
        }
        try {
            if (lockImage == null) {
                lockImage = Image.createImage("/lvl_lock.png");
            }
        } catch (Exception e) {
        }
        try {
            if (selectionImage == null) {
                selectionImage = Image.createImage("/lvl_selection.png");
            }
        } catch (Exception e) {
        }
        try {
            if (pixelImage == null) {
                pixelImage = Image.createImage("/pixel.png");
            }
        } catch (Exception e) {
        }
        cellX = 0;
        cellY = 0;
        pageStart = 0;
        scrollOffset = 0;
        dragOffset = 0;
        dragSpeed = 0;
        dragDirection = -1;
        levelIndex = 0;
        currentPage = 1;
        unlockedFlag = false;
        levelTotal = 40;

        if (levelImage != null) {
            cellWidth = levelImage.getWidth();
            cellHeight = levelImage.getHeight();
        }
        startY = 120;
        columnCount = 4;
        rowCount = 8;
        marginX = 20;
        spacingX = cellWidth / 3;
        spacingY = cellHeight / 5;
        cellGap = 30;
        // count how many rows fit below startY and spread the leftover space between them
        int rowTotal = 1;
        boolean flag = true;
        int usedHeight = cellHeight + spacingY;
        while (flag) {
            // Rows are counted against the height left below startY and cellGap. With screenHeight
            // 320, cellHeight 40 and spacingY 8 that height is 170, and usedHeight grows 48, 96,
            // 144, stopping before 192, so three rows fit.
            if (usedHeight + cellHeight + spacingY <= game.screenHeight - (startY + cellGap)) {
                usedHeight += cellHeight + spacingY;
                rowTotal++;
            } else {
                flag = false;
            }
        }
        // Leftover height becomes extra row gap, so (170 - 144) / 3 adds 8 and spacingY becomes
        // 16.
        spacingY = spacingY + ((game.screenHeight - (startY + cellGap)) - usedHeight) / rowTotal;
        System.out.println(" row " + usedHeight + "  " + (game.screenHeight - (startY + cellGap)));
        rowsPerPage = rowTotal;
        columnsPerRow = computeColumns();
        state = 11;
    }

    /**
     * Counts columns between the side margins, starting from one cell with no leading gap, and as
     * a side effect widens spacingX by the leftover width shared among the columns. Width 200 with
     * cellWidth 40 and spacingX 13 fits 40, 93, 146, 199, giving four columns.
     */
    private int computeColumns() {
        int colTotal = 1;
        boolean flag = true;
        int usedWidth = cellWidth;
        while (flag) {
            if (usedWidth + cellWidth + spacingX <= game.screenWidth - 2 * marginX) {
                usedWidth += cellWidth + spacingX;
                colTotal++;
            } else {
                flag = false;
            }
        }
        spacingX = spacingX + (game.screenWidth - 2 * marginX - usedWidth) / colTotal;
        return colTotal;
    }

    /**
     * Dropping the references makes loadImages reload the images next time.
     */
    private void releaseImages() {
        levelImage = null;
        lockImage = null;
        selectionImage = null;
        pixelImage = null;
        System.gc();
    }

    /**
     * Draws levels from start up to length (exclusive), with length clamped to levelTotal,
     * wrapping to a new row after rowLength cells. rowLength is assigned only in updatePage, so
     * updatePage must run first. shiftX moves the grid by whole screen widths so a neighbouring
     * page can be drawn beside the current one.
     */
    final void paintLevels(Graphics g, int start, int length, int shiftX) {
        int i = 0;
        int j = 0;
        if (length > levelTotal) {
            length = levelTotal;
        }

        for (int index = start; index < length; index++) {


            // Example: marginX 20, spacingX 13, cellWidth 40, column 2, no drag and shiftX 1 on a
            // 240 px screen give 20 + 26 + 80 + 240 = 366, just past the right edge.
            cellX = marginX + i * spacingX + cellWidth * i - dragOffset + shiftX * game.screenWidth;
            cellY = startY + (j * spacingY) + (j * cellHeight);
            g.setColor(200, 100, 100);
            if (levelImage != null) {
                g.drawImage(levelImage, cellX + cellWidth / 2, cellY, Graphics.HCENTER | Graphics.TOP);
            }

            String num = (index + 1) + "";
            // Unlocked levels show their one-based number and locked ones show the lock image.
            if (game.saveData.unlockedLevels[game.world][index] != 0) {
                FontRenderer.drawString(g, num, cellX + cellWidth / 2, cellY + cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER, FontRenderer.lineHeight, 3);
            } else {
                if (lockImage != null) {
                    g.drawImage(lockImage, cellX + cellWidth / 2, cellY, Graphics.HCENTER | Graphics.TOP);
                }
            }

            if (index == levelIndex) {
                if (selectionImage != null) {
                    // Key devices always show the frame; touch devices show it only while focused
                    // is set.
                    if (!game.touchEnabled) {
                        g.drawImage(selectionImage, cellX + cellWidth / 2, cellY, Graphics.HCENTER | Graphics.TOP);
                    } else if (focused) {
                        g.drawImage(selectionImage, cellX + cellWidth / 2, cellY, Graphics.HCENTER | Graphics.TOP);
                    }
                }
            }
            i++;
            if (i >= rowLength) {
                i = 0;
                j++;
            }
        }
    }

    /**
     * Called once per key press and again on every frame while dragDirection is not -1.
     */
    final void updatePage() {
        state = 11;
        rowLength = columnsPerRow;
        pageRows = rowsPerPage;
        pageLevels = rowLength * pageRows;
        // pageTotal is the ceiling of levelTotal / pageLevels. With 12 levels per page, 40 / 12
        // leaves 4, so there are 4 pages.
        if ((levelTotal % pageLevels) == 0) {
            pageTotal = levelTotal / pageLevels;
        } else {
            pageTotal = (levelTotal / pageLevels) + 1;
        }
        if (pageLevels > levelTotal) {
            pageLevels = levelTotal;
        }
        // currentPage comes from levelIndex alone, so any value a caller set is overwritten here.
        if (levelIndex < pageLevels) {
            if (levelIndex < 0) {
                levelIndex = 0;
            }
            currentPage = 1;
        } else if (levelIndex == pageLevels) {
            currentPage = 2;
        } else if (levelIndex > pageLevels) {
            currentPage = (levelIndex / pageLevels) + 1;
        }
        // The last page may be short. With 12 per page it spans 36 to 40, so pageRows shrinks to
        // one row, and a remainder would add a partial row.
        if (currentPage == pageTotal) {
            pageFirst = pageLevels * (pageTotal - 1);
            pageLast = pageFirst + pageLevels;
            if (pageLast > levelTotal) {
                pageLast = levelTotal;
            }
            if ((pageLast - pageFirst) < pageLevels) {
                pageRows = (pageLast - pageFirst) / rowLength;
                if (((pageLast - pageFirst) % rowLength) != 0) {
                    pageRows = ((pageLast - pageFirst) / rowLength) + 1;
                }
            }
        } else {
            pageFirst = (currentPage - 1) * pageLevels;
            pageLast = pageFirst + pageLevels;
        }
        // Each frame slides the grid left by half a cell. Once dragOffset passes a screen width,
        // levelIndex jumps one page ahead and the recursive call, now idle, rebuilds the bounds.
        // From 30 on page 3 this gives 42, which is clamped to 39.
        if (dragDirection == 0) {
            dragOffset += cellWidth / 2;
            if ((game.screenWidth - dragOffset) < 0) {
                dragOffset = 0;
                dragSpeed = 0;
                dragDirection = -1;
                if (currentPage < pageTotal) {
                    currentPage++;
                    levelIndex += pageLevels;
                    updatePage();
                    if (levelIndex >= pageLast) {
                        levelIndex = pageLast - 1;
                    }
                }
            }
        } else if (dragDirection == 2) {
            dragOffset -= cellWidth / 2;
            if ((game.screenWidth + dragOffset) < 0) {
                dragOffset = 0;
                dragSpeed = 0;
                dragDirection = -1;
                if (currentPage > 1) {
                    currentPage--;
                    levelIndex -= pageLevels;
                    updatePage();
                }
            }
        } else if (dragDirection == 3) {
            // Directions 3 and 1 ease a partly dragged grid back to rest by a third of a cell per
            // frame.
            dragOffset -= cellWidth / 3;
            if (dragOffset < 0) {
                dragOffset = 0;
                dragSpeed = 0;
                dragDirection = -1;
            }
        } else if (dragDirection == 1) {
            dragOffset += cellWidth / 3;
            if (dragOffset > 0) {
                dragOffset = 0;
                dragSpeed = 0;
                dragDirection = -1;
            }
        }
        state = 12;
    }

    final void handleKey(int key) {
        switch (key) {
            case -4: // right
                if ((levelIndex + 1) >= levelTotal) {
                    levelIndex = 0;
                    currentPage = 1;
                } else {
                    if (levelIndex == pageLast - 1) {
                        if (currentPage < pageTotal) {
                            currentPage++;
                        }
                        levelIndex = pageLast;
                    } else {
                        levelIndex++;
                    }
                }
                updatePage();

                break;

            case -3: // left
                if (levelIndex == 0) {
                    currentPage = pageTotal;
                    levelIndex = levelTotal - 1;
                } else {
                    if (levelIndex == pageFirst) {
                        levelIndex = pageFirst - 1;
                        if (currentPage > 1) {
                            currentPage--;
                        }
                    } else {
                        levelIndex--;
                    }
                }
                updatePage();
                break;

            case -2: // down
                {
                    // Moving down past the page end jumps back up rowsPerPage - 1 rows, but never
                    // above pageFirst. With 4 columns and 3 rows, 9 goes to 1; on a one-row last
                    // page, 37 goes to 29 and is then raised to 36.
                    if ((levelIndex + rowLength) <= (pageLast - 1)) {
                        levelIndex += rowLength;
                    } else {
                        levelIndex -= rowLength * (rowsPerPage - 1);
                        if (levelIndex <= pageFirst) {
                            levelIndex = pageFirst;
                        }
                    }
                }
                updatePage();

                break;

            case -1: // up
                {
                    // Moving up from the top row goes to the bottom row of the page. It uses
                    // pageRows so short pages work: with three rows of four, 2 becomes 10.
                    if ((levelIndex - rowLength) >= pageFirst) {
                        levelIndex -= rowLength;
                    } else {
                        levelIndex += rowLength * (pageRows - 1);
                        if (levelIndex >= pageLast) {
                            levelIndex = pageLast - rowLength;
                        }
                    }
                }
                updatePage();

                break;

            case -6:
            case -5:
                if (game.saveData.unlockedLevels[game.world][levelIndex] != 0) {
                    releaseImages();
                    game.freeResources();
                    game.screenState = 7;

                    // Levels are numbered globally, 40 per world, starting from one: world 1 with
                    // levelIndex 4 gives 45.
                    int level = ((game.world * 40) + levelIndex + 1);
                    game.gameScreen.loadHud();
                    game.gameScreen.startLevel(level);
                }
                break;

            case -7:
                game.screenState = 3;
                releaseImages();
                break;
        }
    }
}
