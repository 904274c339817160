/*
 * Draws a game tile: a sprite with its letter centred on it and the letter's point value in its
 * upper-right corner, tinted while selected. Letters come from a shared table of 100 slots. The
 * table is filled once from a fixed alphabet in proportion to each letter's frequency, so picking
 * a slot uniformly at random gives common letters more often. Each tile owns an Animator that draw
 * advances every frame. Each tile also has a hit-test rectangle kept apart from the sprite's own
 * position.
 */
package com.ixlario.wordscramble;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.Random;

public class Tile extends Sprite
{
    /**
     * Pairs a letter with its frequency, which sets how many weighted slots it gets, and with its
     * score.
     */
    private static class LetterDescriptor
    {
        private String letter;
        private double frequency;
        private int pointValue;

        public LetterDescriptor(String letter, double frequency, int pointValue)
        {
            super();
            this.letter = letter;
            this.frequency = frequency;
            this.pointValue = pointValue;
        }
    }

    // letter frequency and point value for each letter
    private final static LetterDescriptor[] ALPHABET =
    {
            new LetterDescriptor("A", .09, 1),
            new LetterDescriptor("B", .03, 3),
            new LetterDescriptor("C", .02, 3),
            new LetterDescriptor("D", .04, 2),
            new LetterDescriptor("E", .12, 1),
            new LetterDescriptor("F", .02, 4),
            new LetterDescriptor("G", .03, 2),
            new LetterDescriptor("H", .02, 4),
            new LetterDescriptor("I", .09, 1),
            new LetterDescriptor("J", .01, 8),
            new LetterDescriptor("K", .01, 5),
            new LetterDescriptor("L", .04, 1),
            new LetterDescriptor("M", .02, 3),
            new LetterDescriptor("N", .06, 1),
            new LetterDescriptor("O", .08, 1),
            new LetterDescriptor("P", .03, 3),
            new LetterDescriptor("Q", .01, 10),
            new LetterDescriptor("R", .06, 1),
            new LetterDescriptor("S", .04, 1),
            new LetterDescriptor("T", .06, 1),
            new LetterDescriptor("U", .04, 1),
            new LetterDescriptor("V", .02, 4),
            new LetterDescriptor("W", .02, 4),
            new LetterDescriptor("X", .01, 8),
            new LetterDescriptor("Y", .02, 4),
            new LetterDescriptor("Z", .01, 10)
    };

    /**
     * Built on first use by generateRandomTileDetails and then shared by every tile.
     */
    private static LetterDescriptor[] weightedList;
    /**
     * Slot indexes to skip when drawing without replacement; refillTiles empties it.
     */
    private static ArrayList<Integer> selectedTiles = new ArrayList<Integer>();

    private String label;
    private int pointValue;

    private BitmapFont labelFont;
    private BitmapFont pointValueFont;
    private float tileLabelWidth, tileLabelHeight;
    private float tilePointValueWidth, tilePointValueHeight;
    private int row;
    private int column;
    private Color clickedStateColor;
    /**
     * Used for hit testing and debug outlines. setX, setY and the animator move the sprite but
     * leave this rectangle where it is.
     */
    private Rectangle tileBounds = new Rectangle();
    private boolean isTileSelected = false;
    private float unscaledPadding = 4f; // padding based on 320 pixel width
    private float padding;
    private Animator tileAnimator;

    public Tile(Texture texture)
    {
        super(texture);
        tileAnimator = new Animator();
        // Scales the 4-pixel virtual padding to the screen: on a 640-pixel-wide screen, 4/320*640
        // gives 8.
        padding = (unscaledPadding/WordScrambleMain.VIRTUAL_WIDTH) * Gdx.graphics.getWidth();
    }

    public Tile(Texture texture, BitmapFont letterFont)
    {
        this(texture);
        this.setLabelFont(letterFont);
    }

    public Tile(Sprite sprite)
    {
        super(sprite);
        tileAnimator = new Animator();
        padding = (unscaledPadding/WordScrambleMain.VIRTUAL_WIDTH) * Gdx.graphics.getWidth();
    }

    public void randomizeTileInfo()
    {
        // Passes false, so the draw avoids indexes listed in selectedTiles.
        LetterDescriptor details = generateRandomTileDetails(false);
        setTileInfo(details);
    }

    public void setTileInfo(LetterDescriptor letterDetails)
    {
        this.setLabel(letterDetails.letter);
        this.setPointValue(letterDetails.pointValue);
    }

    /**
     * Selected tiles are tinted with clickedStateColor; the others get white, which shows the
     * texture's own colours.
     */
    public void setTileClickedState(boolean isClicked)
    {
        if (isClicked) setColor(clickedStateColor);
        else setColor(Color.WHITE);
    }

