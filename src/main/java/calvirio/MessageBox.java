/*
 * Shows a message on a board image, with a scrollable block of word-wrapped text below it. setText
 * splits text into the lines array using FontRenderer widths, paintText draws from firstLine until
 * the panel is full and records visibleLast, and handleKey uses firstLine and visibleLast to
 * scroll. The same keys also switch game.screenState, turn sound on or off, or end the
 * application, depending on the current screenState. Until setText is called, paintText shows the
 * title in place of the lines.
 */
package calvirio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox
{

    int textY;
    private int messageY;
    private int lineCount;
    /**
     * maxLineWidth plus linePadding is the wrap width used by setText; panelBottom plus textY is
     * the lowest y a drawn line may reach.
     */
    private int linePadding, maxLineWidth, panelBottom;
    private int lineHeight;
    private int textWidth;
    /**
     * margin is the scroll bar width; scrollBarHeight is recomputed on every paint.
     */
    private int margin, scrollBarHeight;
    private String lines[] = {
        null, null, null, null, null
    };
    private String title;
    /**
     * One past the last line drawn by the latest paintText; handleKey reads it to decide whether
     * scrolling down is possible.
     */
    private int visibleLast;
    private int firstLine;
    String message;
    int spare1, spare2;
    GameMidlet game;
    private Image board;
    /**
     * Line count from the last setText, used for the scroll bar and for the scroll-down limit.
     */
    private int totalLines;

    public MessageBox(GameMidlet game)
    {
    	title = "Welcome";
    	message = " ";
        this.game = game;
        maxLineWidth = 175;
        panelBottom = 160 + game.yOffset;
        linePadding = 18;
        textY = 140;
        // The message sits two font lines above the text block in screen states other than 1 and
        // 4.
        messageY = textY - 2 * FontRenderer.lineHeight;
        lineHeight = 18;
        margin = 6;
        // textWidth is the scroll bar's x position: the screen width minus a margin on both sides.
        textWidth = game.screenWidth - (margin << 1);
    }

    /**
     * Loads the board image once; a failed load leaves it null, and paintText then skips it.
     */
    public final void loadBoard(){
        try
        {
            if(board == null)
            {
                board = Image.createImage("/board.png");
            }
        }
        catch(Exception exception1) { }
    }

    /**
     * Draws the board, the message and as many wrapped lines as fit, plus a scroll bar when some
     * lines are hidden. Any exception ends the paint silently, leaving whatever was already drawn.
     */
    public final void paintText(Graphics graphics){
        try{
            if(board != null) graphics.drawImage(board, game.screenWidth / 2, game.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            switch(game.screenState)
            {
            case 1:
            case 4:
                FontRenderer.drawString(graphics, message, game.screenWidth / 2, game.screenHeight / 2 - (FontRenderer.lineHeight << 1), Graphics.HCENTER | Graphics.TOP, FontRenderer.lineHeight, 5);
                break;

            default:
                FontRenderer.drawString(graphics, message, game.screenWidth / 2, messageY, Graphics.HCENTER | Graphics.TOP, FontRenderer.lineHeight, 5);
                break;
            }
            // Body text is left-aligned at linePadding from textY by default; states 1 and 4
            // centre it one line below mid-screen, and state 6 centres it at textY.
            int textLeft = linePadding, yPos = textY, anchor = Graphics.TOP | Graphics.LEFT;
            switch(game.screenState)
            {

            case 1:
            case 4:
                anchor = Graphics.HCENTER | Graphics.TOP;
                textLeft = game.screenWidth / 2;
                yPos = game.screenHeight / 2 + FontRenderer.lineHeight;
                break;

            case 6:
                anchor = Graphics.HCENTER | Graphics.TOP;
                textLeft = game.screenWidth / 2;
                break;
            }
            // lineCount is zero only before the first setText, because setText always finishes
            // with at least one line.
            if(lineCount == 0)
            {
                FontRenderer.drawString(graphics, title, linePadding, yPos, Graphics.TOP | Graphics.LEFT, FontRenderer.lineHeight, 5);
                return;
            }
            int i = firstLine;
            // Lines are drawn while the next one stays above panelBottom + textY, so the panel
            // height decides how many are visible.
            for(; i < lineCount && yPos + lineHeight < panelBottom + textY; i++)
            {
                FontRenderer.drawString(graphics, lines[i], textLeft, yPos, anchor, FontRenderer.lineHeight, 5);
                yPos += lineHeight;
            }

            visibleLast = i;
            // The bar appears only when more lines exist than were drawn.
            if(totalLines > visibleLast - firstLine)
            {
            	// The track spans the drawn lines. hidden + 1 scroll positions exist; the track is
            	// rounded down to a multiple of that count so each step is a whole number of
            	// pixels.
            	scrollBarHeight = (visibleLast - firstLine - 1) * lineHeight + FontRenderer.lineHeight;
                int oldHeight = scrollBarHeight;
                scrollBarHeight /= (totalLines - (visibleLast - firstLine) + 1);
                scrollBarHeight *= (totalLines - (visibleLast - firstLine) + 1);
                graphics.setColor(2, 2, 2);
                graphics.fillRect(textWidth, textY + (oldHeight - scrollBarHeight) / 2, margin, scrollBarHeight);
                graphics.setColor(255, 255, 255);
                // Example with a font line height of 16: 10 lines with 6 drawn give a track of
                // 5*18+16 = 106, 5 steps, a track trimmed to 105 and a 21-pixel thumb placed at
                // textY + 21*firstLine.
                graphics.fillRect(textWidth, textY + (oldHeight - scrollBarHeight) / 2 + scrollBarHeight / (totalLines - (visibleLast - firstLine) + 1) * firstLine, margin, scrollBarHeight / (totalLines - (visibleLast - firstLine) + 1));
            }
        }
        catch(Exception exception1)
        {
        }
    }

    /**
     * Word-wraps text into lines at the width maxLineWidth + linePadding, measured with
     * FontRenderer, and resets scrolling to the top.
     */
    public final void setText(String text){

        int lineWidth = 0, wordWidth = 0, startIndex = 0;
        int maxWidth = maxLineWidth + linePadding;
        firstLine = 0;
        lineCount = 0;
        lines[lineCount] = "";
        // The appended space makes the loop flush the last word through the space branch.
        text = text + " ";
        char charArray[] = text.toCharArray();
        boolean isSpace = false;
        for(int idx = 0; idx < charArray.length; idx++)
        {
            // wordWidth holds the width of the characters read since the last flush, including the
            // current one, before any branch resets it.
            wordWidth += FontRenderer.charWidth(charArray[idx], FontRenderer.lineHeight);
            // A carriage return or newline closes the current line and starts an empty one.
            if(charArray[idx] == '\r' || charArray[idx] == '\n')
            {
                lines[lineCount] = lines[lineCount] + new String(charArray, startIndex, idx - startIndex);
                lineCount++;
                ensureCapacity(lineCount);
                lines[lineCount] = "";
                wordWidth = 0;
                lineWidth = 0;
                startIndex = idx + 1;
            } else
            if(charArray[idx] == ' ')
            {
                // A space commits the pending word plus the space, and lineWidth is remeasured
                // from the whole line rather than summed.
                lines[lineCount] = lines[lineCount] + new String(charArray, startIndex, idx - startIndex) + " ";
                lineWidth = FontRenderer.stringWidth(lines[lineCount], FontRenderer.lineHeight);
                wordWidth = 0;
                startIndex = idx + 1;
                isSpace = true;
            } else
            if(wordWidth + lineWidth > maxWidth)
            {
                // If a space was seen since the last wrap, the partial word moves to a new line.
                // Otherwise a single word is too wide, so it is cut at this character and the rest
                // continues on an empty line.
                if(isSpace)
                {
                    lineCount++;
                    ensureCapacity(lineCount);
                    lines[lineCount] = new String(charArray, startIndex, idx - startIndex);
                    isSpace = false;
                } else
                {
                    lines[lineCount] = lines[lineCount] + new String(charArray, startIndex, idx - startIndex);
                    lineCount++;
                    ensureCapacity(lineCount);
                    lines[lineCount] = "";
                }
                // The current character begins the next piece, so its width starts the new word
                // width and startIndex points at it.
                wordWidth = FontRenderer.charWidth(charArray[idx], FontRenderer.lineHeight);
                lineWidth = FontRenderer.stringWidth(lines[lineCount], FontRenderer.lineHeight);
                startIndex = idx;
            }
        }

        // Counts the final line; ensureCapacity keeps lines[lineCount] addressable for the next
        // setText call.
        lineCount++;
        ensureCapacity(lineCount);
        totalLines = lineCount;
    }

    /**
     * Grows the array by five slots when idx reaches its length. Callers raise the index one step
     * at a time, so the equality check catches every overflow.
     */
    private void ensureCapacity(int idx)
    {
        if(idx == lines.length)
        {
            String temp[] = new String[lines.length + 5];
            System.arraycopy(lines, 0, temp, 0, lines.length);
            lines = temp;
            System.gc();
        }
    }

    /**
     * Scrolls the text with up and down, and with the soft and fire keys changes game.screenState,
     * sets sound, or ends the application.
     */
    public final void handleKey(int key)
    {
        System.out.println("Dataform keyPressed  " + key);
        switch(key)
        {
        // -7 in state 1 turns sound off and moves to state 2; in any other state it moves to state
        // 3 and drops the board image.
        case -7:
            switch(game.screenState)
            {
            default:
                game.screenState = 3;
                board = null;
                System.gc();
                return;

            case 1:
                break;
            }
            game.midlet.soundEnabled = false;
            game.screenState = 2;
            break;

        // -6 and -5 in state 1 turn sound on and move to state 2; in state 4 they end the
        // application; in other states they do nothing.
        case -6:
        case -5:
            switch(game.screenState)
            {
            case 1:
                game.midlet.soundEnabled = true;
                game.screenState = 2;
                return;

            default:
                return;

            case 4:
                game.midlet.destroyApp(true);
                break;
            }
            break;

        case -1:
            if(firstLine > 0)
            {
                firstLine--;
                return;
            }
            break;

        case -2:
            // Scrolling down depends on visibleLast from the latest paint, so it stops once the
            // last line is on screen.
            if(totalLines > visibleLast)
            {
            	firstLine++;
                return;
            }
            break;

        default:
            return;
        }
    }

}