    public void draw(SpriteBatch batch)
    {
        super.draw(batch);

        // draw label
        if (labelFont != null)
        {
            // BitmapFont places y at the top of the text, so adding half the label height to the
            // tile's centre line centres the label vertically. The x term centres it the same way.
            labelFont.draw(batch,label,
                    this.getX() + this.getWidth()/2f - tileLabelWidth/2f,
                    this.getY() + this.getHeight()/2f + tileLabelHeight/2f);
        }

        // draw point value
        if (pointValueFont != null)
        {
            // Right-aligns the value against the tile's right edge and hangs it from the top edge,
            // both inset by padding.
            float drawX = this.getX() + this.getWidth() - tilePointValueWidth - padding;
            float drawY = this.getY() + this.getHeight() - padding;
            pointValueFont.draw(batch, Integer.toString(this.getPointValue()), drawX, drawY);
        }

        // Advances any running animation after drawing, so a new position shows on the next frame.
        tileAnimator.update();
    }

    /**
     * Picks one weighted slot. With replacement, any slot can come back. Without it, the random
     * range shrinks by the number of taken indexes, and picks repeat until one not in
     * selectedTiles comes up.
     */
    private static LetterDescriptor generateRandomTileDetails(boolean withReplacement)
    {
        if (weightedList == null)
        {
            weightedList = new LetterDescriptor[100];
            initializeWeightedLetters();
        }

        LetterDescriptor randomLetter;
        Random rand = new Random();

        // For example, with 100 slots and 3 taken indexes, picks come from 0 to 96.
        int validSelections = withReplacement ? weightedList.length : weightedList.length - selectedTiles.size();

        if (validSelections < 0)
        {
            randomLetter = null;
        }

        else
        {
            /*
             * rand.nextInt(int n) returns random number between 0 inclusive and n exclusive
             */
            int selection = rand.nextInt(validSelections);

            // pick again until an index not yet taken is found
            while (!withReplacement && selectedTiles.contains(selection))
            {
                selection = rand.nextInt(validSelections);
            }

            randomLetter = weightedList[selection];
        }

        return randomLetter;
    }

    /**
     * Empties the taken-index list so later draws without replacement can use every slot again.
     */
    public static void refillTiles()
    {
        selectedTiles.clear();
    }

    /**
     * Fills weightedList in alphabet order, writing each letter frequency*100 times, truncated to
     * an int; D at .04 fills 4 consecutive slots. setNum is the next free slot and must stay below
     * the 100 slots weightedList was given.
     */
    private static void initializeWeightedLetters()
    {
        int setNum = 0;
        int percentOccurence;
        LetterDescriptor item;

        for (int j = 0; j < ALPHABET.length; j++)
        {
            item = ALPHABET[j];
            percentOccurence = (int)(item.frequency*100f);

            for (int k = 0; k < percentOccurence; k++)
            {
                weightedList[setNum] = new LetterDescriptor(item.letter, item.frequency, item.pointValue);
                setNum++;
            }
        }
    }

    public String getLabel()
    {
        return label;
    }

    public int getPointValue()
    {
        return pointValue;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    public BitmapFont getPointValueFont()
    {
        return pointValueFont;
    }

    /**
     * Does not remeasure, so the point-value width is right only after setPointValue, setLabel or
     * setLabelFont runs. initAndPositionTiles calls randomizeTileInfo after setting this font.
     */
    public void setPointValueFont(BitmapFont pointValueFont)
    {
        this.pointValueFont = pointValueFont;
    }

    public void setLabel(String label)
    {
        // Remeasures so draw can centre the new label.
        this.label = label;
        updateLabelDimensions();
    }

    public void setPointValue(int pointValue)
    {
        this.pointValue = pointValue;
        // The new value is measured again so draw() can right-align it.
        updateLabelDimensions();
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public boolean isTileSelected()
    {
        return isTileSelected;
    }

    public void setTileSelected(boolean isTileSelected)
    {
        this.isTileSelected = isTileSelected;
        setTileClickedState(isTileSelected);
    }

    public void setColumn(int column)
    {
        this.column = column;
    }

    public BitmapFont getLabelFont()
    {
        return labelFont;
    }

    public void setLabelFont(BitmapFont labelFont)
    {
        this.labelFont = labelFont;
        updateLabelDimensions();
    }

    public Color getClickedStateColor()
    {
        return clickedStateColor;
    }

    public void setClickedStateColor(Color clickedStateColor)
    {
        this.clickedStateColor = clickedStateColor;
    }

    /**
     * Measures the label and point value with their fonts for draw's alignment. Each part is
     * skipped while its font, or the label, is still null, leaving the old sizes.
     */
    private void updateLabelDimensions()
    {
        if (labelFont != null && label != null)
        {
            BitmapFont.TextBounds labelBounds = labelFont.getBounds(label);
            tileLabelWidth = labelBounds.width;
            tileLabelHeight = labelBounds.height;
        }

        if (pointValueFont != null)
        {
            BitmapFont.TextBounds pointValueBounds = pointValueFont.getBounds(Integer.toString(pointValue));
            tilePointValueWidth = pointValueBounds.width;
            tilePointValueHeight = pointValueBounds.height;
        }
    }

    /**
     * Starts from the tile's current sprite position; the rectangle from getTileBounds does not
     * follow the move.
     */
    public void animatePositionTo(float x, float y, long durationInMs)
    {
        tileAnimator.startAnimation(this, x, y, durationInMs);
    }

    public Rectangle getTileBounds()
    {
        return tileBounds;
    }

    public void setTileBounds(Rectangle tileBounds)
    {
        this.tileBounds = tileBounds;
    }
}
